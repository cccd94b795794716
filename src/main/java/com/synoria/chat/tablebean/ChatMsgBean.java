package com.synoria.chat.tablebean;

public class ChatMsgBean implements ChatMsgRecord {
    private int id;
    private String bak5;
    private long time;
    private String mediaThumbNativePath;
    private String mediaNativePath;
    private String content;
    private int sendStatus;
    private int isComing;
    private long fromUserId;
    private int voiceReaded;
    private String messageId;
    private String type;
    private String bak4;
    private int isReaded;
    private long toUserId;
    private String fromUserNickName;
    private String toUserNickName;

    public String getBak5() {
        return bak5;
    }

    public void setBak5(String bak5) {
        this.bak5 = bak5;
    }

    public void setTime(long time) {
        this.time = time;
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

    public int getIsComing() {
        return isComing;
    }

    public void setIsComing(int isComing) {
        this.isComing = isComing;
    }

    public long getFromUserId() {
        return fromUserId;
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

    public String getType() {
        return type;
    }

    public void setBak4(String bak4) {
        this.bak4 = bak4;
    }

    public String getContent() {
        return content;
    }

    public long getTime() {
        return time;
    }

    public int getSendStatus() {
        return sendStatus;
    }

    public long getToUserId() {
        return toUserId;
    }

    public String getFromUserNickName() {
        return fromUserNickName;
    }

    public String getMediaThumbNativePath() {
        return mediaThumbNativePath;
    }

    public String getBak4() {
        return bak4;
    }

    public void setFromUserId(long fromUserId) {
        this.fromUserId = fromUserId;
    }

    public void setToUserId(long toUserId) {
        this.toUserId = toUserId;
    }

    public void setFromUserNickName(String fromUserNickName) {
        this.fromUserNickName = fromUserNickName;
    }

    public void setToUserNickName(String toUserNickName) {
        this.toUserNickName = toUserNickName;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setIsReaded(int isReaded) {
        this.isReaded = isReaded;
    }

    public void setMessageId(String messageId) {
        this.messageId = messageId;
    }
}
