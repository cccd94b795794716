package com.synoria.taxi.logic;

import android.content.Context;

import com.synoria.CTopWnd;
import com.synoria.utils.SynoriaApplication;

/**
 * Keeps track of what the map shows besides the own position: the positions shared in a chat, the
 * taxis around, or the passenger of the order in progress. Engine calls run on zorroHandler, the
 * thread that owns the engine.
 */
public class PositionLogic {
    public static final int SHOW_NONE = 0;
    public static final int SHOW_CHAT_SHARE = 1;
    public static final int SHOW_TAXI_AROUND = 2;
    public static final int SHOW_PASSENGER = 3;
    /** Map flag used for the passenger's pick-up point (flag 8 is the own-location flag). */
    private static final int PASSENGER_FLAG = 9;

    private static int showState = SHOW_NONE;
    private static int boobuzAvatarId;
    private static int passengerOrderId;

    /** Chat location sharing starts: the shared positions are shown, anything else is hidden. */
    public static void enterChatShareLocation(Context context) {
        hidePassengerFlag();
        showState = SHOW_CHAT_SHARE;
    }

    /** Chat location sharing ends; other shown icons are left alone. */
    public static void exitChatShareLocation() {
        if (showState == SHOW_CHAT_SHARE) {
            showState = SHOW_NONE;
        }
    }

    public static void hideAllIconOnMap() {
        hidePassengerFlag();
        showState = SHOW_NONE;
        boobuzAvatarId = 0;
    }

    /** Avatar of the user shown on the map; 0 shows none. */
    public static void setBoobuzAvatar(int userId) {
        boobuzAvatarId = userId;
    }

    public static void showTaxiAround() {
        hidePassengerFlag();
        showState = SHOW_TAXI_AROUND;
    }

    /** Marks the passenger's pick-up point (mercator x/y) of an order, or hides it. */
    public static void showPassengerPos(int orderId, int userId, boolean show, final float x, final float y) {
        passengerOrderId = show ? orderId : 0;
        if (!show) {
            hidePassengerFlag();
            if (showState == SHOW_PASSENGER) {
                showState = SHOW_NONE;
            }
            return;
        }
        showState = SHOW_PASSENGER;
        post(new Runnable() {
            @Override
            public void run() {
                CTopWnd.SetFlagPosition(PASSENGER_FLAG, x, y);
                CTopWnd.SetFlagValid(PASSENGER_FLAG, true);
            }
        });
    }

    private static void hidePassengerFlag() {
        if (passengerOrderId == 0 && showState != SHOW_PASSENGER) {
            return;
        }
        passengerOrderId = 0;
        post(new Runnable() {
            @Override
            public void run() {
                CTopWnd.SetFlagValid(PASSENGER_FLAG, false);
            }
        });
    }

    private static void post(Runnable runnable) {
        if (SynoriaApplication.zorroHandler != null) {
            SynoriaApplication.zorroHandler.post(runnable);
        }
    }
}
