package com.synoria.chat.tablebean;

public class MultiChatMsgBean implements ChatMsgRecord {
    private int id;
    private String bak5;
    private String mediaThumbNativePath;
    private String mediaNativePath;
    private String content;
    private int sendStatus;
    private long toUserId;
    private String toUserNickName;
    private String roomName;
    private long roomID;
    private String fromJid;
    private int isComing;
    private long date;
    private int isReaded;
    private String type;
    private Long sendUseId;
    private int voiceReaded;
    private String messageId;
    private String bak4;

    public String getBak5() {
        return bak5;
    }

    public void setBak5(String bak5) {
        this.bak5 = bak5;
    }

    public void setMediaThumbNativePath(String mediaThumbNativePath) {
        this.mediaThumbNativePath = mediaThumbNativePath;
    }

    public String getMediaNativePath() {
        return mediaNativePath;
    }

    public void setMediaNativePath(String mediaNativePath) {
        this.mediaNativePath = mediaNativePath;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setSendStatus(int sendStatus) {
        this.sendStatus = sendStatus;
    }

    public void setToUserId(long toUserId) {
        this.toUserId = toUserId;
    }

    public void setToUserNickName(String toUserNickName) {
        this.toUserNickName = toUserNickName;
    }

    public void setRoomName(String roomName) {
        this.roomName = roomName;
    }

    public long getRoomID() {
        return roomID;
    }

    public void setRoomID(long roomID) {
        this.roomID = roomID;
    }

    public void setFromJid(String fromJid) {
        this.fromJid = fromJid;
    }

    public int getIsComing() {
        return isComing;
    }

    public void setIsComing(int isComing) {
        this.isComing = isComing;
    }

    public void setDate(long date) {
        this.date = date;
    }

    public void setIsReaded(int isReaded) {
        this.isReaded = isReaded;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public Long getSendUseId() {
        return sendUseId;
    }

    public int getVoiceReaded() {
        return voiceReaded;
    }

    public void setVoiceReaded(int voiceReaded) {
        this.voiceReaded = voiceReaded;
    }

    public String getMessageId() {
        return messageId;
    }

    public void setBak4(String bak4) {
        this.bak4 = bak4;
    }

    public int getId() {
        return id;
    }

    public String getContent() {
        return content;
    }

    public long getDate() {
        return date;
    }

    public String getFromJid() {
        return fromJid;
    }

    public String getRoomName() {
        return roomName;
    }

    public int getSendStatus() {
        return sendStatus;
    }

    public long getToUserId() {
        return toUserId;
    }

    public String getMediaThumbNativePath() {
        return mediaThumbNativePath;
    }

    public String getBak4() {
        return bak4;
    }

    public void setMessageId(String messageId) {
        this.messageId = messageId;
    }

    public void setSendUseId(Long sendUseId) {
        this.sendUseId = sendUseId;
    }
}
