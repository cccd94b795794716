package com.synoria.chat.tablebean;

import java.io.Serializable;

/**
 * What a stored chat message of every kind (one-to-one, group, help room) offers, so that storing,
 * sending and showing it is written once.
 */
public interface ChatMsgRecord extends Serializable {
    String getType();

    void setType(String type);

    String getContent();

    void setContent(String content);

    String getMessageId();

    void setMessageId(String messageId);

    int getIsComing();

    void setIsComing(int isComing);

    void setIsReaded(int isReaded);

    int getSendStatus();

    void setSendStatus(int sendStatus);

    void setToUserId(long toUserId);

    void setToUserNickName(String toUserNickName);

    String getMediaNativePath();

    void setMediaNativePath(String mediaNativePath);

    String getMediaThumbNativePath();

    void setMediaThumbNativePath(String mediaThumbNativePath);

    int getVoiceReaded();

    void setVoiceReaded(int voiceReaded);

    String getBak4();

    String getBak5();
}
