package com.synoria.chat.tablebean;

import java.io.Serializable;

public class GroupMemberBean implements Serializable {
    private int id;
}
