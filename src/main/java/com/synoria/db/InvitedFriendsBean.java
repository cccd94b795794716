/*
 * Serializable record of an invited user id and its owner id; only userId is readable.
 */
package com.synoria.db;

import java.io.Serializable;

public class InvitedFriendsBean implements Serializable {
    public int id;
    private long userId;
    private long ownerId;

    public long getUserId() {
        return userId;
    }
}
