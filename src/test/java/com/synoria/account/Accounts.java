package com.synoria.account;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.synoria.StartApp;
import com.synoria.taxi.activitys.GuideLoginActivity;
import com.synoria.taxi.fragments.GuideLoginFragment;
import com.synoria.trip.R;
import com.synoria.utils.SHA1Util;
import com.synoria.utils.SettingUtil;
import com.synoria.utils.VersionDef;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.IdentityHashMap;
import java.util.Map;
import java.util.Scanner;
import java.util.concurrent.Callable;

import backend.BackendServer;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Steps the account, payment and owner tests share: users registered before, screens opened for a result, the login. */
final class Accounts {

    private static final Map<Activity, Intent> STARTED = new IdentityHashMap<Activity, Intent>();
    private static final Map<Activity, ActivityController<?>> SCREENS = new IdentityHashMap<Activity, ActivityController<?>>();

    private Accounts() {
    }

    /** Posts a call to the backend as the app does (a JSON object to base URL + method); the reply. */
    static JsonObject post(String url, String json) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/json");
        OutputStream out = c.getOutputStream();
        out.write(json.getBytes("UTF-8"));
        out.close();
        return com.google.gson.JsonParser.parseString(new Scanner(c.getInputStream(), "UTF-8").useDelimiter("\\A").next()).getAsJsonObject();
    }

    /** A user registered before (as the register screen sends it: the password's MD5); returns its id. */
    static long register(String mobile, String nick, String password) throws Exception {
        return post(VersionDef.SERVICEURL + "signIn", "{\"user\":{\"mobile\":\"" + mobile + "\",\"countryCode\":\"+1\",\"nickName\":\"" + nick
                + "\",\"email\":\"" + nick.toLowerCase() + "@example.org\",\"gender\":2,\"password\":\""
                + SHA1Util.Md5(password) + "\"}}").get("id").getAsLong();
    }

    static JsonObject backendUser(long id) {
        return BackendServer.instance().travel().user(id);
    }

    static <T extends Fragment> T fragment(FragmentActivity a, Class<T> c) {
        for (Fragment f : a.getSupportFragmentManager().getFragments()) {
            if (c.isInstance(f)) {
                return c.cast(f);
            }
        }
        throw new AssertionError("no " + c.getSimpleName() + " on " + a);
    }

    /** Clicks the view and opens the screen of this app that the click started. */
    static <T extends Activity> T open(View clicked, Class<T> expected) throws Exception {
        clicked.performClick();
        StartApp.idle();
        return next(expected);
    }

    /** Opens the screen of this class that the app starts (waiting for it), keeping the intent for {@link #back}. */
    static <T extends Activity> T next(Class<T> expected) throws Exception {
        Intent intent = started(expected);
        ActivityController<T> screen = Robolectric.buildActivity(expected, intent).setup();
        T activity = screen.get();
        STARTED.put(activity, intent);
        SCREENS.put(activity, screen);
        StartApp.idle();
        return activity;
    }

    /** The intent of the next screen of this class that the app starts (waiting for it); earlier ones are passed over. */
    static Intent started(Class<? extends Activity> expected) throws Exception {
        final Application app = RuntimeEnvironment.getApplication();
        final String name = expected.getName();
        final Intent[] found = new Intent[1];
        assertTrue("not started: " + expected.getSimpleName(), await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                for (Intent i = shadowOf(app).getNextStartedActivity(); i != null && found[0] == null; i = shadowOf(app).getNextStartedActivity()) {
                    if (i.getComponent() != null && name.equals(i.getComponent().getClassName())) {
                        found[0] = i;
                    }
                }
                return found[0] != null;
            }
        }));
        return found[0];
    }

    /** The next intent of this action that the app starts for another app (the camera, the crop screen), waiting for it. */
    static Intent startedAction(final String action) throws Exception {
        final Application app = RuntimeEnvironment.getApplication();
        final Intent[] found = new Intent[1];
        assertTrue("not started: " + action, await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                for (Intent i = shadowOf(app).getNextStartedActivity(); i != null && found[0] == null; i = shadowOf(app).getNextStartedActivity()) {
                    if (action.equals(i.getAction())) {
                        found[0] = i;
                    }
                }
                return found[0] != null;
            }
        }));
        return found[0];
    }

    /** A new phone for each test: the app's database handle (kept in a static field) is opened anew in this test's files. */
    static void freshPhone() throws Exception {
        java.lang.reflect.Field f = com.synoria.db.DbUtilDao.class.getDeclaredField("db");
        f.setAccessible(true);
        if (f.get(null) != null) {
            ((com.lidroid.xutils.DbUtils) f.get(null)).close();
        }
        f.set(null, null);
    }

    /** The screen comes to the front again (the one above it closed). */
    static void resume(Activity screen) {
        SCREENS.get(screen).pause().resume();
        StartApp.idle();
    }

    /** Hands the finished screen's result to the screen that started it for one. */
    static void back(Activity host, Activity child) {
        assertTrue(child.getClass().getSimpleName() + " did not finish", child.isFinishing());
        shadowOf(host).receiveResult(STARTED.get(child), shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
        StartApp.idle();
    }

    /** The region row: picks the first country offered (the one of the app's language). */
    static void pickRegion(Activity host, View row) throws Exception {
        Activity idd = open(row, com.synoria.taxi.activitys.IDDCodeActivity.class);
        ListView list = (ListView) ((ViewGroup) idd.findViewById(R.id.lv)).getChildAt(0);
        list.performItemClick(null, 0, 0);
        back(host, idd);
    }

    static void type(View root, int id, String text) {
        ((TextView) root.findViewById(id)).setText(text);
    }

    static void type(Activity screen, int id, String text) {
        type(screen.getWindow().getDecorView(), id, text);
    }

    static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /** Waits for the app's message of this name. */
    static void awaitToast(String name) throws Exception {
        awaitToast(name, "");
    }

    /** Waits for the app's message of this name followed by this value. */
    static void awaitToast(String name, Object value) throws Exception {
        final String expected = string(name) + value;
        assertTrue("no toast " + expected + ", last: " + toast(), await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return expected.equals(toast());
            }
        }));
    }

    static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    static String string(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }

    /** The app's text of this name. */
    static String string(String name) {
        Application app = RuntimeEnvironment.getApplication();
        return app.getString(app.getResources().getIdentifier(name, "string", app.getPackageName()));
    }

    static boolean await(Callable<Boolean> condition) throws Exception {
        return StartApp.await(condition);
    }

    /** Home, then the drawer menu's header: the login guide. */
    static GuideLoginActivity guide() throws Exception {
        Activity home = StartApp.home();
        return open(home.findViewById(R.id.top_view), GuideLoginActivity.class);
    }

    /** Logs in on the login screen (which no screen of the app opens: started as the system would); it opens the account hub. */
    static com.synoria.taxi.activitys.UserAccountActivity hub(String mobile, String password) throws Exception {
        Activity home = StartApp.home();
        home.startActivity(new Intent(home, com.synoria.taxi.activitys.LoginActivity.class));
        Activity login = next(com.synoria.taxi.activitys.LoginActivity.class);
        pickRegion(login, login.findViewById(R.id.ll_region));
        type(login, R.id.et_username, mobile);
        type(login, R.id.et_password, password);
        login.findViewById(R.id.login).performClick();
        return next(com.synoria.taxi.activitys.UserAccountActivity.class);
    }

    /** Opens a screen that no screen of the app opens, as the system would. */
    static <T extends Activity> T launch(Class<T> screen) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        app.startActivity(new Intent(app, screen).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        return next(screen);
    }

    /** Logs in on the guide's login page and waits until the page shows the logged-in user. */
    static GuideLoginActivity login(String mobile, String password) throws Exception {
        final GuideLoginActivity guide = guide();
        final View page = fragment(guide, GuideLoginFragment.class).getView();
        pickRegion(guide, page.findViewById(R.id.ll_region));
        type(page, R.id.et_username, mobile);
        type(page, R.id.et_password, password);
        page.findViewById(R.id.login).performClick();
        awaitToast("sAlertLoginSuccess");
        StartApp.idle();
        return guide;
    }
}
