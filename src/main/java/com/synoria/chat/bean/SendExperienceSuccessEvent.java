/*
 * Serializable event with a haveFriendAdd flag and a deleteUserId. Both have setters only, and
 * they default to false and 0.
 */
package com.synoria.chat.bean;

import java.io.Serializable;

public class SendExperienceSuccessEvent implements Serializable {
    private boolean haveFriendAdd;
    private long deleteUserId;

    public void setHaveFriendAdd(boolean haveFriendAdd) {
        this.haveFriendAdd = haveFriendAdd;
    }

    public void setDeleteUserId(long deleteUserId) {
        this.deleteUserId = deleteUserId;
    }
}
