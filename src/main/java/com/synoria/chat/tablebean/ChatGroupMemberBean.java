package com.synoria.chat.tablebean;

import java.io.Serializable;

public class ChatGroupMemberBean implements Serializable {
    private int id;
    private long roomId;
    private String nickName;
    private long userId;

    public long getRoomId() {
        return roomId;
    }

    public String getNickName() {
        return nickName;
    }

    public long getUserId() {
        return userId;
    }

    public void setUserId(long userId) {
        this.userId = userId;
    }

    public void setRoomId(long roomId) {
        this.roomId = roomId;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }
}
