package com.synoria.social;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.synoria.StartApp;
import com.synoria.services.PushService;
import com.synoria.trip.R;
import com.synoria.utils.SHA1Util;
import com.synoria.utils.SettingUtil;
import com.synoria.utils.VersionDef;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Scanner;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertTrue;

/** The two people of the social tests: one registered on another phone, one who logs in on this app. */
final class Users {

    private Users() {
    }

    /** A call to the backend as another user's phone makes it; returns the reply. */
    static JsonObject call(String base, String method, String json) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(base + method).openConnection();
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
        OutputStream os = c.getOutputStream();
        os.write(json.getBytes("UTF-8"));
        os.close();
        InputStream in = c.getResponseCode() < 400 ? c.getInputStream() : c.getErrorStream();
        return JsonParser.parseString(new Scanner(in, "UTF-8").useDelimiter("\\A").next()).getAsJsonObject();
    }

    static JsonObject travel(String method, String json) throws Exception {
        return call(VersionDef.SERVICEURL, method, json);
    }

    static JsonObject social(String method, String json) throws Exception {
        return call(VersionDef.UPLOADSERVICEURL, method, json);
    }

    private static int count;

    /** A registered user (the backend lives as long as the test JVM, so names and numbers are new each time). */
    static final class User {
        final long id;
        final String nick;
        final String mobile;

        User(long id, String nick, String mobile) {
            this.id = id;
            this.nick = nick;
            this.mobile = mobile;
        }
    }

    /** Registers a user as the register screen of another phone does (password "secret1"). */
    static User register(String name) throws Exception {
        count++;
        String nick = name + count;
        String mobile = "555" + System.nanoTime() % 100000 + count;
        JsonObject r = travel("signIn", "{\"user\":{\"nickName\":\"" + nick + "\",\"mobile\":\"" + mobile
                + "\",\"countryCode\":\"+86\",\"password\":\"" + SHA1Util.Md5("secret1") + "\"}}");
        return new User(r.get("id").getAsLong(), nick, mobile);
    }

    /** From home, the menu's head opens the login page; types the account and taps login; waits for the push connection. */
    static Activity login(Activity home, User user) throws Exception {
        return login(home, user.mobile, "secret1");
    }

    static Activity login(Activity home, String mobile, String password) throws Exception {
        home.findViewById(R.id.top_view).performClick();
        Activity guide = StartApp.next();
        // the region the user picks in the region list
        ((android.widget.TextView) guide.findViewById(R.id.txt_region)).setText("China +86");
        ((EditText) guide.findViewById(R.id.et_username)).setText(mobile);
        ((EditText) guide.findViewById(R.id.et_password)).setText(password);
        guide.findViewById(R.id.login).performClick();
        assertTrue("logged in", StartApp.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return SettingUtil.getInstance().getUserId() > 0;
            }
        }));
        assertTrue("push connected", StartApp.await(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                startServices();
                java.lang.reflect.Field f = PushService.class.getDeclaredField("instance");
                f.setAccessible(true);
                Object service = f.get(null);
                if (service == null) {
                    return false;
                }
                f = PushService.class.getDeclaredField("client");
                f.setAccessible(true);
                org.eclipse.paho.client.mqttv3.MqttClient c = (org.eclipse.paho.client.mqttv3.MqttClient) f.get(service);
                return c != null && c.isConnected();
            }
        }));
        return guide;
    }

    /** Waits until the app starts a screen of this class (other screens started meanwhile are passed over) and opens it. */
    static <T extends Activity> T opened(final Class<T> screen) throws Exception {
        final Intent[] found = new Intent[1];
        assertTrue(screen.getSimpleName(), StartApp.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                android.app.Application app = org.robolectric.RuntimeEnvironment.getApplication();
                for (Intent i = org.robolectric.Shadows.shadowOf(app).getNextStartedActivity(); i != null && found[0] == null;
                        i = org.robolectric.Shadows.shadowOf(app).getNextStartedActivity()) {
                    if (i.getComponent() != null && i.getComponent().getClassName().equals(screen.getName())) {
                        found[0] = i;
                    }
                }
                return found[0] != null;
            }
        }));
        T activity = org.robolectric.Robolectric.buildActivity(screen, found[0]).setup().get();
        StartApp.idle();
        return activity;
    }

    private static final java.util.List<org.robolectric.android.controller.ServiceController<?>> services =
            new java.util.ArrayList<org.robolectric.android.controller.ServiceController<?>>();

    /** A new phone for each test: the app's database handle (kept in a static field) is opened anew in this test's files. */
    static void freshPhone() throws Exception {
        java.lang.reflect.Field f = com.synoria.db.DbUtilDao.class.getDeclaredField("db");
        f.setAccessible(true);
        if (f.get(null) != null) {
            ((com.lidroid.xutils.DbUtils) f.get(null)).close();
        }
        f.set(null, null);
    }

    /** Ends the services a test started (call it after each test). */
    static void stopServices() {
        for (org.robolectric.android.controller.ServiceController<?> s : services) {
            s.destroy();
        }
        services.clear();
    }

    /** Creates the services of this app that were started, as Android would. */
    static void startServices() throws Exception {
        android.app.Application app = org.robolectric.RuntimeEnvironment.getApplication();
        Intent i;
        while ((i = org.robolectric.Shadows.shadowOf(app).getNextStartedService()) != null) {
            if (i.getComponent() != null && app.getPackageName().equals(i.getComponent().getPackageName())) {
                Class<? extends android.app.Service> cls = Class.forName(i.getComponent().getClassName()).asSubclass(android.app.Service.class);
                services.add(org.robolectric.Robolectric.buildService(cls, i).create().startCommand(0, 1));
            }
        }
    }
}
