/*
 * Serializable carrier of a trip id and a finish flag, each with a getter and setter; they start
 * at 0 and false.
 */
package com.synoria.bean;

import java.io.Serializable;

public class CreateTripSuccessEvent implements Serializable {
    private long tripId;
    private boolean finish;

    public long getTripId() {
        return tripId;
    }

    public void setTripId(long tripId) {
        this.tripId = tripId;
    }

    public boolean isFinish() {
        return finish;
    }

    public void setFinish(boolean finish) {
        this.finish = finish;
    }
}
