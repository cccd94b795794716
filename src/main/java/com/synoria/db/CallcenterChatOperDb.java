package com.synoria.db;

import com.synoria.chat.utils.Const;
import com.synoria.chat.tablebean.CallCenterChatMsgBean;

import java.util.List;

/**
 * Messages of the call-center rooms. Every method catches DbException and only prints it.
 */
public class CallcenterChatOperDb extends MsgOperDb<CallCenterChatMsgBean> {

    private static CallcenterChatOperDb instance;

    private CallcenterChatOperDb() {
        super(CallCenterChatMsgBean.class, Const.DB_CHAT_ACTION_CALLCENTER_MSG);
    }

    public static CallcenterChatOperDb getInstance() {
        if (instance == null) {
            syncInit();
        }
        return instance;
    }

    private static synchronized void syncInit() {
        if (instance == null) {
            instance = new CallcenterChatOperDb();
        }
    }

    /** Received messages of room roomJid that are not read yet. */
    public long findUnReadCount(String roomJid) {
        return countUnread("fromJid", "LIKE", roomJid + "%");
    }

    public void insertCallcenterMsg(CallCenterChatMsgBean bean) {
        save(bean);
    }

    public void insertCallcenterMsgs(List<CallCenterChatMsgBean> beans) {
        saveAll(beans);
    }

    /** Rewrites the stored message that has the bean's messageId. */
    public void updateMUltiChatMsg2(CallCenterChatMsgBean bean) {
        update(bean);
    }
}
