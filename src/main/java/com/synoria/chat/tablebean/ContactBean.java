package com.synoria.chat.tablebean;

import java.io.Serializable;

public class ContactBean implements Serializable {
    private int id;
    private String permissionToRoster;
    private long userId;
    private String nickName;
    private String avatarUrl;
    private long ownerId;
    private int type;
    private ChatSessionBean chatSessionBean;
    private int miles;
    private String category;

    public String getPermissionToRoster() {
        return permissionToRoster;
    }

    public long getUserId() {
        return userId;
    }

    public void setUserId(long userId) {
        this.userId = userId;
    }

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public String getAvatarUrl() {
        return avatarUrl;
    }

    public void setAvatarUrl(String avatarUrl) {
        this.avatarUrl = avatarUrl;
    }

    public long getOwnerId() {
        return ownerId;
    }

    public void setOwnerId(long ownerId) {
        this.ownerId = ownerId;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setChatSessionBean(ChatSessionBean chatSessionBean) {
        this.chatSessionBean = chatSessionBean;
    }

    public void setMiles(int miles) {
        this.miles = miles;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public ChatSessionBean getChatSessionBean() {
        return chatSessionBean;
    }
}
