/*
 * Serializable holder for the unsent text of one conversation, tied to a user or room id.
 */
package com.synoria.chat.bean;

import java.io.Serializable;

public class ChatDraftBean implements Serializable {
    private int id;
    private String draft;
    private long userIdOrRoomId;

    /**
     * SessionAdapter shows this text in place of the last message when it is non-empty.
     */
    public String getDraft() {
        return draft;
    }

    public void setDraft(String draft) {
        this.draft = draft;
    }

    public long getUserIdOrRoomId() {
        return userIdOrRoomId;
    }

    public void setUserIdOrRoomId(long userIdOrRoomId) {
        this.userIdOrRoomId = userIdOrRoomId;
    }
}
