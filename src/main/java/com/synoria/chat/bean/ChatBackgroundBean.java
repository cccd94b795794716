/*
 * Serializable holder for a chat background string tied to one user or room id, with accessors for
 * both.
 */
package com.synoria.chat.bean;

import java.io.Serializable;

public class ChatBackgroundBean implements Serializable {
    private int id;
    private String background;
    /**
     * The same field holds either a user id or a room id. Nothing in this class marks which kind
     * it is.
     */
    private long userIdOrRoomId;

    public String getBackground() {
        return background;
    }

    public void setBackground(String background) {
        this.background = background;
    }

    public long getUserIdOrRoomId() {
        return userIdOrRoomId;
    }

    public void setUserIdOrRoomId(long userIdOrRoomId) {
        this.userIdOrRoomId = userIdOrRoomId;
    }
}
