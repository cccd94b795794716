/*
 * Serializable answer to one booking question: the answer text and the question's id, set through
 * setters. questionId is a boxed Integer, so it can stay null.
 */
package com.synoria.bean.viator;

import java.io.Serializable;

public class VaitorBookingQuestionAnswer implements Serializable {
    private String answer;
    private Integer questionId;

    public void setAnswer(String answer) {
        this.answer = answer;
    }

    public void setQuestionId(Integer questionId) {
        this.questionId = questionId;
    }
}
