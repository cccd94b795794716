/*
 * Exercises the map manager (NewMapDownloadActivity) end to end under Robolectric. Tests tap the
 * world list, download rows and the downloaded and update tabs, while BackendServer holds the
 * version data and zip packages set up in packages(). Downloads only move forward as
 * Devices.runStartedServices hands the app's queued service starts to their services. Tests
 * therefore poll with StartApp.await, running services on each round, until CTopWnd reports the
 * package installed. Static download state is reset before each test, and any handler still
 * downloading is cancelled after it. Two shadow classes replace CTopWnd's package search and
 * position lookup for the tests that declare them.
 */
package com.synoria.download;

import android.app.Activity;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.location.Location;
import android.location.LocationManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ListView;

import com.common.beans.AppJumpInfoBean;
import com.google.gson.Gson;
import com.lidroid.xutils.http.HttpHandler;
import com.synoria.CTopWnd;
import com.synoria.StartApp;
import com.synoria.db.OperDb;
import com.synoria.map.MapPurchaseActivity;
import com.synoria.map.Utils;
import com.synoria.map.fragments.MapDownloadedFragment;
import com.synoria.services.LocationService;
import com.synoria.utils.SynoriaApplication;
import com.synoria.utils.Tools;
import com.synoria.worldlist.ChangeStorageActivity;
import com.synoria.worldlist.NewMapDownloadActivity;
import com.synoria.worldlist.download.DownloadUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.StorageVolumeBuilder;

import java.io.File;
import java.util.List;
import java.util.concurrent.Callable;

import backend.BackendServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Map downloads from the map manager against the backend replacement's version file and packages. */
@RunWith(RobolectricTestRunner.class)
public class MapDownloadTest {

    /**
     * One Devices per test instance keeps each service's controller across calls, so later runs
     * reuse the service already created instead of building a new one.
     */
    private final Devices devices = new Devices();

    /** Downloads still under way end with their test, so that none answers into the next one. */
    @After
    public void endDownloads() {
        // The map, voice and continent handlers are each cancelled when set, and null handlers are
        // skipped.
        for (HttpHandler<?> download : new HttpHandler<?>[] { SynoriaApplication.downloadHandler,
                SynoriaApplication.ttsHandler, SynoriaApplication.continentHandler }) {
            if (download != null) {
                download.cancel();
            }
        }
    }

    @Before
    public void packages() {
        Devices.freshMaps();
        BackendServer.instance().setApkVersion(0, 0); // the app is current unless a case says otherwise
        // The English voice pack is a zip holding English/voice.dat, which the voice tests later
        // expect under the TTS path.
        BackendServer.instance().addDownload("tts_English.zip", Devices.zip("English/voice.dat", "voice"));
        // The base package zip holds files under 1/ and 9/, and it must be installed before any
        // city package.
        BackendServer.instance().addMapPackage(-1, 3, 3, Devices.zip("1/base.dat", "base", "9/font.dat", "font"), null);
        // Paris (3301) is offered at version 5, and its zip's version file holds 5, which is the
        // value Tools.getMapVersion reports after install.
        BackendServer.instance().addMapPackage(3301, 5, 0, Devices.zip("3301/version", "5", "3301/roads.dat", "paris"), null);
        // the continent pack of the world list's cities, fetched on Wi-Fi once the map queue is empty
        BackendServer.instance().addDownload("100000001-1.zip", Devices.zip("100000001/names.dat", "continent"));
        // Every test starts on Wi-Fi; only the outdated-app case switches to mobile data.
        Devices.network(true);
    }

    /**
     * The manager is reached the way a user reaches it, through the home screen's map download
     * view, and the activity started next is cast to the manager.
     */
    static NewMapDownloadActivity openManager() throws Exception {
        Activity home = StartApp.home();
        home.findViewById(com.synoria.trip.R.id.trip_map_download_view).performClick();
        return (NewMapDownloadActivity) StartApp.next();
    }

    /** Taps a city in the world list: opens its continent and country (unless open), then taps its row. */
    static void tapCity(Activity manager, int continent, String country, int cityRow) {
        // Expanding the group and selecting it scrolls the continent's countries into view, and
        // idling lets the list lay out before its children are read.
        ExpandableListView list = (ExpandableListView) manager.findViewById(com.synoria.trip.R.id.downloading_expand_listView);
        list.expandGroup(continent);
        list.setSelectedGroup(continent);
        StartApp.idle();
        View row = null;
        // The scan has no upper bound: if no laid-out child shows the country, getChildAt returns
        // null and the test fails with a NullPointerException.
        for (int i = 0; row == null; i++) {
            View child = list.getChildAt(i);
            row = child.findViewById(com.synoria.trip.R.id.country_listview) != null && Devices.withText(child, country) != null ? child : null;
        }
        ListView cities = (ListView) row.findViewById(com.synoria.trip.R.id.country_listview);
        // A collapsed country is expanded with a tap, and its city list is looked up again once
        // the tap has been processed.
        if (!cities.isShown()) {
            row.performClick();
            StartApp.idle();
            cities = (ListView) row.findViewById(com.synoria.trip.R.id.country_listview);
        }
        // The clicked view comes fresh from the adapter, so the city row need not be laid out on
        // screen.
        cities.performItemClick(cities.getAdapter().getView(cityRow, null, cities), cityRow, cityRow);
        StartApp.idle();
    }

    /** The row of a queued download, found by its city id, as the download page shows it. */
    static View downloadRow(Activity manager, int cityId) {
        // Download rows carry their city id as view id, which is why findViewById(cityId) finds
        // the row; the voice row is found the same way with -4.
        return manager.findViewById(com.synoria.trip.R.id.downloading_expand_listView).findViewById(cityId);
    }

    static String rowState(Activity manager, int cityId) {
        // Returns "" while the manager shows no text at all; otherwise a missing row throws a
        // NullPointerException.
        return StartApp.texts(manager).isEmpty() ? "" : ((android.widget.TextView) downloadRow(manager, cityId)
                .findViewById(com.synoria.trip.R.id.downloading_state_text)).getText().toString();
    }

    static MapDownloadedFragment tab(FragmentActivity manager, int index) {
        // index counts MapDownloadedFragment instances in fragment manager order, starting at 1:
        // the tests use 1 for downloaded maps and 2 for updates. It returns null when there are
        // fewer.
        int n = 0;
        for (Fragment f : manager.getSupportFragmentManager().getFragments()) {
            if (f instanceof MapDownloadedFragment && ++n == index) {
                return (MapDownloadedFragment) f;
            }
        }
        return null;
    }

    /** The texts of each row a tab of downloaded maps lists. */
    static List<String> rows(Fragment tab) {
        // Each row is built with getView(i, null, list), so every adapter entry is read, including
        // those scrolled off screen.
        ListView list = (ListView) tab.getView().findViewById(com.synoria.trip.R.id.downloaded_list_view);
        List<String> out = new java.util.ArrayList<String>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            out.add(texts(row).toString());
        }
        return out;
    }

    static List<String> texts(View v) {
        List<String> out = new java.util.ArrayList<String>();
        collect(v, out);
        return out;
    }

    private static void collect(View v, List<String> out) {
        // Only visible TextViews with non-empty text are collected, and hidden groups are not
        // entered, so nothing inside a hidden parent is listed.
        if (v instanceof android.widget.TextView && v.getVisibility() == View.VISIBLE && ((android.widget.TextView) v).length() > 0) {
            out.add(((android.widget.TextView) v).getText().toString());
        }
        if (v instanceof android.view.ViewGroup && v.getVisibility() == View.VISIBLE) {
            for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
                collect(((android.view.ViewGroup) v).getChildAt(i), out);
            }
        }
    }

    /** Runs the services the app starts until the package is installed; false after ten seconds. */
    boolean downloadUntilInstalled(final int packageId) throws Exception {
        // Each poll first runs pending services, then requires the package to be installed and its
        // temporary unzip folder gone. For 3301 that folder is getUnZipTempPath() +
        // "3301temp/3301".
        return StartApp.await(new Callable<Boolean>() {
            public Boolean call() {
                devices.runStartedServices();
                return CTopWnd.IsPackageInstalled(packageId) && !new File(Utils.getUnZipTempPath() + packageId + "temp/" + packageId).exists();
            }
        });
    }

    @Test
    public void menuOpensTheManagerWithItsThreeTabs() throws Exception {
        NewMapDownloadActivity manager = openManager();
        List<String> texts = StartApp.texts(manager);
        // The three tab titles and two continent names must all be on screen; the list's text is
        // the failure message.
        assertTrue(texts.toString(), texts.containsAll(java.util.Arrays.asList("Not downloaded", "Downloaded", "To update", "Asia", "Europe")));
        // the title's right button, hidden and shown again by the pages
        manager.setRightBtnGone();
        assertEquals(View.GONE, manager.findViewById(com.synoria.trip.R.id.map_btn).getVisibility());
        manager.setRightBtnShow();
        assertEquals(View.VISIBLE, manager.findViewById(com.synoria.trip.R.id.map_btn).getVisibility());
    }

    @Test
    public void cityDownloadFetchesTheBasePackageFirstThenTheCity() throws Exception {
        NewMapDownloadActivity manager = openManager();
        tapCity(manager, 1, "France", 0);
        // the base package goes first, the city waits behind it, both recorded in the database
        assertEquals(manager.getString(com.common.utils.R.string.waiting), rowState(manager, 3301));
        // Two records exist at this point: the base package and Paris.
        assertEquals(2, OperDb.getInstance().getDownloadData().size());
        devices.runStartedServices();
        NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        // Notification 100 is posted once the download service runs, and it must be gone after the
        // installs.
        assertNotNull(shadowOf(nm).getNotification(100));

        // The base package is checked as id 0, and Paris is only awaited after it.
        assertTrue(downloadUntilInstalled(0));
        assertTrue(downloadUntilInstalled(3301));
        StartApp.idle();
        assertTrue(Tools.isBasePackageDownloaded());
        assertTrue(new File(Utils.getUnZipPath() + "3301/roads.dat").exists());
        // A finished download leaves no download record behind.
        assertNull(DownloadUtils.getDownloadDataById(3301));
        assertNull(shadowOf(nm).getNotification(100));
        // Paris shows on the downloaded tab but not on the update tab, since the server offers no
        // version newer than the one installed.
        assertTrue(rows(tab(manager, 1)).toString(), rows(tab(manager, 1)).toString().contains("Paris"));
        assertFalse(rows(tab(manager, 2)).toString().contains("Paris"));
    }

    @Test
    public void aRetriedCityWithoutTheBasePackageFetchesTheBaseFirst() throws Exception {
        openManager();
        // The retry is only triggered once apkVersionInfo is non-null, so the download runs with
        // the server's version data already loaded.
        assertTrue(StartApp.await(new Callable<Boolean>() {
            public Boolean call() {
                return SynoriaApplication.apkVersionInfo != null;
            }
        }));
        // the automatic retry of a city (AutoDownloadTask) on a phone without the base package
        com.synoria.map.logics.MapLogic.download(3301);
        assertTrue(downloadUntilInstalled(0));
        assertTrue(downloadUntilInstalled(3301));
        assertTrue(new File(Utils.getUnZipPath() + "3301/roads.dat").exists());
    }

    /** Downloads Paris (and the base package before it) from the world list. */
    NewMapDownloadActivity downloadParis() throws Exception {
        // Shared setup for the update, outdated-app and purchase tests: Paris ends installed at
        // version 5 and the manager is returned.
        NewMapDownloadActivity manager = openManager();
        tapCity(manager, 1, "France", 0);
        assertTrue(downloadUntilInstalled(0));
        assertTrue(downloadUntilInstalled(3301));
        StartApp.idle();
        return manager;
    }

    static Dialog latestDialog() {
        // The latest dialog must exist and be showing, so a tap that opened nothing fails here
        // instead of at a later lookup.
        Dialog d = ShadowDialog.getLatestDialog();
        assertTrue(d != null && d.isShowing());
        return d;
    }

    @Test
    public void queuedCityPausesResumesAndIsCancelled() throws Exception {
        NewMapDownloadActivity manager = openManager();
        tapCity(manager, 1, "France", 0);
        // queued behind the base package: a tap pauses it, a second tap puts it back in the queue
        downloadRow(manager, 3301).performClick();
        assertEquals(manager.getString(com.common.utils.R.string.paused), rowState(manager, 3301));
        downloadRow(manager, 3301).performClick();
        assertEquals(manager.getString(com.common.utils.R.string.waiting), rowState(manager, 3301));
        // long press, delete: the row and its record go, the city is offered again
        downloadRow(manager, 3301).performLongClick();
        latestDialog().findViewById(com.synoria.trip.R.id.delete_view).performClick();
        StartApp.idle();
        assertNull(downloadRow(manager, 3301));
        assertNull(DownloadUtils.getDownloadDataById(3301));
        // After the delete, the city is offered again in the world list.
        assertTrue(DownloadUtils.isCityIsExist(3301));
        // the base package still comes down, and nothing after it
        assertTrue(downloadUntilInstalled(0));
        assertFalse(CTopWnd.IsPackageInstalled(3301));
        // A waiting list that was never created counts the same as an empty one.
        assertTrue(SynoriaApplication.waittingList == null || SynoriaApplication.waittingList.isEmpty());
    }

    @Test
    public void failedDownloadIsRetriedAutomatically() throws Exception {
        // Lyon is offered in the version file, but its package is not on the server yet
        BackendServer.instance().addMapPackage(3302, 2, 0, null, null);
        NewMapDownloadActivity manager = openManager();
        tapCity(manager, 1, "France", 1);
        assertTrue(downloadUntilInstalled(0));
        assertTrue(StartApp.await(new Callable<Boolean>() {
            public Boolean call() {
                devices.runStartedServices();
                return SynoriaApplication.downloadFailedList != null && SynoriaApplication.downloadFailedList.size() == 1;
            }
        }));
        // Exactly one failed task is expected, Lyon, and its record stays behind so the retry can
        // find it.
        assertEquals(3302, SynoriaApplication.downloadFailedList.get(0).getTaskId());
        assertFalse(CTopWnd.IsPackageInstalled(3302));
        assertNotNull(DownloadUtils.getDownloadDataById(3302));
        // the server gets the package; the retry ten seconds later fetches it
        BackendServer.instance().addMapPackage(3302, 2, 0, Devices.zip("3302/roads.dat", "lyon"), null);
        // The retry is timed in real time, so the test sleeps past its ten seconds with half a
        // second of margin.
        Thread.sleep(10500);
        assertTrue(downloadUntilInstalled(3302));
        assertTrue(new File(Utils.getUnZipPath() + "3302/roads.dat").exists());
    }

    @Test
    public void newerVersionIsOfferedAsAnUpdateThenTheMapIsDeleted() throws Exception {
        // the manager of this first run is closed before the next start
        androidx.test.platform.app.InstrumentationRegistry.getInstrumentation().callActivityOnDestroy(downloadParis());
        // The version file from the zip makes the installed version 5.
        assertEquals(5, Tools.getMapVersion(3301));
        // the server offers version 6; the next start reads it and the update tab lists Paris
        BackendServer.instance().addMapPackage(3301, 6, 0, Devices.zip("3301/version", "6", "3301/roads.dat", "paris 6"), null);
        NewMapDownloadActivity manager = openManager();
        ListView updates = (ListView) tab(manager, 2).getView().findViewById(com.synoria.trip.R.id.downloaded_list_view);
        // The last row whose text contains Paris wins, and the index stays -1 if no row does.
        int paris = -1;
        for (int i = 0; i < rows(tab(manager, 2)).size(); i++) {
            paris = rows(tab(manager, 2)).get(i).contains("Paris") ? i : paris;
        }
        assertTrue(rows(tab(manager, 2)).toString(), paris >= 0);
        // The update button is tapped on a row freshly built from the adapter, not on a laid-out
        // child.
        updates.getAdapter().getView(paris, null, updates).findViewById(com.synoria.trip.R.id.update_map_btn).performClick();
        StartApp.idle();
        assertTrue(StartApp.await(new Callable<Boolean>() {
            public Boolean call() {
                devices.runStartedServices();
                // The update counts as done once the installed version file reads 6, and the file
                // contents are then checked for the new data.
                return Tools.getMapVersion(3301) == 6;
            }
        }));
        assertEquals("paris 6", new String(java.nio.file.Files.readAllBytes(new File(Utils.getUnZipPath() + "3301/roads.dat").toPath()), "UTF-8"));

        // delete from the downloaded tab: long press, delete, confirm
        ListView downloaded = (ListView) tab(manager, 1).getView().findViewById(com.synoria.trip.R.id.downloaded_list_view);
        // The downloaded tab is refreshed before its listener is called with position 0, which is
        // expected to be Paris as the only downloaded map.
        tab(manager, 1).flushListView();
        downloaded.getOnItemLongClickListener().onItemLongClick(downloaded, downloaded.getAdapter().getView(0, null, downloaded), 0, 0);
        latestDialog().findViewById(com.synoria.trip.R.id.delete_view).performClick();
        // Deleting takes two dialogs: the long-press menu's delete, then the confirmation's ok.
        latestDialog().findViewById(com.synoria.trip.R.id.ok).performClick();
        final MapDownloadedFragment downloadedTab = tab(manager, 1);
        assertTrue(rows(downloadedTab).toString(), StartApp.await(new Callable<Boolean>() {
            public Boolean call() {
                return !CTopWnd.IsPackageInstalled(3301) && !rows(downloadedTab).toString().contains("Paris");
            }
        }));
        // Deleting removes the whole unzipped folder of the package, not just its files.
        assertFalse(new File(Utils.getUnZipPath() + "3301").exists());
    }

    /** Opens the voice group of the world list and taps the English voice. */
    static void tapEnglishVoice(Activity manager) {
        ExpandableListView list = (ExpandableListView) manager.findViewById(com.synoria.trip.R.id.downloading_expand_listView);
        // Group 4 of the world list holds the voices.
        list.expandGroup(4);
        list.setSelectedGroup(4);
        StartApp.idle();
        View row = Devices.withText(list, manager.getString(com.common.utils.R.string.sEnglishNavigationTTS));
        // The text view is climbed up to the list's direct child, so the click lands on the whole
        // voice row.
        while (row.getParent() != list) {
            row = (View) row.getParent();
        }
        row.performClick();
        StartApp.idle();
    }

    @Test
    public void voicePackDownloadsAndUnzipsIntoTheVoiceFolder() throws Exception {
        NewMapDownloadActivity manager = openManager();
        devices.runStartedServices(); // the services the app started on its launch
        tapEnglishVoice(manager);
        devices.runStartedServices();
        NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        // Notification 99 is posted while the voice downloads and must be gone once it is
        // unpacked.
        assertNotNull(shadowOf(nm).getNotification(99));
        assertTrue(StartApp.await(new Callable<Boolean>() {
            public Boolean call() {
                devices.runStartedServices();
                return Tools.isTTSAvailable("English");
            }
        }));
        assertTrue(new File(Tools.getTTSPath(manager) + "English/voice.dat").exists());
        assertNull(shadowOf(nm).getNotification(99));
    }

    @Test
    public void aVoicePackThatIsNoZipShowsTheUnpackErrorAndIsDeleted() throws Exception {
        // The voice archive is replaced with bytes that are not a zip, before the manager opens.
        BackendServer.instance().addDownload("tts_English.zip", "not a zip".getBytes("UTF-8"));
        final NewMapDownloadActivity manager = openManager();
        devices.runStartedServices();
        tapEnglishVoice(manager);
        final ListView list = (ListView) manager.findViewById(com.synoria.trip.R.id.downloading_expand_listView);
        final String unpackError = manager.getString(com.common.utils.R.string.decompress_error);
        // The wait's outcome is not asserted here; the state check after it fails if the error
        // never showed.
        StartApp.await(new Callable<Boolean>() {
            public Boolean call() {
                devices.runStartedServices();
                list.setSelection(0); // back at the top, where the download rows are
                // The voice row is found by id -4 and must show the unpack error text.
                return downloadRow(manager, -4) != null && unpackError.equals(rowState(manager, -4));
            }
        });
        // the archive is gone, so a tap fetches it again; no voice was installed; the row tells
        assertFalse(new File(Utils.getZipPath() + "tts_English.zip").exists());
        assertFalse(Tools.isTTSAvailable("English"));
        assertEquals(unpackError, rowState(manager, -4));
    }

    @Test
    public void onMobileDataAnOutdatedAppAsksForTheAppUpdateAndDownloadsNothing() throws Exception {
        // A first run installs Paris at version 5, and its manager is destroyed before the next
        // start.
        androidx.test.platform.app.InstrumentationRegistry.getInstrumentation().callActivityOnDestroy(downloadParis());
        // the server offers Paris 6 and an app newer than this one; the phone is on mobile data
        BackendServer.instance().addMapPackage(3301, 6, 0, Devices.zip("3301/version", "6", "3301/roads.dat", "paris 6"), null);
        // The server's app version is one above this build's, so the app counts as outdated.
        BackendServer.instance().setApkVersion(Tools.getVersionCode() + 1, 0);
        Devices.network(false);
        NewMapDownloadActivity manager = openManager();
        // The manager has read the new version data once Tools.isNewVersion() turns false.
        assertTrue(StartApp.await(new Callable<Boolean>() {
            public Boolean call() {
                return !Tools.isNewVersion();
            }
        }));
        String updateApp = manager.getString(com.common.utils.R.string.sUpdateMapAndApkTip);
        // update from the row's button, then download from its long press: each time the app update is asked for
        tab(manager, 1).flushListView();
        ListView downloaded = (ListView) tab(manager, 1).getView().findViewById(com.synoria.trip.R.id.downloaded_list_view);
        int paris = 0;
        // Walks forward from row 0 to the first row containing Paris, and throws if there is none.
        while (!rows(tab(manager, 1)).get(paris).contains("Paris")) {
            paris++;
        }
        downloaded.getAdapter().getView(paris, null, downloaded).findViewById(com.synoria.trip.R.id.update_map_btn).performClick();
        // Every text of the dialog's window is collected, and the app-update prompt must be among
        // them.
        List<String> asked = texts(latestDialog().getWindow().getDecorView());
        assertTrue(asked.toString(), asked.contains(updateApp));
        latestDialog().dismiss();
        downloaded.getOnItemLongClickListener().onItemLongClick(downloaded, downloaded.getAdapter().getView(paris, null, downloaded), paris, paris);
        // The download entry of the long-press dialog must also lead to the app-update prompt
        // instead of a download.
        latestDialog().findViewById(com.synoria.trip.R.id.nav_view).performClick();
        asked = texts(latestDialog().getWindow().getDecorView());
        assertTrue(asked.toString(), asked.contains(updateApp));
        // nothing is queued or recorded for Paris
        devices.runStartedServices();
        StartApp.idle();
        assertFalse(DownloadUtils.isDownloadQueueExist(3301));
        assertNull(DownloadUtils.getDownloadDataById(3301));
    }

    @Test
    public void packageSearchShowsWhatTheEngineFinds() throws Exception {
        NewMapDownloadActivity manager = openManager();
        ((EditText) manager.findViewById(com.synoria.trip.R.id.search_edit)).setText("Paris");
        // The callable never succeeds, so await runs to its full timeout, leaving the search that
        // much time to answer.
        StartApp.await(new Callable<Boolean>() {
            public Boolean call() {
                return false;
            }
        });
        // the engine stand-in reads no map data, so the search finds no package
        assertEquals(View.VISIBLE, manager.findViewById(com.synoria.trip.R.id.search_result_layout).getVisibility());
        assertEquals(View.GONE, manager.findViewById(com.synoria.trip.R.id.progress_img).getVisibility());
        assertEquals(0, ((ListView) manager.findViewById(com.synoria.trip.R.id.search_result_listview)).getAdapter().getCount());
        ((EditText) manager.findViewById(com.synoria.trip.R.id.search_edit)).setText("");
        assertEquals(View.VISIBLE, manager.findViewById(com.synoria.trip.R.id.city_layout).getVisibility());
    }

    /** The engine finds Paris for every word; for a word of more than three letters it takes a second. */
    @Implements(CTopWnd.class)
    public static class FindsParis {
        @Implementation
        protected static com.synoria.bean.MapPackageInfoBean[] SearchPackageByKeyword(String keyword) {
            // Searches of three letters or fewer answer at once, while longer ones sleep a second.
            // "Pari" therefore answers late, leaving time to tap the row found for "Par".
            if (keyword.length() > 3) {
                try {
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    // An interrupt during the sleep sets the thread's flag again instead of being
                    // lost, and the search still returns Paris.
                    Thread.currentThread().interrupt();
                }
            }
            com.synoria.bean.MapPackageInfoBean paris = new com.synoria.bean.MapPackageInfoBean();
            paris.m_nPackageId = 3301;
            paris.m_packageName = "Paris";
            return new com.synoria.bean.MapPackageInfoBean[] {paris};
        }
    }

    @Test
    @Config(shadows = FindsParis.class)
    public void typingOnAfterAFoundPackageKeepsTheResultListWorking() throws Exception {
        NewMapDownloadActivity manager = openManager();
        EditText search = (EditText) manager.findViewById(com.synoria.trip.R.id.search_edit);
        final ListView results = (ListView) manager.findViewById(com.synoria.trip.R.id.search_result_listview);
        search.setText("Par");
        assertTrue(StartApp.await(new Callable<Boolean>() {
            public Boolean call() {
                return results.getAdapter().getCount() == 1;
            }
        }));
        // one more letter, and a tap on the row still shown before the engine answers
        search.setText("Pari");
        View row = results.getChildAt(0);
        // The touch lands at the centre of the first row; a row at top 0 with height 100 is
        // touched at y 50.
        float x = row.getWidth() / 2f, y = row.getTop() + row.getHeight() / 2f;
        results.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_DOWN, x, y, 0));
        results.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 10, android.view.MotionEvent.ACTION_UP, x, y, 0));
        // After the late answer, the list must still hold one row showing Paris.
        assertTrue(StartApp.await(new Callable<Boolean>() {
            public Boolean call() {
                return results.getAdapter().getCount() == 1 && Devices.withText(results, "Paris") != null;
            }
        }));
    }

    /** The engine's map data puts every position in Paris. */
    @Implements(CTopWnd.class)
    public static class InParis {
        @Implementation
        protected static int GetPackageIdByPt(float x, float y) {
            // Every point maps to package 3301, so whatever fix arrives lies inside Paris.
            return 3301;
        }
    }

    @Test
    @Config(shadows = InParis.class)
    public void onWifiTheMapUnderTheFirstFixComesDownByItself() throws Exception {
        // isPositionSuccess is false, so the simulated fix is the first one the app sees.
        SynoriaApplication.isPositionSuccess = false;
        openManager();
        // Only create() is run on the location service, and its controller is not kept.
        Robolectric.buildService(LocationService.class).create();
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(48.8566);
        fix.setLongitude(2.3522);
        fix.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
        // Nothing was tapped; Wi-Fi from the setup is on, and Paris must install from the fix
        // alone.
        assertTrue(downloadUntilInstalled(3301));
    }

    @Test
    public void buyGoesToTheMapAppsPurchaseAndUnlocksNothing() throws Exception {
        // the sibling map app, where maps are bought, is installed
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage("com.synoria.worldlist");
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = "com.synoria.worldlist";
        info.activityInfo.name = "com.synoria.worldlist.Start";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(launch, info);
        NewMapDownloadActivity manager = downloadParis();
        // The expiry days are read before the purchase attempts so they can be compared after the
        // failed payment.
        int days = CTopWnd.GetExpireDays();
        tab(manager, 1).flushListView();
        ListView downloaded = (ListView) tab(manager, 1).getView().findViewById(com.synoria.trip.R.id.downloaded_list_view);
        List<String> rows = rows(tab(manager, 1));
        int paris = 0;
        while (!rows.get(paris).contains("Paris")) {
            paris++;
        }
        View buy = downloaded.getAdapter().getView(paris, null, downloaded).findViewById(com.synoria.trip.R.id.buy_map_btn);
        assertEquals(View.VISIBLE, buy.getVisibility());
        buy.performClick();
        Intent purchase = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("com.synoria.worldlist", purchase.getComponent().getPackageName());
        AppJumpInfoBean jump = new Gson().fromJson(purchase.getStringExtra("jumpInfo"), AppJumpInfoBean.class);
        assertEquals("click_map_purchase_jump", jump.getAction());
        // The jump intent carries JSON for AppJumpInfoBean with the purchase action and city id
        // 33.
        assertEquals(33, jump.getCityId());
        // the same from the long press on the map's row
        downloaded.getOnItemLongClickListener().onItemLongClick(downloaded, downloaded.getAdapter().getView(paris, null, downloaded), paris, paris);
        latestDialog().findViewById(com.synoria.trip.R.id.buy_view).performClick();
        purchase = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(33, new Gson().fromJson(purchase.getStringExtra("jumpInfo"), AppJumpInfoBean.class).getCityId());
        // this app's purchase screen for the country, with the extras its download page sends: the store answers unpaid
        Activity screen = Robolectric.buildActivity(MapPurchaseActivity.class, new Intent(manager, MapPurchaseActivity.class)
                .putExtra("countryId", 33).putExtra("countryName", "France")).setup().get();
        Devices.withText(screen.getWindow().getDecorView(), screen.getString(com.common.utils.R.string.sBuyNow)).performClick();
        StartApp.idle();
        // The failed payment shows sPaymentFail as a toast, leaves the expiry days unchanged and
        // shows them as the label plus a space plus the number.
        assertEquals(screen.getString(com.common.utils.R.string.sPaymentFail), ShadowToast.getTextOfLatestToast());
        assertEquals(days, CTopWnd.GetExpireDays());
        assertTrue(StartApp.texts(screen).toString(), StartApp.texts(screen).contains(screen.getString(com.common.utils.R.string.sExpireDateNoColon) + " " + days));
    }

    @Test
    public void queuedCitiesComeDownInTheOrderTappedThenTheContinentPack() throws Exception {
        // Lyon is served with a real zip this time, so both cities can install.
        BackendServer.instance().addMapPackage(3302, 2, 0, Devices.zip("3302/roads.dat", "lyon"), null);
        NewMapDownloadActivity manager = openManager();
        tapCity(manager, 1, "France", 0);
        // Paris, queued, has left the country's list: Lyon is now its first row
        tapCity(manager, 1, "France", 0);
        // Tapping row 0 twice queues Paris and then Lyon, and the waiting list keeps that order.
        assertEquals(3301, SynoriaApplication.waittingList.get(0).getCityId());
        assertEquals(3302, SynoriaApplication.waittingList.get(1).getCityId());
        assertTrue(downloadUntilInstalled(3301));
        assertTrue(downloadUntilInstalled(3302));
        // the queue is empty and the phone on Wi-Fi: the continent pack comes down, unzipped beside the maps
        assertTrue(StartApp.await(new Callable<Boolean>() {
            public Boolean call() {
                devices.runStartedServices();
                // The continent package 100000001 must be installed and its download flag cleared.
                return CTopWnd.IsPackageInstalled(100000001) && !SynoriaApplication.isContinentDownloading;
            }
        }));
        assertTrue(new File(Utils.getUnZipPath() + "100000001/names.dat").exists());
        // Its zip is removed after unpacking, and the continent list is left empty.
        assertFalse(new File(Utils.getZipPath() + "100000001-1.zip").exists());
        assertTrue(SynoriaApplication.continentList.isEmpty());
    }

    @Test
    public void mapDataMovesToTheSdCardAndTheAppRestartsOnIt() throws Exception {
        // an SD card with room is in the phone
        File sd = new File(RuntimeEnvironment.getApplication().getCacheDir().getParentFile(), "sdcard");
        sd.mkdirs();
        org.robolectric.shadows.ShadowStatFs.registerStats(sd, 1000, 800, 800);
        shadowOf((android.os.storage.StorageManager) RuntimeEnvironment.getApplication().getSystemService(Context.STORAGE_SERVICE))
                .addStorageVolume(new StorageVolumeBuilder("sdcard", sd, "SD card", android.os.Process.myUserHandle(),
                        android.os.Environment.MEDIA_MOUNTED).setIsRemovable(true).build());
        // the app has been used before: a later start finds its data on the internal storage and keeps that choice
        StartApp.home();
        Activity home = StartApp.home();
        File roads = new File(Utils.getUnZipPath() + "3301/roads.dat");
        roads.getParentFile().mkdirs();
        // A Paris map file is placed in the internal unzip path, so the move has data to copy.
        java.nio.file.Files.write(roads.toPath(), "paris".getBytes("UTF-8"));
        home.findViewById(com.synoria.trip.R.id.trip_set_view).performClick();
        StartApp.next().findViewById(com.synoria.trip.R.id.set_storage).performClick();
        Activity storage = StartApp.next();
        assertEquals(ChangeStorageActivity.class, storage.getClass());
        storage.findViewById(com.synoria.trip.R.id.sd_storage_layout).performClick();
        // After confirming, the dialog that shows next is the progress dialog, and the move is
        // awaited until its text ends with 100%.
        latestDialog().findViewById(com.synoria.trip.R.id.confirm).performClick();
        final Dialog progress = latestDialog();
        assertTrue(StartApp.await(new Callable<Boolean>() {
            public Boolean call() {
                return ((android.widget.TextView) progress.findViewById(com.synoria.trip.R.id.progress_text)).getText().toString().endsWith("100%");
            }
        }));
        // Data is expected under the SD card's /Android/data/<package>/0/, where Paris sits in
        // 3301/roads.dat.
        String app = "/Android/data/" + storage.getPackageName() + "/";
        assertEquals("paris", new String(java.nio.file.Files.readAllBytes(new File(sd, app + "0/3301/roads.dat").toPath()), "UTF-8"));
        // The internal copy is gone once the move finishes.
        assertFalse(roads.exists());
        // restart: the app finds its data on the SD card
        progress.findViewById(com.synoria.trip.R.id.restart_map).performClick();
        Intent restart = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(com.synoria.map.Synoria.class.getName(), restart.getComponent().getClassName());
        // The restart intent launches the map activity again, which loads the storage setting
        // anew.
        StartApp.launch(restart);
        // Storage position 1 is stored as the chosen one after the restart.
        assertEquals(1, com.synoria.utils.SettingUtil.getInstance().getSelectPos());
        // Canonical paths are compared, so the unzip path must resolve to the file on the SD card.
        assertEquals(new File(sd, app + "0/3301/roads.dat").getCanonicalPath(), new File(Utils.getUnZipPath() + "3301/roads.dat").getCanonicalPath());
    }
}
