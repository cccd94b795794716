/*
 * Read-only comment: a float grade, its text and its creation date, which is kept as a string
 * rather than parsed.
 */
package com.synoria.taxi.bean;

import java.io.Serializable;

public class ECabCommentBean implements Serializable {
    private float grade;
    private String createDate;
    private String content;

    public float getGrade() {
        return grade;
    }

    public String getCreateDate() {
        return createDate;
    }

    public String getContent() {
        return content;
    }
}
