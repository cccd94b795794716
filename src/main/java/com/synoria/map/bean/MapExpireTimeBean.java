/*
 * Serializable type holding one private int id with no accessors.
 */
package com.synoria.map.bean;

import java.io.Serializable;

public class MapExpireTimeBean implements Serializable {
    private int id;
}
