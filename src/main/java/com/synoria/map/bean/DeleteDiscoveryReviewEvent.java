/*
 * Event data in public fields: a position to delete, a user id and a discovery flag.
 */
package com.synoria.map.bean;

import java.io.Serializable;

public class DeleteDiscoveryReviewEvent implements Serializable {
    public int deletePos;
    public long userId;
    public boolean isDiscovery;
}
