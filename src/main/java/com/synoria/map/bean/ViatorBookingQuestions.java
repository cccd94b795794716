/*
 * Serializable booking question whose id and title can only be read and whose answer can be set;
 * the boxed id may be null.
 */
package com.synoria.map.bean;

import java.io.Serializable;

public class ViatorBookingQuestions implements Serializable {
    private String answer;
    private Integer questionId;
    private String title;

    public String getAnswer() {
        return answer;
    }

    public void setAnswer(String answer) {
        this.answer = answer;
    }

    public Integer getQuestionId() {
        return questionId;
    }

    public String getTitle() {
        return title;
    }
}
