/*
 * Serializable search result for one user: id, nick name, sort name and avatar address. Only
 * sortName has a setter. userId is a boxed Long, so getUserId returns null until a value is filled
 * in.
 */
package com.synoria.chat.bean;

import java.io.Serializable;

public class SearchUserResultBean implements Serializable {
    private Long userId;
    private String nickName;
    private String sortName;
    private String avatarUrl;

    public Long getUserId() {
        return userId;
    }

    public String getNickName() {
        return nickName;
    }

    public String getSortName() {
        return sortName;
    }

    public void setSortName(String sortName) {
        this.sortName = sortName;
    }

    public String getAvatarUrl() {
        return avatarUrl;
    }
}
