package com.synoria;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.synoria.map.Synoria;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app the way its host does: the application is created from the manifest, the user
 * grants the permissions the launcher asks for and taps the icon (a launch of com.synoria.map.Synoria
 * with no extras, or with -Dstart.isStartApp=true the launch that a sibling app makes), then the main
 * looper runs until no further screen is opened. Prints the resumed screen and the texts it shows.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    /** Runs the launch and every screen it opens; returns the screen the app rests on. */
    public static Activity launch(Intent intent) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
        List<ActivityController<? extends Activity>> screens = new ArrayList<ActivityController<? extends Activity>>();
        screens.add(Robolectric.buildActivity(Synoria.class, intent).setup());
        for (int i = 0; i < 30; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
            // screens started in one pass come back newest first: they are opened in the order started
            List<Intent> started = new ArrayList<Intent>();
            for (Intent next = shadowOf(app).getNextStartedActivity(); next != null; next = shadowOf(app).getNextStartedActivity()) {
                started.add(0, next);
            }
            if (started.isEmpty()) {
                break;
            }
            for (Intent next : started) {
                if (next.getComponent() == null || !next.getComponent().getPackageName().equals(app.getPackageName())) {
                    continue;
                }
                Class<? extends Activity> cls = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
                screens.add(Robolectric.buildActivity(cls, next).setup());
            }
        }
        for (int i = screens.size() - 1; i >= 0; i--) {
            Activity activity = screens.get(i).get();
            if (!activity.isFinishing()) {
                return activity;
            }
        }
        return null;
    }

    /** The home screen, reached through the launch that the sibling apps make (isStartApp). */
    public static Activity home() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        return launch(new Intent(Intent.ACTION_MAIN).setClassName(app, Synoria.class.getName()).putExtra("isStartApp", true));
    }

    /** Opens the screen of this app that was started last, as Android would; null when none was. */
    public static Activity next() {
        Application app = RuntimeEnvironment.getApplication();
        Intent next = shadowOf(app).getNextStartedActivity();
        if (next == null || next.getComponent() == null || !next.getComponent().getPackageName().equals(app.getPackageName())) {
            return null;
        }
        try {
            Class<? extends Activity> cls = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
            Activity activity = Robolectric.buildActivity(cls, next).setup().get();
            idle();
            return activity;
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Runs what the main looper has due, including what is posted within two seconds. */
    public static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    }

    /** Runs the main looper until the condition holds (answers from the servers come on other threads); false after ten seconds. */
    public static boolean await(java.util.concurrent.Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 200; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return true;
            }
            Thread.sleep(50);
        }
        return false;
    }

    /** The texts shown on a screen, in the order of its views. */
    public static List<String> texts(Activity activity) {
        List<String> out = new ArrayList<String>();
        collect(activity.getWindow().getDecorView(), out);
        return out;
    }

    private static void collect(View view, List<String> out) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), out);
            }
        }
    }

    @Test
    public void start() throws Exception {
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        intent.setClassName(RuntimeEnvironment.getApplication(), Synoria.class.getName());
        if (Boolean.getBoolean("start.isStartApp")) {
            intent.putExtra("isStartApp", true);
        }
        Activity screen = launch(intent);
        System.out.println("Resumed screen: " + (screen == null ? "none" : screen.getClass().getName()));
        if (screen != null) {
            for (String text : texts(screen)) {
                System.out.println("  " + text);
            }
        }
        android.app.Dialog dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            System.out.println("Dialog:");
            List<String> out = new ArrayList<String>();
            collect(dialog.getWindow().getDecorView(), out);
            for (String text : out) {
                System.out.println("  " + text);
            }
        }
    }
}
