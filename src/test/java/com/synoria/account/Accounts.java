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
import backend.BackendServer;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.synoria.StartApp;
import com.synoria.taxi.activitys.*;
import com.synoria.taxi.fragments.GuideLoginFragment;
import com.synoria.trip.R;
import com.synoria.utils.SHA1Util;
import com.synoria.utils.VersionDef;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.*;
import java.util.concurrent.Callable;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Steps the account, payment and owner tests share: users registered before, screens opened for a result, the logins. */
final class Accounts {

    private static final Map<Activity, ActivityController<?>> SCREENS = new IdentityHashMap<Activity, ActivityController<?>>();
    private static final Map<Activity, Intent> STARTED = new IdentityHashMap<Activity, Intent>();

    private Accounts() {
    }

    /** Posts a call to the backend as the app does (a JSON object to base URL + method); the reply. */
    static JsonObject post(String url, String json) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        c.setDoOutput(true);
        OutputStream out = c.getOutputStream();
        out.write(json.getBytes("UTF-8"));
        out.close();
        return JsonParser.parseString(new Scanner(c.getInputStream(), "UTF-8").useDelimiter("\\A").next()).getAsJsonObject();
    }

    /** A user registered before (as the register screen sends it: the password's MD5); returns its id. */
    static long register(String mobile, String nick, String password) throws Exception {
        return post(VersionDef.SERVICEURL + "signIn", "{\"user\":{\"mobile\":\"" + mobile + "\",\"countryCode\":\"+1\",\"nickName\":\""
                + nick + "\",\"email\":\"" + nick.toLowerCase() + "@example.org\",\"gender\":2,\"password\":\""
                + SHA1Util.Md5(password) + "\"}}").get("id").getAsLong();
    }

    static JsonObject backendUser(long id) {
        return BackendServer.instance().travel().user(id);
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

    static <T extends Fragment> T fragment(FragmentActivity a, Class<T> c) {
        for (Fragment f : a.getSupportFragmentManager().getFragments()) {
            if (c.isInstance(f)) {
                return c.cast(f);
            }
        }
        throw new AssertionError("no " + c.getSimpleName());
    }

    /** Clicks the view and opens the screen of this app that the click started. */
    static <T extends Activity> T open(View clicked, Class<T> expected) throws Exception {
        clicked.performClick();
        return next(expected);
    }

    /** Opens the screen of this class that the app starts (waiting for it), as Android would. */
    static <T extends Activity> T next(Class<T> expected) throws Exception {
        Intent intent = started(expected.getName());
        ActivityController<T> screen = Robolectric.buildActivity(expected, intent).setup();
        SCREENS.put(screen.get(), screen);
        STARTED.put(screen.get(), intent);
        StartApp.idle();
        return screen.get();
    }

    /** Opens a screen that no screen of the app opens, as the system would. */
    static <T extends Activity> T launch(Class<T> screen) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        app.startActivity(new Intent(app, screen).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        return next(screen);
    }

    /** The next intent the app starts for this screen class, or for this action (another app: camera, crop), waiting for it. */
    static Intent started(final String nameOrAction) throws Exception {
        final Application app = RuntimeEnvironment.getApplication();
        final Intent[] found = new Intent[1];
        assertTrue("not started: " + nameOrAction, await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                for (Intent i = shadowOf(app).getNextStartedActivity(); i != null && found[0] == null; i = shadowOf(app).getNextStartedActivity()) {
                    if (nameOrAction.equals(i.getAction()) || i.getComponent() != null && nameOrAction.equals(i.getComponent().getClassName())) {
                        found[0] = i;
                    }
                }
                return found[0] != null;
            }
        }));
        return found[0];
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

    /** A country list (region, country of birth): picks the first offered (the one of the app's language). */
    static void pick(Activity host, View row, Class<? extends Activity> list) throws Exception {
        Activity countries = open(row, list);
        ((ListView) ((ViewGroup) countries.findViewById(R.id.lv)).getChildAt(0)).performItemClick(null, 0, 0);
        back(host, countries);
    }

    static void pickRegion(Activity host, View row) throws Exception {
        pick(host, row, IDDCodeActivity.class);
    }

    static void type(View root, int id, String text) {
        ((TextView) root.findViewById(id)).setText(text);
    }

    static void type(Activity screen, int id, String text) {
        type(screen.getWindow().getDecorView(), id, text);
    }

    static void click(View root, int id) {
        root.findViewById(id).performClick();
    }

    static void click(Activity screen, int id) {
        screen.findViewById(id).performClick();
    }

    static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /** Waits for the app's message of this name (followed by the value, if any). */
    static void awaitToast(String name, Object... value) throws Exception {
        final String expected = string(name) + (value.length > 0 ? value[0] : "");
        assertTrue("no toast " + expected + ", last: " + toast(), await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return expected.equals(toast());
            }
        }));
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
        return open(StartApp.home().findViewById(R.id.top_view), GuideLoginActivity.class);
    }

    /** Logs in on the guide's login page. */
    static GuideLoginActivity login(String mobile, String password) throws Exception {
        GuideLoginActivity guide = guide();
        View page = fragment(guide, GuideLoginFragment.class).getView();
        pickRegion(guide, page.findViewById(R.id.ll_region));
        type(page, R.id.et_username, mobile);
        type(page, R.id.et_password, password);
        click(page, R.id.login);
        awaitToast("sAlertLoginSuccess");
        StartApp.idle();
        return guide;
    }

    /** Logs in on the login screen (no screen of the app opens it: started as the system would), which opens the account hub. */
    static UserAccountActivity hub(String mobile, String password) throws Exception {
        StartApp.home();
        LoginActivity login = launch(LoginActivity.class);
        pickRegion(login, login.findViewById(R.id.ll_region));
        type(login, R.id.et_username, mobile);
        type(login, R.id.et_password, password);
        click(login, R.id.login);
        return next(UserAccountActivity.class);
    }
}
