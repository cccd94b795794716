package com.synoria.chat.tablebean;

import java.io.Serializable;

public class CallcenterMemberBean implements Serializable {
    private int id;
}
