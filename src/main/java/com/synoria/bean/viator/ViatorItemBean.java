/*
 * Serializable description of one item to book: the special-reservation flag, tour grade, language
 * option, product code and travel date. It also holds a pickup point, the travellers and the
 * answers to booking questions. It has only setters, so callers fill it field by field, and no
 * field is read in this class.
 */
package com.synoria.bean.viator;

import java.io.Serializable;
import java.util.List;

public class ViatorItemBean implements Serializable {
    private boolean specialReservation;
    private String tourGradeCode;
    private List<ViatorTraveller> travellers;
    private List<VaitorBookingQuestionAnswer> bookingQuestionAnswers;
    private String languageOptionCode;
    private String productCode;
    private String travelDate;
    private String pickupPoint;

    public void setSpecialReservation(boolean specialReservation) {
        this.specialReservation = specialReservation;
    }

    public void setTourGradeCode(String tourGradeCode) {
        this.tourGradeCode = tourGradeCode;
    }

    /**
     * The list reference is stored as given, not copied, so later changes to the caller's list
     * show here too.
     */
    public void setTravellers(List<ViatorTraveller> travellers) {
        this.travellers = travellers;
    }

    public void setBookingQuestionAnswers(List<VaitorBookingQuestionAnswer> bookingQuestionAnswers) {
        this.bookingQuestionAnswers = bookingQuestionAnswers;
    }

    public void setLanguageOptionCode(String languageOptionCode) {
        this.languageOptionCode = languageOptionCode;
    }

    public void setProductCode(String productCode) {
        this.productCode = productCode;
    }

    public void setTravelDate(String travelDate) {
        this.travelDate = travelDate;
    }

    public void setPickupPoint(String pickupPoint) {
        this.pickupPoint = pickupPoint;
    }
}
