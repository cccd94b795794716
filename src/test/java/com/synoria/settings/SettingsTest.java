/*
 * Drives the settings, update, first-run, partner-terms, WeChat-answer and chat-translation flows
 * under Robolectric by clicking real views, then checks what SettingUtil saved, which activity
 * started next and which dialog or toast appeared. Every test starts from fresh(), which resets
 * the maps, the network, the app version the backend replacement offers and the guide flag.
 * Screens are reached through StartApp: home() opens the main screen, next() hands back the
 * activity just started, idle() runs queued work, and conditions that settle later are wrapped in
 * StartApp.await and its result asserted. The static helpers tapRow, settings, weChatAnswer and
 * records are steps that several tests share.
 */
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
import com.synoria.worldlist.GuideActivity;
import com.synoria.worldlist.NewMapDownloadActivity;
import com.synoria.map.WelcomePageActivity;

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
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Settings, language and currency, about and the app update (against the backend replacement's version file), the
 * first-run guide and the developer server choice, the partner terms, a chat message's translation, and WeChat's
 * answers to a share, a login and a payment (the WeChat app is never there).
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    /**
     * A single instance, used only to run the services the app has started, such as the update
     * download; the static helpers of Devices are called on the class itself.
     */
    private final Devices devices = new Devices();

    @Before
    public void fresh() {
        // Static state set by one test would otherwise carry over into the next, so maps and
        // network are reset before each test.
        Devices.freshMaps();
        Devices.network(true);
        // Version (0, 0) means the server offers no newer app, so the update tests raise it to (2,
        // 2) themselves when they need an offer.
        BackendServer.instance().setApkVersion(0, 0);
        // Clearing the flag lets the first-run tests take the guide path from launch.
        com.synoria.utils.SynoriaApplication.bShowedGuide = false;
    }

    /** Taps a row of the language or currency list. */
    static void tapRow(Activity screen, int pos) {
        // The row is built from the adapter instead of taken from the list's children, so it does
        // not need to be laid out on screen first.
        ListView list = (ListView) screen.findViewById(com.synoria.trip.R.id.listView);
        // The click goes to the row's item_layout, the view both the language and currency screens
        // click on.
        list.getAdapter().getView(pos, null, list).findViewById(com.synoria.trip.R.id.item_layout).performClick();
        // Lets the work the click queued run before the caller checks the saved setting.
        StartApp.idle();
    }

    /** The settings screen, from the home screen's menu. */
    static Activity settings() throws Exception {
        StartApp.home().findViewById(com.synoria.trip.R.id.trip_set_view).performClick();
        Activity settings = StartApp.next();
        // Fails right here if the menu entry opens any other screen, so every test that uses this
        // helper starts from a known place.
        assertEquals(NewSetActivity.class, settings.getClass());
        return settings;
    }

    @Test
    public void languageChangeIsAppliedAndTheHomeScreenComesBackInIt() throws Exception {
        Activity home = StartApp.home();
        home.findViewById(com.synoria.trip.R.id.trip_language_view).performClick();
        Activity languages = StartApp.next();
        assertEquals(LanguageActivity.class, languages.getClass());
        // Row 2 is picked; the stored index, the language file and the application's locale must
        // all agree, and the locale check ties index 2 to the code fr.
        tapRow(languages, 2);
        assertEquals(2, SettingUtil.getInstance().getLanguage());
        assertEquals(2, Tools.readLanguageFile());
        assertEquals("fr", RuntimeEnvironment.getApplication().getResources().getConfiguration().locale.getLanguage());
        // back on home, the screen is made again, with its menu open
        languages.finish();
        // Resuming home by hand stands in for returning to it; home must then start a new
        // TripMainActivity with showMenu set and finish itself, so it is rebuilt in the new
        // language.
        androidx.test.platform.app.InstrumentationRegistry.getInstrumentation().callActivityOnResume(home);
        Intent again = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(TripMainActivity.class.getName(), again.getComponent().getClassName());
        assertTrue(again.getBooleanExtra("showMenu", false));
        assertTrue(home.isFinishing());
    }

    @Test
    public void currencyChoiceIsSaved() throws Exception {
        settings().findViewById(com.synoria.trip.R.id.set_currency).performClick();
        Activity currencies = StartApp.next();
        // The screen opened from set_currency must carry isCurrency true; tapRow works on it
        // because it uses the same list and row ids as the language screen.
        assertTrue(currencies.getIntent().getBooleanExtra("isCurrency", false));
        tapRow(currencies, 2);
        // Picking row 2 must store currency index 2.
        assertEquals(2, SettingUtil.getInstance().getCurrency());
    }

    @Test
    public void settingsSwitchesAreSavedAndRestored() throws Exception {
        Activity settings = settings();
        android.widget.CheckBox wifiAuto = (android.widget.CheckBox) settings.findViewById(com.synoria.trip.R.id.set_wifi_auto);
        // The state is read before the click so the test holds whatever the stored default is.
        boolean before = wifiAuto.isChecked();
        wifiAuto.performClick();
        // The saved value must flip along with the checkbox.
        assertEquals(!before, SettingUtil.getInstance().isWifiAutoState());
        // The welcome flag is cleared first so that restore's effect on it can be seen.
        SettingUtil.getInstance().setIsShowWelcomePage(false);
        settings.findViewById(com.synoria.trip.R.id.set_restore).performClick();
        // Restore must reset SettingUtil and also redraw the checkbox to match the stored value.
        assertEquals(SettingUtil.getInstance().isWifiAutoState(), wifiAuto.isChecked());
        assertTrue("the welcome pages come again", SettingUtil.getInstance().getIsShowWelcomePage());
        settings.findViewById(com.synoria.trip.R.id.set_help).performClick();
        Dialog help = ShadowDialog.getLatestDialog();
        assertTrue(help instanceof com.synoria.views.UseHelpDialog && help.isShowing());
        // Opening help also records that the help page was opened.
        assertTrue(SettingUtil.getInstance().isOpenHelpPage());
        android.widget.ViewFlipper pages = (android.widget.ViewFlipper) help.findViewById(com.synoria.trip.R.id.view_flipper);
        // help_down moves the flipper from page 0 to page 1, help_up moves it back to 0, and
        // help_click closes the dialog.
        help.findViewById(com.synoria.trip.R.id.help_down).performClick();
        assertEquals(1, pages.getDisplayedChild());
        help.findViewById(com.synoria.trip.R.id.help_up).performClick();
        assertEquals(0, pages.getDisplayedChild());
        help.findViewById(com.synoria.trip.R.id.help_click).performClick();
        assertFalse(help.isShowing());
    }

    @Test
    public void checkForUpdateTellsTheNewestOrOffersTheUpdate() throws Exception {
        settings().findViewById(com.synoria.trip.R.id.set_about).performClick();
        final Activity about = StartApp.next();
        assertEquals(AboutActivity.class, about.getClass());
        about.findViewById(com.synoria.trip.R.id.check_update).performClick();
        StartApp.idle();
        // With the server at version (0, 0), the check must answer with the newest-version toast.
        assertEquals(about.getString(com.common.utils.R.string.sNewestVersion), ShadowToast.getTextOfLatestToast());
        // the server now offers a newer version: the next check (after a new read of the version file) offers it
        BackendServer.instance().setApkVersion(2, 2);
        // The cached version info is cleared; otherwise the second check would reuse the first
        // answer and never see (2, 2).
        com.synoria.utils.SynoriaApplication.apkVersionInfo = null;
        about.findViewById(com.synoria.trip.R.id.check_update).performClick();
        // The offer comes through the network path, so the dialog is polled until it shows instead
        // of being asserted once.
        assertTrue(StartApp.await(new Callable<Boolean>() {
            public Boolean call() {
                return ShadowDialog.getLatestDialog() instanceof CustomUpdateApkDialog && ShadowDialog.getLatestDialog().isShowing();
            }
        }));
    }

    @Test
    public void mapsNeedingANewerAppLeadToTheUpdateWhichIsDownloadedAndInstalled() throws Exception {
        // The server offers app version (2, 2), holds a France map package zipped from a single
        // file, and serves the bytes "new app" as the app package.
        BackendServer.instance().setApkVersion(2, 2);
        BackendServer.instance().addMapPackage(3301, 5, 0, Devices.zip("3301/roads.dat", "paris"), null);
        BackendServer.instance().addDownload(BackendServer.APK_NAME, "new app".getBytes("UTF-8"));
        Activity home = StartApp.home();
        home.findViewById(com.synoria.trip.R.id.trip_map_download_view).performClick();
        NewMapDownloadActivity manager = (NewMapDownloadActivity) StartApp.next();
        ExpandableListView list = (ExpandableListView) manager.findViewById(com.synoria.trip.R.id.downloading_expand_listView);
        // Group 1 is expanded to reach the country rows; the row showing France is found by its
        // text.
        list.expandGroup(1);
        StartApp.idle();
        android.view.View row = Devices.withText(list, "France");
        // Climbs from the text view to the list's direct child, so the click lands on the whole
        // row.
        while (row.getParent() != list) {
            row = (android.view.View) row.getParent();
        }
        row.performClick();
        StartApp.idle();
        ListView cities = (ListView) row.findViewById(com.synoria.trip.R.id.country_listview);
        // The first city is tapped; because the server offers a newer app, the app asks for an
        // update instead of downloading the city.
        cities.performItemClick(cities.getAdapter().getView(0, null, cities), 0, 0);
        StartApp.idle();
        // the city is refused until the app is updated
        Dialog ask = ShadowDialog.getLatestDialog();
        assertTrue(ask.isShowing());
        ((android.app.AlertDialog) ask).getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        StartApp.idle();
        final Activity update = StartApp.next();
        assertEquals(UpdateApkActivity.class, update.getClass());
        // Runs the services started so far, both before and after update_now, so the download
        // service actually executes in the test.
        devices.runStartedServices();
        update.findViewById(com.synoria.trip.R.id.update_now).performClick();
        // the download shows its notification, which goes once the package is in
        devices.runStartedServices();
        android.app.NotificationManager nm = (android.app.NotificationManager) RuntimeEnvironment.getApplication().getSystemService(android.content.Context.NOTIFICATION_SERVICE);
        // The notification with id 101 must be up while the download runs.
        assertNotNull(shadowOf(nm).getNotification(101));
        // Each poll runs any pending services again, letting the download go forward, until the
        // update screen finishes.
        assertTrue(StartApp.await(new Callable<Boolean>() {
            public Boolean call() {
                devices.runStartedServices();
                return update.isFinishing();
            }
        }));
        // Once done the notification is gone and an installer intent has been started.
        assertNull(shadowOf(nm).getNotification(101));
        Intent install = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertNotNull(install);
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        // The file the install intent points at must hold exactly the bytes the server served,
        // which shows the package was written whole.
        assertEquals("new app", new String(java.nio.file.Files.readAllBytes(new java.io.File(install.getData().getPath()).toPath()), "UTF-8"));
    }

    @Test
    public void backOnAForcedUpdateAsksInsteadOfClosingIt() throws Exception {
        // Built directly with isForceUpdate true, skipping the menu path.
        Activity update = Robolectric.buildActivity(UpdateApkActivity.class, new Intent(RuntimeEnvironment.getApplication(),
                UpdateApkActivity.class).putExtra("isForceUpdate", true)).setup().get();
        // Back is sent as a down and an up event, the way a real key press arrives.
        update.dispatchKeyEvent(new android.view.KeyEvent(android.view.KeyEvent.ACTION_DOWN, android.view.KeyEvent.KEYCODE_BACK));
        update.dispatchKeyEvent(new android.view.KeyEvent(android.view.KeyEvent.ACTION_UP, android.view.KeyEvent.KEYCODE_BACK));
        StartApp.idle();
        // A forced update answers back with a dialog and the screen stays open.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertFalse(update.isFinishing());
    }

    @Test
    public void firstRunGuideOpensTheWelcomePagesOverHomeOnce() throws Exception {
        android.app.Application app = RuntimeEnvironment.getApplication();
        // Launching the entry activity with the guide flag cleared lands on GuideActivity.
        Activity guide = StartApp.launch(new Intent(Intent.ACTION_MAIN).setClassName(app, com.synoria.map.Synoria.class.getName()));
        assertEquals(GuideActivity.class, guide.getClass());
        guide.findViewById(com.synoria.trip.R.id.guide_start).performClick();
        // guide_start leads to the splash screen and then to the welcome pages.
        assertEquals(com.synoria.map.SplashActivity.class, StartApp.next().getClass());
        Activity welcome = StartApp.next();
        assertEquals(WelcomePageActivity.class, welcome.getClass());
        // Home is started underneath the welcome pages, so closing them leaves the user on home.
        assertEquals(TripMainActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        assertTrue(StartApp.texts(welcome).contains(welcome.getString(com.common.utils.R.string.sMap)));
        welcome.findViewById(com.synoria.trip.R.id.welcome_start).performClick();
        assertTrue(welcome.isFinishing());
        // Tapping welcome_start stores that the pages were shown, which is the flag the second
        // start depends on.
        assertFalse(SettingUtil.getInstance().getIsShowWelcomePage());
        // the next start goes straight home
        guide = Robolectric.buildActivity(GuideActivity.class).setup().get();
        StartApp.next();
        // On the second start only home is started; the null that follows proves nothing else was
        // queued, so no welcome page.
        assertEquals(TripMainActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        assertEquals(null, shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void developerFlagFileLetsTheServerBeChosenBeforeTheStart() throws Exception {
        android.app.Application app = RuntimeEnvironment.getApplication();
        Activity guide = StartApp.launch(new Intent(Intent.ACTION_MAIN).setClassName(app, com.synoria.map.Synoria.class.getName()));
        String dir = com.synoria.map.Utils.getPersonalPath();
        new java.io.File(dir).mkdirs();
        // The empty flag file in the personal path makes guide_start ask for a server before
        // anything starts.
        java.nio.file.Files.write(new java.io.File(dir, "GPS-Parameter.flag").toPath(), new byte[0]);
        // The CompanyWifi file's text is expected to be copied to GPS-parameter.ini once an
        // in-house server is chosen.
        java.nio.file.Files.write(new java.io.File(dir, "GPS-Parameter-CompanyWifi.ini").toPath(), "wifi".getBytes("UTF-8"));
        String ours = com.synoria.utils.VersionDef.SERVICEURL;
        guide.findViewById(com.synoria.trip.R.id.guide_start).performClick();
        assertNull("nothing starts before the choice", shadowOf(app).getNextStartedActivity());
        // Item 0 keeps the official servers: the splash starts, SERVICEURL is unchanged and
        // selection 0 is stored.
        shadowOf((android.app.AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(0);
        assertEquals(com.synoria.map.SplashActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        assertEquals("the official entry keeps the servers", ours, com.synoria.utils.VersionDef.SERVICEURL);
        assertEquals(0, SettingUtil.getInstance().getSelectService());
        // the first in-house server: every address is rewritten, then put back for the rest of the run
        java.util.Map<java.lang.reflect.Field, Object> saved = new java.util.HashMap<java.lang.reflect.Field, Object>();
        // The public non-final fields of VersionDef are read with get(null), so they are static;
        // their values are saved so the rewrite below can be undone and later tests keep the
        // official addresses.
        for (java.lang.reflect.Field f : com.synoria.utils.VersionDef.class.getFields()) {
            if (!java.lang.reflect.Modifier.isFinal(f.getModifiers())) {
                saved.put(f, f.get(null));
            }
        }
        // A one-element array lets the anonymous callback record that it ran.
        final boolean[] settled = new boolean[1];
        try {
            com.synoria.utils.SelectServiceUtils.selectService(guide, new com.synoria.utils.SelectServiceUtils.CallBack() {
                public void callback() {
                    settled[0] = true;
                }
            });
            // Item 1 picks the first in-house server; the callback must have run before the click
            // returned, since settled is checked right after.
            shadowOf((android.app.AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(1);
            assertTrue(settled[0]);
            // The service URL, the push test flag and the MQTT host must all switch to their
            // in-house test values.
            assertTrue(com.synoria.utils.VersionDef.SERVICEURL.startsWith("http://192.168.16.236:"));
            assertTrue(com.synoria.utils.VersionDef.bCompanyPushServerTest);
            assertEquals(com.synoria.utils.VersionDef.MQTT_TEST_HOST, SettingUtil.getInstance().getMqttHost());
        } finally {
            // Runs even if an assertion above fails, putting every saved field back.
            for (java.util.Map.Entry<java.lang.reflect.Field, Object> e : saved.entrySet()) {
                e.getKey().set(null, e.getValue());
            }
        }
        // The stored selection, the company-test flag and the copied ini outlive the restore,
        // because only the fields of VersionDef were put back.
        assertEquals(1, SettingUtil.getInstance().getSelectService());
        assertTrue(SettingUtil.getInstance().isCompanyTest());
        assertEquals("wifi", new String(java.nio.file.Files.readAllBytes(new java.io.File(dir, "GPS-parameter.ini").toPath()), "UTF-8"));
    }

    @Test
    public void partnerGuaranteeOffersItsHelpChatAndPhone() throws Exception {
        StartApp.home().findViewById(com.synoria.trip.R.id.trip_sleep_view).performClick();
        Activity hotels = StartApp.next();
        android.view.View partner = hotels.findViewById(com.synoria.trip.R.id.alert_window_imagebtn);
        // The floating button is fed a short touch down and up before the click, so its touch
        // handling runs the way it does for a real tap.
        partner.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_DOWN, 10, 10, 0));
        partner.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 50, android.view.MotionEvent.ACTION_UP, 12, 11, 0));
        partner.performClick();
        Activity terms = StartApp.next();
        assertEquals(com.synoria.taxi.activitys.UserAgreementActivity.class, terms.getClass());
        // Both the guarantee title and its content text must be on screen.
        assertTrue(StartApp.texts(terms).containsAll(java.util.Arrays.asList(terms.getString(com.common.utils.R.string.sExpediaLowPriceGuaranteeTitle),
                terms.getString(com.common.utils.R.string.sExpediaLowPriceGuaranteeContent))));
        terms.findViewById(com.synoria.trip.R.id.call_view).performClick();
        Intent dial = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        // The dial intent must hold an international number starting with tel:+; the data string
        // serves as the failure message.
        assertTrue(dial.getDataString(), dial.getDataString().startsWith("tel:+"));
        // the help chat needs an account: the login comes first
        terms.findViewById(com.synoria.trip.R.id.chat_view).performClick();
        Intent login = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // Without a logged-in user the chat opens GuideLoginActivity first.
        assertEquals(com.synoria.taxi.activitys.GuideLoginActivity.class.getName(), login.getComponent().getClassName());
    }

    /** An answer of the WeChat app of this kind (type) and outcome, as its SDK hands it to the app. */
    static com.tencent.mm.sdk.modelbase.BaseResp weChatAnswer(final int type, int errCode) {
        // An anonymous subclass overrides getType so one helper can build any kind of answer;
        // errCode is a public field set directly. The tests use type 2 for a share answer and 5
        // for a payment answer.
        com.tencent.mm.sdk.modelbase.BaseResp resp = new com.tencent.mm.sdk.modelbase.BaseResp() {
            public int getType() {
                return type;
            }
        };
        resp.errCode = errCode;
        return resp;
    }

    static int records(int moduleId) throws Exception {
        // Counts the StaticRecordBean rows with this moduleId through a count query; the long
        // result is cast to int, which is enough for the small counts the tests compare.
        return (int) com.synoria.db.DbUtilDao.getDb().count(com.lidroid.xutils.db.sqlite.Selector
                .from(com.synoria.map.bean.StaticRecordBean.class).where("moduleId", "=", moduleId));
    }

    @Test
    public void sharingToWeChatTellsItIsMissingAndASharedAnswerIsCounted() throws Exception {
        StartApp.home().findViewById(com.synoria.trip.R.id.trip_share_and_update_view).performClick();
        Activity share = StartApp.next();
        ListView targets = (ListView) share.findViewById(com.synoria.trip.R.id.map_list);
        // Row 0 of the share targets is WeChat; since the app is not installed, the sNoWechat
        // toast shows and no activity starts.
        targets.performItemClick(targets.getChildAt(0), 0, 0);
        assertEquals(share.getString(com.common.utils.R.string.sNoWechat), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        // WeChat's answer to a share: counted when it went out, not when cancelled
        int before = records(100000010);
        com.synoria.trip.wxapi.WXEntryActivity entry = Robolectric.buildActivity(com.synoria.trip.wxapi.WXEntryActivity.class).setup().get();
        // A cancelled share adds no record.
        entry.onResp(weChatAnswer(2, com.tencent.mm.sdk.modelbase.BaseResp.ErrCode.ERR_USER_CANCEL));
        assertEquals(before, records(100000010));
        // An ERR_OK share adds exactly one record, and the entry activity finishes after handling
        // it.
        entry.onResp(weChatAnswer(2, com.tencent.mm.sdk.modelbase.BaseResp.ErrCode.ERR_OK));
        assertEquals(before + 1, records(100000010));
        assertTrue(entry.isFinishing());
    }

    @Test
    public void weChatLoginAnswerLogsTheAccountInOnlyForACodeTheServerKnows() throws Exception {
        Activity home = StartApp.home();
        com.synoria.taxi.bean.UserInfoBean bean = new com.synoria.taxi.bean.UserInfoBean();
        bean.setCountryCode("+33");
        // The mobile and nickname come from nanoTime, so each run registers a new account on the
        // same backend.
        bean.setMobile("7" + (System.nanoTime() % 100000000L));
        bean.setNickName("wx" + System.nanoTime());
        bean.setPassword("5f933566e6a228758725650790720349");
        bean.setEmail("wx@example.org");
        com.synoria.taxi.logic.GuideUserLogic.regist(bean, home, "FR", new com.synoria.taxi.logic.GuideUserLogic.RegisterCallBack() {
            public void registSuccess() {
            }

            public void registFailure(boolean b) {
            }
        });
        // Registration logs the new account in, so the user id becomes positive.
        assertTrue(StartApp.await(new Callable<Boolean>() {
            public Boolean call() {
                return SettingUtil.getInstance().getUserId() > 0;
            }
        }));
        final long user = SettingUtil.getInstance().getUserId();
        // The id is kept and then set to -1, logging the phone out.
        SettingUtil.getInstance().saveUserId(-1);
        // Only wx-code-1 is mapped to the account on the server; wx-code-0 stays unknown.
        BackendServer.instance().travel().registerWeChatCode("wx-code-1", user);
        com.tencent.mm.sdk.modelmsg.SendAuth.Resp unknown = new com.tencent.mm.sdk.modelmsg.SendAuth.Resp();
        unknown.code = "wx-code-0";
        Robolectric.buildActivity(com.synoria.trip.wxapi.WXEntryActivity.class).setup().get().onResp(unknown);
        // There is nothing to poll for when nothing should change, so the test waits a fixed half
        // second and drains the queue before checking the phone is still logged out.
        Thread.sleep(500);
        StartApp.idle();
        assertEquals(-1, SettingUtil.getInstance().getUserId());
        com.tencent.mm.sdk.modelmsg.SendAuth.Resp known = new com.tencent.mm.sdk.modelmsg.SendAuth.Resp();
        known.code = "wx-code-1";
        Robolectric.buildActivity(com.synoria.trip.wxapi.WXEntryActivity.class).setup().get().onResp(known);
        // The known code must log the saved account back in.
        assertTrue(StartApp.await(new Callable<Boolean>() {
            public Boolean call() {
                return SettingUtil.getInstance().getUserId() == user;
            }
        }));
    }

    @Test
    public void weChatPayIsRefusedWithoutWeChatAndItsSuccessIsCheckedWithTheServer() throws Exception {
        StartApp.home();
        final java.util.List<Integer> results = new java.util.ArrayList<Integer>();
        com.synoria.utils.PayUtils.PayCallBack heard = new com.synoria.utils.PayUtils.PayCallBack() {
            public void payResult(int aPayType, int aResult) {
                // Each callback is encoded as type times 10 plus result, so type 4 with result 1
                // gives 41 and with result 4 gives 44.
                results.add(aPayType * 10 + aResult);
            }
        };
        // Paying with type 4 and no WeChat app installed is refused at once through the callback
        // with 41.
        com.synoria.utils.PayUtils.pay(RuntimeEnvironment.getApplication(), 4, new com.synoria.taxi.bean.NewOrderInfoBean(), heard);
        assertEquals(java.util.Arrays.asList(41), results);
        // WeChat's answer: success on the phone is not trusted until the server has the trade paid
        com.synoria.taxi.logic.PayResultLogic.order = 4711;
        com.synoria.trip.wxapi.WXPayEntryActivity entry = Robolectric.buildActivity(com.synoria.trip.wxapi.WXPayEntryActivity.class).setup().get();
        entry.onResp(weChatAnswer(5, com.tencent.mm.sdk.modelbase.BaseResp.ErrCode.ERR_OK));
        assertTrue(entry.isFinishing());
        // The server check completes later, so the test waits for the second callback.
        assertTrue(StartApp.await(new Callable<Boolean>() {
            public Boolean call() {
                return results.size() == 2;
            }
        }));
        assertEquals("not paid", 44, (int) results.get(1));
        Robolectric.buildActivity(com.synoria.trip.wxapi.WXPayEntryActivity.class).setup().get()
                .onResp(weChatAnswer(5, com.tencent.mm.sdk.modelbase.BaseResp.ErrCode.ERR_USER_CANCEL));
        // A cancelled answer is reported at once as another 44, with no wait, which leaves the
        // list as 41, 44, 44.
        assertEquals(java.util.Arrays.asList(41, 44, 44), results);
    }

    @Test
    public void translatingAReceivedChatMessageTellsWhenTheServiceCannot() throws Exception {
        StartApp.home();
        SettingUtil.getInstance().saveLanguage(1);
        com.synoria.chat.tablebean.ChatMsgBean msg = new com.synoria.chat.tablebean.ChatMsgBean();
        msg.setFromUserId(77);
        msg.setToUserId(SettingUtil.getInstance().getUserId());
        // The message is stored as an incoming text from user 77 to the current user.
        msg.setIsComing(com.synoria.chat.utils.Const.MESSAGE_TYPE_ACCEPT);
        msg.setType(com.synoria.chat.utils.Const.MSG_TYPE_TEXT);
        msg.setContent("bonjour");
        msg.setTime(System.currentTimeMillis());
        msg.setMessageId("m77");
        com.synoria.db.DbUtilDao.getDb().save(msg);
        com.synoria.chat.tablebean.ChatSessionBean session = new com.synoria.chat.tablebean.ChatSessionBean();
        session.setChatType("chat");
        session.setFromUserId(77);
        session.setFromUserNickName("Zoe");
        session.setToUserId(SettingUtil.getInstance().getUserId());
        java.util.ArrayList<com.synoria.chat.tablebean.ChatSessionBean> sessions = new java.util.ArrayList<com.synoria.chat.tablebean.ChatSessionBean>();
        sessions.add(session);
        // A matching session row is saved as well, and the same session goes into the intent as
        // the chat home passes it.
        com.synoria.db.DbUtilDao.getDb().save(session);
        // opened as the chat home opens a conversation; the chat screen lays out again after each pass: frames at a phone's pace
        org.robolectric.shadows.ShadowChoreographer.setPaused(true);
        org.robolectric.shadows.ShadowChoreographer.setFrameDelay(java.time.Duration.ofMillis(16));
        Activity chat = Robolectric.buildActivity(com.synoria.chat.activitys.TabChatActivity.class, new Intent(RuntimeEnvironment.getApplication(),
                com.synoria.chat.activitys.TabChatActivity.class).putExtra("position", 0).putExtra("sessionList", sessions)).setup().get();
        final Activity screen = chat;
        // The list counts as filled once its adapter holds more items than footer views, meaning
        // at least one message row.
        assertTrue("the message is listed", StartApp.await(new Callable<Boolean>() {
            public Boolean call() {
                StartApp.idle();
                ListView list = (ListView) screen.findViewById(com.synoria.trip.R.id.lv_chatlist);
                return list != null && list.getAdapter() != null && list.getAdapter().getCount() > list.getFooterViewsCount();
            }
        }));
        ListView list = (ListView) chat.findViewById(com.synoria.trip.R.id.lv_chatlist);
        android.view.View row = list.getAdapter().getView(0, null, list);
        // A long click on the bubble opens the message menu, and translate_view in that menu
        // starts the translation.
        row.findViewById(com.synoria.trip.R.id.chat_bubble).performLongClick();
        ShadowDialog.getLatestDialog().findViewById(com.synoria.trip.R.id.translate_view).performClick();
        // The failure arrives later, so the queue is drained on each poll until the sTranslateFail
        // toast shows.
        assertTrue(StartApp.await(new Callable<Boolean>() {
            public Boolean call() {
                StartApp.idle();
                return RuntimeEnvironment.getApplication().getString(com.common.utils.R.string.sTranslateFail).equals(ShadowToast.getTextOfLatestToast());
            }
        }));
        // After the failure the row's own translation view stays hidden.
        assertEquals(android.view.View.GONE, row.findViewById(com.synoria.trip.R.id.translate_view).getVisibility());
    }
}
