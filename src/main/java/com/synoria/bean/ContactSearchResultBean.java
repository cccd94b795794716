/*
 * Serializable search result with a type, a long id, a name, an avatar URL and member names, each
 * with a getter and setter. Equality and hashing use type and id only, so a HashSet or HashMap
 * holds one entry for two results that differ just in name, avatar or members.
 */
package com.synoria.bean;

import java.io.Serializable;
import java.util.List;

public class ContactSearchResultBean implements Serializable {
    private int type;
    private long id;
    private String name;
    private String avatarUrl;
    private List<String> memberNames;

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getAvatarUrl() {
        return avatarUrl;
    }

    public void setAvatarUrl(String avatarUrl) {
        this.avatarUrl = avatarUrl;
    }

    public List<String> getMemberNames() {
        return memberNames;
    }

    public void setMemberNames(List<String> memberNames) {
        this.memberNames = memberNames;
    }

    /** Two results are the same row when they have the same type and id. */
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof ContactSearchResultBean)) {
            return false;
        }
        ContactSearchResultBean other = (ContactSearchResultBean) o;
        return type == other.type && id == other.id;
    }

    @Override
    public int hashCode() {
        // Folds the 64-bit id into 32 bits as Long.hashCode does and adds 31 times type; type 2
        // and id 5 give 62 + 5 = 67.
        return 31 * type + (int) (id ^ (id >>> 32));
    }
}
