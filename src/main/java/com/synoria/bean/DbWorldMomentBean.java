/*
 * Serializable holder of an int id and a long momentId, with no accessors.
 */
package com.synoria.bean;

import java.io.Serializable;

public class DbWorldMomentBean implements Serializable {
    private int id;
    private long momentId;
}
