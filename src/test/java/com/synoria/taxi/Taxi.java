package com.synoria.taxi;

import android.app.Activity;
import android.view.View;
import android.widget.ListView;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.synoria.StartApp;
import com.synoria.services.PushService;
import com.synoria.taxi.bean.OrderBean;
import com.synoria.utils.SettingUtil;
import com.synoria.utils.VersionDef;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Scanner;
import java.util.concurrent.Callable;

import static org.robolectric.Shadows.shadowOf;

/**
 * The two parties of a taxi ride: their accounts on the backend replacement, the session the app's
 * login keeps for the one using this phone, the push connection the app keeps for it, and the
 * calls the other party's phone makes.
 */
final class Taxi {
    private Taxi() {
    }

    /** Registers an account (a certified driver when driver); gives its id. */
    static long register(String nick, boolean driver) throws Exception {
        String unique = Long.toString(System.nanoTime());
        JsonObject user = new JsonObject();
        user.addProperty("mobile", unique);
        user.addProperty("countryCode", "86");
        user.addProperty("password", "pw");
        user.addProperty("nickName", nick + " " + unique);
        user.addProperty("userType", driver ? 3 : 1);
        user.addProperty("certify", driver ? 1 : 0);
        user.addProperty("plateNum", driver ? "B-TX 42" : "");
        return call("signIn", "user", user).get("id").getAsLong();
    }

    /** What the app's login stores for this user; the next screens act as this user. */
    static void useAs(long userId, boolean driver) {
        SettingUtil.getInstance().saveUserId(userId);
        SettingUtil.getInstance().saveBitUserType(driver ? 3 : 1);
        SettingUtil.getInstance().saveUserCertify(driver ? 1 : 0);
    }

    /** Starts the app's push connection for the current user and waits until it listens. */
    static ServiceController<PushService> push() throws Exception {
        ServiceController<PushService> push = Robolectric.buildService(PushService.class).create();
        java.lang.reflect.Field client = PushService.class.getDeclaredField("client");
        client.setAccessible(true);
        for (int i = 0; i < 200 && client.get(push.get()) == null; i++) {
            Thread.sleep(50);
        }
        if (client.get(push.get()) == null) {
            throw new IllegalStateException("push connection not up");
        }
        return push;
    }

    /** A call of the other party's phone: the method's parameters (name, value, ...) as the app sends them; the reply. */
    static JsonObject call(String method, Object... kv) throws Exception {
        JsonObject params = new JsonObject();
        for (int i = 0; i + 1 < kv.length; i += 2) {
            params.add((String) kv[i], new Gson().toJsonTree(kv[i + 1]));
        }
        HttpURLConnection c = (HttpURLConnection) new URL(VersionDef.SERVICEURL + method).openConnection();
        c.setDoOutput(true);
        OutputStream out = c.getOutputStream();
        out.write(params.toString().getBytes(StandardCharsets.UTF_8));
        out.close();
        InputStream in = c.getInputStream();
        String reply = new Scanner(in, "UTF-8").useDelimiter("\\A").next();
        in.close();
        return JsonParser.parseString(reply).getAsJsonObject();
    }

    /** An order as the map screen's taxi booking puts it together. */
    static OrderBean order(long passenger, int passengers, String message) {
        return new Gson().fromJson("{\"fromUserId\":" + passenger + ",\"depAdd\":\"Station Square 1\",\"desAdd\":\"Harbour Road 9\","
                + "\"depY\":31.2304,\"depX\":121.4737,\"desY\":31.2397,\"desX\":121.4998,\"passengerNum\":" + passengers
                + ",\"orderType\":0,\"time\":" + System.currentTimeMillis() + ",\"message\":\"" + message + "\"}", OrderBean.class);
    }

    /** Waits for what the app does next: a screen started, a screen showing a text or closing, a toast. */
    static boolean started() throws Exception {
        return StartApp.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null;
            }
        });
    }

    static boolean shows(final Activity screen, final String text) throws Exception {
        return StartApp.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return StartApp.texts(screen).contains(text);
            }
        });
    }

    static boolean finishes(final Activity screen) throws Exception {
        return StartApp.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return screen.isFinishing();
            }
        });
    }

    static boolean toast(final String text) throws Exception {
        return StartApp.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return text.equals(ShadowToast.getTextOfLatestToast());
            }
        });
    }

    /** Row position of a list once its rows have come, laid out as on a phone. */
    static View row(final ListView list, final int position) throws Exception {
        if (!StartApp.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                list.measure(0, 0);
                list.layout(0, 0, 1080, 1920);
                return list.getChildCount() > position;
            }
        })) {
            throw new AssertionError("no row " + position);
        }
        return list.getChildAt(position);
    }

    /** The order's state on the backend replacement. */
    static int state(long orderId) {
        return backend.BackendServer.instance().travel().order(orderId).get("state").getAsInt();
    }
}
