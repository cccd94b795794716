package com.synoria.settings;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.ExpandableListView;
import android.widget.ListView;

import com.synoria.StartApp;
import com.synoria.download.Devices;
import com.synoria.map.AboutActivity;
import com.synoria.map.LanguageActivity;
import com.synoria.map.NewSetActivity;
import com.synoria.map.TripMainActivity;
import com.synoria.map.UpdateApkActivity;
import com.synoria.utils.SettingUtil;
import com.synoria.utils.Tools;
import com.synoria.views.CustomUpdateApkDialog;
import com.synoria.worldlist.NewMapDownloadActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

import backend.BackendServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Settings, language and currency, about and the app update, against the backend replacement's version file. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    private final Devices devices = new Devices();

    @Before
    public void fresh() {
        Devices.freshMaps();
        Devices.network(true);
        BackendServer.instance().setApkVersion(0, 0);
    }

    /** Taps a row of the language or currency list. */
    static void tapRow(Activity screen, int pos) {
        ListView list = (ListView) screen.findViewById(com.synoria.trip.R.id.listView);
        list.getAdapter().getView(pos, null, list).findViewById(com.synoria.trip.R.id.item_layout).performClick();
        StartApp.idle();
    }

    /** The settings screen; its only caller is missing code, so it is opened as that code would. */
    static Activity settings() {
        return Robolectric.buildActivity(NewSetActivity.class, new Intent(RuntimeEnvironment.getApplication(), NewSetActivity.class)).setup().get();
    }

    @Test
    public void languageChangeIsAppliedAndTheHomeScreenComesBackInIt() throws Exception {
        Activity home = StartApp.home();
        home.findViewById(com.synoria.trip.R.id.trip_language_view).performClick();
        Activity languages = StartApp.next();
        assertEquals(LanguageActivity.class, languages.getClass());
        tapRow(languages, 2);
        assertEquals(2, SettingUtil.getInstance().getLanguage());
        assertEquals(2, Tools.readLanguageFile());
        assertEquals("fr", RuntimeEnvironment.getApplication().getResources().getConfiguration().locale.getLanguage());
        // back on home, the screen is made again, with its menu open
        languages.finish();
        androidx.test.platform.app.InstrumentationRegistry.getInstrumentation().callActivityOnResume(home);
        Intent again = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(TripMainActivity.class.getName(), again.getComponent().getClassName());
        assertTrue(again.getBooleanExtra("showMenu", false));
        assertTrue(home.isFinishing());
    }

    @Test
    public void currencyChoiceIsSaved() throws Exception {
        StartApp.home();
        settings().findViewById(com.synoria.trip.R.id.set_currency).performClick();
        Activity currencies = StartApp.next();
        assertTrue(currencies.getIntent().getBooleanExtra("isCurrency", false));
        tapRow(currencies, 2);
        assertEquals(2, SettingUtil.getInstance().getCurrency());
    }

    @Test
    public void settingsSwitchesAreSavedAndRestored() throws Exception {
        StartApp.home();
        Activity settings = settings();
        android.widget.CheckBox wifiAuto = (android.widget.CheckBox) settings.findViewById(com.synoria.trip.R.id.set_wifi_auto);
        boolean before = wifiAuto.isChecked();
        wifiAuto.performClick();
        assertEquals(!before, SettingUtil.getInstance().isWifiAutoState());
        settings.findViewById(com.synoria.trip.R.id.set_restore).performClick();
        assertEquals(SettingUtil.getInstance().isWifiAutoState(), wifiAuto.isChecked());
    }

    @Test
    public void checkForUpdateTellsTheNewestOrOffersTheUpdate() throws Exception {
        StartApp.home();
        settings().findViewById(com.synoria.trip.R.id.set_about).performClick();
        final Activity about = StartApp.next();
        assertEquals(AboutActivity.class, about.getClass());
        about.findViewById(com.synoria.trip.R.id.check_update).performClick();
        StartApp.idle();
        assertEquals(about.getString(com.common.utils.R.string.sNewestVersion), ShadowToast.getTextOfLatestToast());
        // the server now offers a newer version: the next check (after a new read of the version file) offers it
        BackendServer.instance().setApkVersion(2, 2);
        com.synoria.utils.SynoriaApplication.apkVersionInfo = null;
        about.findViewById(com.synoria.trip.R.id.check_update).performClick();
        assertTrue(StartApp.await(new Callable<Boolean>() {
            public Boolean call() {
                return ShadowDialog.getLatestDialog() instanceof CustomUpdateApkDialog && ShadowDialog.getLatestDialog().isShowing();
            }
        }));
    }

    @Test
    public void mapsNeedingANewerAppLeadToTheUpdateWhichIsDownloadedAndInstalled() throws Exception {
        BackendServer.instance().setApkVersion(2, 2);
        BackendServer.instance().addMapPackage(3301, 5, 0, Devices.zip("3301/roads.dat", "paris"), null);
        BackendServer.instance().addDownload(BackendServer.APK_NAME, "new app".getBytes("UTF-8"));
        Activity home = StartApp.home();
        home.findViewById(com.synoria.trip.R.id.trip_map_download_view).performClick();
        NewMapDownloadActivity manager = (NewMapDownloadActivity) StartApp.next();
        ExpandableListView list = (ExpandableListView) manager.findViewById(com.synoria.trip.R.id.downloading_expand_listView);
        list.expandGroup(1);
        StartApp.idle();
        android.view.View row = Devices.withText(list, "France");
        while (row.getParent() != list) {
            row = (android.view.View) row.getParent();
        }
        row.performClick();
        StartApp.idle();
        ListView cities = (ListView) row.findViewById(com.synoria.trip.R.id.country_listview);
        cities.performItemClick(cities.getAdapter().getView(0, null, cities), 0, 0);
        StartApp.idle();
        // the city is refused until the app is updated
        Dialog ask = ShadowDialog.getLatestDialog();
        assertTrue(ask.isShowing());
        ((android.app.AlertDialog) ask).getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        StartApp.idle();
        final Activity update = StartApp.next();
        assertEquals(UpdateApkActivity.class, update.getClass());
        update.findViewById(com.synoria.trip.R.id.update_now).performClick();
        assertTrue(StartApp.await(new Callable<Boolean>() {
            public Boolean call() {
                devices.runStartedServices();
                return update.isFinishing();
            }
        }));
        Intent install = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertNotNull(install);
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertEquals("new app", new String(java.nio.file.Files.readAllBytes(new java.io.File(install.getData().getPath()).toPath()), "UTF-8"));
    }
}
