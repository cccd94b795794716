/*
 * Serializable class holding only a private int id, with no accessors.
 */
package com.synoria.bean;

import java.io.Serializable;

public class UserSaveBean implements Serializable {
    private int id;
}
