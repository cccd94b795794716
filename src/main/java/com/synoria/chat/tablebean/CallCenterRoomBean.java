package com.synoria.chat.tablebean;

import java.io.Serializable;

public class CallCenterRoomBean implements Serializable {
    private int id;
    private String callcenterJID;
    private String callcenterName;
    private int callcenterID;
    private int callcenterRole;
    private int callcenterType;
    private long toUserId;

    public String getCallcenterJID() {
        return callcenterJID;
    }

    public void setCallcenterJID(String callcenterJID) {
        this.callcenterJID = callcenterJID;
    }

    public String getCallcenterName() {
        return callcenterName;
    }

    public void setCallcenterName(String callcenterName) {
        this.callcenterName = callcenterName;
    }

    public int getCallcenterID() {
        return callcenterID;
    }

    public void setCallcenterID(int callcenterID) {
        this.callcenterID = callcenterID;
    }

    public int getCallcenterRole() {
        return callcenterRole;
    }

    public void setCallcenterRole(int callcenterRole) {
        this.callcenterRole = callcenterRole;
    }

    public void setCallcenterType(int callcenterType) {
        this.callcenterType = callcenterType;
    }

    public void setToUserId(long toUserId) {
        this.toUserId = toUserId;
    }
}
