/*
 * Serializable event with a tapped point's x and y and a finish flag. All three are plain settable
 * fields with no checks.
 */
package com.common.beans;

import java.io.Serializable;

public class SearchResultClickEvent implements Serializable {
    private float x;
    private float y;
    private boolean finish;

    public float getX() {
        return x;
    }

    public void setX(float x) {
        this.x = x;
    }

    public float getY() {
        return y;
    }

    public void setY(float y) {
        this.y = y;
    }

    public boolean isFinish() {
        return finish;
    }

    public void setFinish(boolean finish) {
        this.finish = finish;
    }
}
