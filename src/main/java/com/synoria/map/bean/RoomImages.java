/*
 * Serializable wrapper whose public RoomImage field lists RoomImageBean entries.
 */
package com.synoria.map.bean;

import java.io.Serializable;
import java.util.List;

public class RoomImages implements Serializable {
    public List<RoomImageBean> RoomImage;
}
