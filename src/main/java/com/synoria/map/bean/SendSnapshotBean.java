package com.synoria.map.bean;

import java.io.Serializable;

/**
 * A review written while offline (on a moment, objType 2 or 8, or a user's page, objType 3), kept
 * until the social service takes it: its author, what it is about, its text, its stars and its
 * pictures (their addresses, as a JSON array).
 */
public class SendSnapshotBean implements Serializable {
    private int id;
    private long userId;
    private int objType;
    private long objId;
    private String content;
    private float rank;
    private String photos;
    private long createTime;
}
