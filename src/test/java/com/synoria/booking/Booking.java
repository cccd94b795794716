package com.synoria.booking;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.synoria.StartApp;
import com.synoria.taxi.bean.UserInfoBean;
import com.synoria.taxi.logic.GuideUserLogic;
import com.synoria.utils.SettingUtil;

import java.util.concurrent.Callable;

import backend.BackendServer;
import backend.PartnerService;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** What the booking tests share: a signed-up user, the partners' offers, finding views and passing results back. */
final class Booking {
    static final long HOTEL = 4242;
    static final String TOUR = "T77";

    private Booking() {
    }

    static PartnerService partner() {
        return BackendServer.instance().partner();
    }

    /** A hotel in Paris (a double room at 120 EUR a night) and a city tour (40 EUR adults, 25 EUR children). */
    static void offers() {
        partner().addHotel(HOTEL, "Hotel Lumiere", "3 rue de Rivoli", "Paris", 48.8566, 2.3522, 4f, "Double room", 120, "EUR");
        partner().addTour(TOUR, "Paris by night", 40, 25, "EUR");
    }

    /** Registers a new user through the app's sign-up and waits until the app is logged in. */
    static long signUp(Activity activity) throws Exception {
        UserInfoBean bean = new UserInfoBean();
        bean.setCountryCode("+33");
        bean.setMobile("6" + (System.nanoTime() % 100000000L));
        bean.setEmail("guest@example.org");
        bean.setNickName("guest" + System.nanoTime());
        bean.setPassword("5f4dcc3b5aa765d61d8327deb882cf99");
        GuideUserLogic.regist(bean, activity, "FR", new GuideUserLogic.RegisterCallBack() {
            @Override
            public void registSuccess() {
            }

            @Override
            public void registFailure(boolean b) {
            }
        });
        assertTrue("signed up", StartApp.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return SettingUtil.getInstance().getUserId() > 0;
            }
        }));
        return SettingUtil.getInstance().getUserId();
    }

    /** The first visible view showing exactly this text. */
    static View text(View root, String text) {
        if (root.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) {
            return root;
        }
        if (root instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) root;
            for (int i = 0; i < g.getChildCount(); i++) {
                View v = text(g.getChildAt(i), text);
                if (v != null) {
                    return v;
                }
            }
        }
        return null;
    }

    /** Hands the result the child screen set back to the screen that started it for a result. */
    static void back(Activity caller, Activity child) {
        Intent result = shadowOf(child).getResultIntent();
        shadowOf(caller).receiveResult(child.getIntent(), shadowOf(child).getResultCode(), result);
        StartApp.idle();
    }

    static boolean await(Callable<Boolean> c) throws Exception {
        return StartApp.await(c);
    }
}
