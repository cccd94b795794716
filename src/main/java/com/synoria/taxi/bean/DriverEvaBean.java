/*
 * Read-only rating of a driver: a float score and the comment text.
 */
package com.synoria.taxi.bean;

import java.io.Serializable;

public class DriverEvaBean implements Serializable {
    private float score;
    private String content;

    public float getScore() {
        return score;
    }

    public String getContent() {
        return content;
    }
}
