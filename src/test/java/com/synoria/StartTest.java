/*
 * Checks where the app comes to rest after a launch of the Synoria entry screen, using
 * StartApp.launch to follow every screen the launch opens. A plain launch must end on
 * GuideActivity, while the same launch with the isStartApp extra must reach TripMainActivity.
 */
package com.synoria;

import android.app.Activity;
import android.content.Intent;

import com.synoria.map.Synoria;
import com.synoria.map.TripMainActivity;
import com.synoria.worldlist.GuideActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    /**
     * No launcher category is added here; the component name alone picks the screen.
     */
    private static Intent launcher() {
        return new Intent(Intent.ACTION_MAIN).setClassName(RuntimeEnvironment.getApplication(), Synoria.class.getName());
    }

    @Test
    public void plainLaunchRestsOnTheGuide() throws Exception {
        assertEquals(GuideActivity.class, StartApp.launch(launcher()).getClass());
    }

    @Test
    public void startAppLaunchReachesHome() throws Exception {
        Activity home = StartApp.launch(launcher().putExtra("isStartApp", true));
        assertEquals(TripMainActivity.class, home.getClass());
    }
}
