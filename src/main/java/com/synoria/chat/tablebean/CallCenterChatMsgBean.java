package com.synoria.chat.tablebean;

public class CallCenterChatMsgBean extends MultiChatMsgBean {
    private boolean replyMsg;
    private long replyUserId;
    private int senderRole;
    private String replyNickName;
    private int byReplyId;

    public void setReplyMsg(boolean replyMsg) {
        this.replyMsg = replyMsg;
    }

    public void setReplyUserId(long replyUserId) {
        this.replyUserId = replyUserId;
    }

    public void setSenderRole(int senderRole) {
        this.senderRole = senderRole;
    }

    public void setReplyNickName(String replyNickName) {
        this.replyNickName = replyNickName;
    }

    public boolean isReplyMsg() {
        return replyMsg;
    }

    public long getReplyUserId() {
        return replyUserId;
    }

    public int getSenderRole() {
        return senderRole;
    }

    public String getReplyNickName() {
        return replyNickName;
    }

    public int getByReplyId() {
        return byReplyId;
    }

    public void setByReplyId(int byReplyId) {
        this.byReplyId = byReplyId;
    }
}
