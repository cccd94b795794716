/*
 * Serializable value with one flag that is only readable; a new instance holds false.
 */
package com.common.beans;

import java.io.Serializable;

public class EventViewController implements Serializable {
    private boolean finishListPage;

    public boolean isFinishListPage() {
        return finishListPage;
    }
}
