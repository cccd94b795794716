package com.synoria.chat.tablebean;

import java.io.Serializable;

public class ChatGroupMemberBean implements Serializable {
    private int id;
    private long roomId;
    private String nickName;

    public long getRoomId() {
        return roomId;
    }

    public String getNickName() {
        return nickName;
    }
}
