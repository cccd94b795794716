/*
 * Drives the account screens end to end under Robolectric against the backend replacement and chat
 * server that the test application points the app at. Each test starts from a fresh phone,
 * registers users, then works the guide's login, register and personal-info pages, the account hub
 * and their edit screens. After each step the checks read three places that must agree:
 * SettingUtil's stored settings, the local UserOperDb records and the backend's user record
 * through backendUser. Toasts are matched by string resource name, and answers that arrive on
 * other threads are waited for with await. Some tests also log in to the chat server directly as
 * the phone or as a help desk.
 */
package com.synoria.account;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.provider.MediaStore;
import android.view.View;
import android.widget.*;
import backend.BackendServer;
import com.synoria.StartApp;
import com.synoria.chat.activitys.CallcenterChatActivity;
import com.synoria.chat.logic.CallCenterLogic;
import com.synoria.chat.services.MsfService;
import com.synoria.chat.tablebean.CallCenterRoomBean;
import com.synoria.chat.tablebean.ChatSessionBean;
import com.synoria.db.UserOperDb;
import com.synoria.map.ForceLogoutActivity;
import com.synoria.taxi.activitys.*;
import com.synoria.taxi.fragments.*;
import com.synoria.taxi.logic.UserLogic;
import com.synoria.trip.R;
import com.synoria.utils.*;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.packet.Message;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import static com.synoria.account.Accounts.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The Android framework is simulated in this JVM, so screens are built, clicked and read without a
 * device.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {

    /**
     * Runs before every test, so each one begins from the state Accounts.freshPhone sets up rather
     * than from what the previous test left.
     */
    @Before
    public void freshPhone() throws Exception {
        Accounts.freshPhone();
    }

    /**
     * Returns the fragment's current view; callers fetch it again after a step that can change the
     * page, as the login test does after a successful login.
     */
    private static View page(GuideLoginActivity guide, Class<? extends android.support.v4.app.Fragment> c) {
        return fragment(guide, c).getView();
    }

    @Test
    public void loginRefusesAWrongPasswordAndStoresTheUser() throws Exception {
        // With the US region, phone 2025550101 becomes the stored region-mobile string
        // "US-+1=2025550101" checked at the end: region code, dash, dialling code, equals sign,
        // number.
        long id = register("2025550101", "Ann", "secret1");
        GuideLoginActivity guide = guide();
        View page = page(guide, GuideLoginFragment.class);
        pickRegion(guide, page.findViewById(R.id.ll_region));
        type(page, R.id.et_username, "2025550101");
        type(page, R.id.et_password, "wrong12");
        // A wrong password must leave no user id stored; a value of zero or below means nobody is
        // logged in.
        click(page, R.id.login);
        awaitToast("sAlertWrongLogin");
        assertTrue(SettingUtil.getInstance().getUserId() <= 0);

        // Same page and region are reused; only the password field is corrected.
        type(page, R.id.et_password, "secret1");
        click(page, R.id.login);
        awaitToast("sAlertLoginSuccess");
        // Runs pending main-looper work so the page shows its logged-in state before it is read
        // again.
        StartApp.idle();
        page = page(guide, GuideLoginFragment.class);
        // Once logged in, the login form is hidden and the nickname is shown in its place.
        assertEquals(View.GONE, page.findViewById(R.id.view_login).getVisibility());
        assertEquals("Ann", ((TextView) page.findViewById(R.id.nickName)).getText().toString());
        assertEquals(id, SettingUtil.getInstance().getUserId());
        assertEquals("Ann", UserOperDb.getInstance().getUserInfo(id).getNickName());
        // The local record keeps the SHA1Util.Md5 hash of the password rather than the typed text.
        assertEquals(SHA1Util.Md5("secret1"), UserOperDb.getInstance().getDefaultUser().getPassword());
        assertEquals("US-+1=2025550101", SettingUtil.getInstance().getRegionCodeMobile());
        // The backend also marks the session as logged in.
        assertTrue(backendUser(id).get("loggedIn").getAsBoolean());
    }

    @Test
    public void loginScreenOpensTheAccountHubAndItsEntries() throws Exception {
        register("2025550102", "Bob", "secret2");
        // hub logs Bob in with his mobile and password and returns the account hub, whose visible
        // texts must include his nickname.
        UserAccountActivity hub = hub("2025550102", "secret2");
        assertTrue(StartApp.texts(hub).contains("Bob"));
        // Each hub entry must start the named screen; open returns that screen, which the product
        // entry below goes on to use.
        open(hub.findViewById(R.id.rl_myorder), MyOrderActivity.class);
        open(hub.findViewById(R.id.rl_payment), MyPaymentActivity.class);
        open(hub.findViewById(R.id.ll_owner_info), OwnerRegisterActivity.class);
        open(hub.findViewById(R.id.rl_manage_place), ManagePlaceActivity.class);
        open(hub.findViewById(R.id.rl_head_name), GuideLoginActivity.class);
        open(hub.findViewById(R.id.imageview_qr), com.synoria.map.QrPreviewActivity.class);
        ProductEditActivity product = open(hub.findViewById(R.id.rl_product_page), ProductEditActivity.class);
        // two sizes as price options: the first without stock is kept as the second has some
        MultiplePriceActivity options = open(product.findViewById(R.id.edit_options), MultiplePriceActivity.class);
        ListView rows = (ListView) options.findViewById(R.id.lv_multiple);
        // Row 0 holds the grid of level-one option names; the rows after it hold one price and
        // stock line per option.
        GridView sizes = (GridView) rows.getAdapter().getView(0, null, rows).findViewById(R.id.gv_level1);
        // Each add click makes one more grid cell, and cell i is then named, S first and M second,
        // so the grid ends with two options.
        for (int i = 0; i < 2; i++) {
            click(rows.getAdapter().getView(0, null, rows), R.id.level1_add);
            type(sizes.getAdapter().getView(i, null, sizes), R.id.et, i == 0 ? "S" : "M");
        }
        // Rows 1 and 2 follow the two options: S gets price 10 and stock 0, M price 10 and stock
        // 3.
        for (int i = 1; i <= 2; i++) {
            View row = rows.getAdapter().getView(i, null, rows);
            type(row, R.id.et_price, "10");
            type(row, R.id.et_stock, i == 1 ? "0" : "3");
        }
        // Sending closes the options screen, and back hands its outcome to the product editor.
        click(options, com.common.utils.R.id.send_btn);
        back(product, options);
        // The label ends with the option count in brackets, so two options give the
        // sPriceAndOption text followed by " (2)".
        assertEquals(string("sPriceAndOption") + " (2)", text(product, R.id.edit_options));
    }

    /** Fills and sends the guide's register page: region (the first offered, United States), fields, gender (m/f/-), terms (y/n). */
    private static void signUp(GuideLoginActivity guide, String... f) throws Exception {
        // The page is looked up again after the region is picked, so the fields are typed into its
        // current view.
        pickRegion(guide, page(guide, GuideRegisterFragment.class).findViewById(R.id.ll_region));
        View page = page(guide, GuideRegisterFragment.class);
        // ids and f share positions: f[0] phone, f[1] nickname, f[2] email, f[3] password, f[4]
        // confirmation; f[5] is gender and f[6] terms, and any f[7] is not read here.
        int[] ids = {R.id.regis_et_phone, R.id.regis_et_nick, R.id.regis_et_email, R.id.regis_et_pass, R.id.regis_et_pass_confirm};
        for (int i = 0; i < ids.length; i++) {
            type(page, ids[i], f[i]);
        }
        // "-" leaves both gender buttons as they are.
        if (!f[5].equals("-")) {
            ((RadioButton) page.findViewById(f[5].equals("m") ? R.id.male_btn : R.id.female_btn)).setChecked(true);
        }
        ((CheckBox) page.findViewById(R.id.check)).setChecked(f[6].equals("y"));
        // Submits without waiting; callers judge the outcome by a toast or by a started screen.
        click(page, R.id.register_submit);
    }

    @Test
    public void registerLogsTheNewUserInAndOpensTheCallCentreGreeting() throws Exception {
        GuideLoginActivity guide = guide();
        // The register link switches the guide's pager to page 1 instead of opening another
        // screen.
        page(guide, GuideLoginFragment.class).findViewById(R.id.register).performClick();
        assertEquals(1, guide.viewPager.getCurrentItem());
        // Cleo picks female, which the backend stores as gender 2 (checked below).
        signUp(guide, "2025550103", "Cleo", "cleo@example.org", "secret3", "secret3", "f", "y");
        // A successful registration starts the call-centre chat with a session of type
        // callcenterChat.
        Intent greeting = started(CallcenterChatActivity.class.getName());
        assertEquals("callcenterChat", ((ChatSessionBean) greeting.getSerializableExtra("ChatSessionBean")).getChatType());
        final long id = SettingUtil.getInstance().getUserId();
        assertEquals("Cleo", UserOperDb.getInstance().getUserInfo(id).getNickName());
        assertEquals("cleo@example.org", backendUser(id).get("email").getAsString());
        assertEquals(2, backendUser(id).get("gender").getAsInt());
        // The US region gives +1 as the stored country code.
        assertEquals("+1", backendUser(id).get("countryCode").getAsString());
        assertEquals(SHA1Util.Md5("secret3"), backendUser(id).get("password").getAsString());

        // what Cleo writes to the desk of the greeting and to each help desk is kept for its staff
        List<String> desks = new ArrayList<String>();
        // The desks are the greeting's room followed by every world call-centre room
        // CallCenterLogic returns.
        desks.add(((ChatSessionBean) greeting.getSerializableExtra("ChatSessionBean")).getRoomJid());
        for (CallCenterRoomBean room : CallCenterLogic.getInstance().getWorldCallcenter()) {
            desks.add(room.getCallcenterJID());
        }
        // The phone logs in with the user id as its chat name and the password hash as its chat
        // password, the same hash the backend keeps.
        XMPPConnection phone = chat(VersionDef.XMPP_SERVICE_NAME, String.valueOf(id), SHA1Util.Md5("secret3"));
        for (String desk : desks) {
            // Each question is a callcenterchat message addressed to one desk's JID.
            Message question = new Message(desk, Message.Type.callcenterchat);
            question.setBody("hello from " + id);
            phone.sendPacket(question);
        }
        // The phone leaves before the desks look; each desk then reads what was sent through
        // takeOfflineMessages.
        phone.disconnect();
        for (String desk : desks) {
            // A desk JID of the form a@b logs in as user a on service b, with the shared desk
            // password.
            final XMPPConnection staff = chat(desk.split("@")[1], desk.split("@")[0], "desk-secret");
            final List<Message> kept = new ArrayList<Message>();
            // Polls until one message carries Cleo's exact text; kept grows across polls, so a
            // message taken on an earlier poll still counts. The desk JID is the failure message,
            // naming the desk that got nothing.
            assertTrue(desk, await(new Callable<Boolean>() {
                public Boolean call() {
                    kept.addAll(staff.takeOfflineMessages());
                    for (Message m : kept) {
                        if (("hello from " + id).equals(m.getBody())) {
                            return true;
                        }
                    }
                    return false;
                }
            }));
            // Each desk connection is closed before the next desk logs in.
            staff.disconnect();
        }
    }

    /** A phone logged in to the chat server as user of host. */
    private static XMPPConnection chat(String host, String user, String password) throws Exception {
        // The socket goes to VersionDef.XMPP_HOST and XMPP_PORT, while host only names the XMPP
        // service domain, so one local server answers for every service name.
        XMPPConnection c = new XMPPConnection(new ConnectionConfiguration(VersionDef.XMPP_HOST, VersionDef.XMPP_PORT, host));
        c.connect();
        // The third argument is the resource the session logs in with.
        c.login(user, password, "boobuzV1.1");
        return c;
    }

    @Test
    public void registerChecksItsFields() throws Exception {
        // Dan's number is taken, so the last case must be refused as already registered.
        register("2025550104", "Dan", "secret4");
        GuideLoginActivity guide = guide();
        // Page 1 is the register page.
        guide.viewPager.setCurrentItem(1);
        // Each row is signUp's seven fields followed by the key of the toast it must raise; rows
        // run in order on the same page, so each row's text overwrites the previous row's.
        String[][] cases = { // the gender, once chosen, stays chosen
                {"2025550105", "Eve", "eve@example.org", "secret5", "secret5", "-", "y", "sAlertInputGender"},
                {"", "Eve", "eve@example.org", "secret5", "secret5", "m", "y", "sAlertInputMobile"},
                {"123", "Eve", "eve@example.org", "secret5", "secret5", "m", "y", "sAlertInputMobile"},
                {"2025550105", "Eve", "eve.example.org", "secret5", "secret5", "m", "y", "sAlertInputCorrectEmail"},
                {"2025550105", "", "eve@example.org", "secret5", "secret5", "m", "y", "sAlertInputNickname"},
                {"2025550105", "Eve", "eve@example.org", "short", "short", "m", "y", "sAlertInputCorrectPassword"},
                {"2025550105", "Eve", "eve@example.org", "secret5", "secret6", "m", "y", "sAlertWrongPassword"},
                {"2025550105", "Eve", "eve@example.org", "secret5", "secret5", "m", "n", "sAlertAgreeTerms"},
                {"2025550104", "Eve", "eve@example.org", "secret5", "secret5", "m", "y", "sAlertMobileExist"},
        };
        for (String[] c : cases) {
            // Clears earlier toasts so a toast left from the previous case cannot satisfy this
            // one.
            org.robolectric.shadows.ShadowToast.reset();
            signUp(guide, c);
            awaitToast(c[7]);
        }
        // No case may leave a user logged in.
        assertTrue(SettingUtil.getInstance().getUserId() <= 0);
    }

    @Test
    public void forgottenPasswordNeedsTheMobileAndEmailOfOneAccount() throws Exception {
        long id = register("2025550106", "Fay", "secret6");
        GuideLoginActivity guide = guide();
        FindPassActivity find = open(page(guide, GuideLoginFragment.class).findViewById(R.id.forget_password), FindPassActivity.class);
        // Region and mobile stay fixed; only the email changes between cases.
        pickRegion(find, find.findViewById(R.id.ll_region));
        type(find, R.id.et_mobile, "2025550106");
        // The first email fails the format check, the second is well formed but not this
        // account's, and the third matches it.
        String[][] cases = {{"fay@example", "sAlertInputCorrectEmail"}, {"someone@example.org", "sAlertWrongMobileEmail"},
                {"fay@example.org", "sAlertFindPasswordSuccess"}};
        for (String[] c : cases) {
            // Checked before every case, so the two refused cases are proven to leave no reset
            // request on the backend.
            assertNull(backendUser(id).get("passwordResetRequested"));
            type(find, R.id.et_email, c[0]);
            click(find, R.id.submit);
            awaitToast(c[1]);
        }
        // A successful request closes the screen.
        assertTrue(find.isFinishing());
        assertTrue(backendUser(id).has("passwordResetRequested"));
    }

    @Test
    public void logoutEndsTheSessionHereAndOnTheServer() throws Exception {
        long id = register("2025550107", "Gus", "secret7");
        GuideLoginActivity guide = login("2025550107", "secret7");
        // Page 0 holds the login fragment with its logout button.
        guide.viewPager.setCurrentItem(0);
        page(guide, GuideLoginFragment.class).findViewById(R.id.loginOut).performClick();
        // Logout finishes asynchronously, so this waits for the stored user id to drop.
        assertTrue(await(new Callable<Boolean>() {
            public Boolean call() {
                return SettingUtil.getInstance().getUserId() <= 0;
            }
        }));
        // Runs pending main-looper work before the server flag and the page are checked.
        StartApp.idle();
        assertEquals(false, backendUser(id).get("loggedIn").getAsBoolean());
        // Logout also removes the user's local record.
        assertNull(UserOperDb.getInstance().getUserInfo(id));
        assertEquals(View.VISIBLE, page(guide, GuideLoginFragment.class).findViewById(R.id.view_login).getVisibility());
        assertTrue(StartApp.texts(guide).contains(string("sPersonalRegister")));
    }

    @Test
    public void aTooLongNumberIsRefusedFromTheKeyboard() throws Exception {
        // The home launch runs first, so LoginActivity starts in an app that is already up.
        StartApp.home();
        LoginActivity login = launch(LoginActivity.class);
        pickRegion(login, login.findViewById(R.id.ll_region));
        // Twenty digits are too long, so pressing Done on the password field must fail the mobile
        // check.
        type(login, R.id.et_username, "20255501602025550160");
        type(login, R.id.et_password, "secret60");
        ((TextView) login.findViewById(R.id.et_password)).onEditorAction(android.view.inputmethod.EditorInfo.IME_ACTION_DONE);
        // Read at once without waiting, so the toast must already be shown when the editor action
        // returns.
        assertEquals(string("sAlertInputMobile"), toast());
    }

    @Test
    public void mobileIsChangedWithNoRegionStored() throws Exception {
        final long id = register("2025550161", "Uma", "secret61");
        GuideLoginActivity guide = login("2025550161", "secret61");
        guide.viewPager.setCurrentItem(1);
        // With an empty stored region, the mobile change must still reach the backend.
        SettingUtil.getInstance().saveRegionCodeMobile("");
        edit(guide, R.id.rl_mobile, ChangeMobileInfoActivity.class, com.common.utils.R.id.send_btn, "singleinfo_et", "2025550162");
        assertTrue(await(new Callable<Boolean>() {
            public Boolean call() {
                return "2025550162".equals(backendUser(id).get("mobile").getAsString());
            }
        }));
    }

    /** Opens an edit screen from the personal-info page, fills it, sends it, and hands the result back. */
    private static void edit(GuideLoginActivity guide, int row, Class<? extends Activity> screen, int send, String... fields) throws Exception {
        // row is a view on the personal-info page; clicking it must open the given screen.
        Activity edit = open(page(guide, PersonalInfoFragment.class).findViewById(row), screen);
        // fields holds name and value pairs whose names are resolved at run time, e.g.
        // "singleinfo_et" gives that id in the app's package; a trailing name with no value is
        // skipped because i + 1 < fields.length.
        for (int i = 0; i + 1 < fields.length; i += 2) {
            type(edit, edit.getResources().getIdentifier(fields[i], "id", edit.getPackageName()), fields[i + 1]);
        }
        // send differs by screen: the shared send_btn for the info screens, R.id.submit for the
        // password screen.
        click(edit, send);
        // back returns to the guide and hands it the edit screen's result.
        back(guide, edit);
    }

    @Test
    public void personalInfoEditsNameMobileAndPassword() throws Exception {
        final long id = register("2025550108", "Hal", "secret8");
        // Ivy exists so that taking her nickname is refused.
        register("2025550109", "Ivy", "secret9");
        final GuideLoginActivity guide = login("2025550108", "secret8");
        guide.viewPager.setCurrentItem(1);
        int send = com.common.utils.R.id.send_btn;
        // Taking Ivy's name must be refused before the real rename below.
        edit(guide, R.id.rl_nickname, ChangeSingleInfoActivity.class, send, "singleinfo_et", "Ivy");
        awaitToast("sAlertNickNameExist");
        edit(guide, R.id.rl_nickname, ChangeSingleInfoActivity.class, send, "singleinfo_et", "Hal Jordan");
        edit(guide, R.id.rl_mobile, ChangeMobileInfoActivity.class, send, "singleinfo_et", "2025550110");
        // The page shows the mobile as dialling code, two spaces, then the number, e.g. "+1
        // 2025550110".
        assertTrue(await(new Callable<Boolean>() {
            public Boolean call() {
                return StartApp.texts(guide).contains("+1  2025550110");
            }
        }));
        assertTrue(StartApp.texts(guide).contains("Hal Jordan"));
        assertEquals("Hal Jordan", backendUser(id).get("nickName").getAsString());
        assertEquals("Hal Jordan", UserOperDb.getInstance().getUserInfo(id).getNickName());
        assertEquals("2025550110", backendUser(id).get("mobile").getAsString());
        // The stored region string follows the new number.
        assertEquals("US-+1=2025550110", SettingUtil.getInstance().getRegionCodeMobile());

        // A wrong old password must be refused before the right one is tried.
        edit(guide, R.id.rl_changepassword, ChangePassActivity.class, R.id.submit,
                "et_old_password", "wrong88", "et_new_password", "newpass8", "et_renew_password", "newpass8");
        awaitToast("sAlertModifyFail");
        edit(guide, R.id.rl_changepassword, ChangePassActivity.class, R.id.submit,
                "et_old_password", "secret8", "et_new_password", "newpass8", "et_renew_password", "newpass8");
        // Waits until the local default user holds the hash of the new password.
        assertTrue(await(new Callable<Boolean>() {
            public Boolean call() {
                return SHA1Util.Md5("newpass8").equals(UserOperDb.getInstance().getDefaultUser().getPassword());
            }
        }));
        assertEquals(SHA1Util.Md5("newpass8"), backendUser(id).get("password").getAsString());
    }

    @Test
    public void avatarFromTheCameraIsCroppedAndUploaded() throws Exception {
        final long id = register("2025550111", "Jo", "secret11");
        GuideLoginActivity guide = login("2025550111", "secret11");
        // Right after the first login the guide sits on page 2, the avatar upload page.
        assertEquals(2, guide.viewPager.getCurrentItem());
        // External storage is reported mounted before the camera button is pressed.
        org.robolectric.shadows.ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED);
        page(guide, GuideUploadHeaderFragment.class).findViewById(R.id.txt_camera).performClick();
        // the camera app writes its photo where the app asked, then the crop app hands back the square
        Intent camera = started(MediaStore.ACTION_IMAGE_CAPTURE);
        // A 640x480 photo is written as JPEG to the path the app gave the camera.
        Bitmap photo = Bitmap.createBitmap(640, 480, Bitmap.Config.ARGB_8888);
        FileOutputStream out = new FileOutputStream(UserLogic.getCameraPath(guide));
        photo.compress(Bitmap.CompressFormat.JPEG, 90, out);
        out.close();
        // The camera answers OK with an empty intent, so the app must read the photo from its own
        // path.
        shadowOf(guide).receiveResult(camera, Activity.RESULT_OK, new Intent());
        Intent crop = started("com.android.camera.action.CROP");
        // The crop answer is a 480x480 square starting at x=80: (640 - 480) / 2 = 80 centres it,
        // and its height uses the full 480 rows.
        shadowOf(guide).receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra("data", Bitmap.createBitmap(photo, 80, 0, 480, 480)));
        awaitToast("sAlertModifySuccess");
        String url = backendUser(id).get("image").getAsString();
        // The URL's part after "/FileServer/" (12 characters) is the backend's key for the
        // uploaded file, which must hold some bytes.
        assertTrue(url, BackendServer.instance().uploadedFiles().get(url.substring(url.indexOf("/FileServer/") + 12)).length > 0);
        // The local record keeps the same URL the backend stored.
        assertEquals(url, UserOperDb.getInstance().getUserInfo(id).getImage());
    }

    @Test
    public void aLoginOnAnotherPhoneForcesTheLogoutScreen() throws Exception {
        long id = register("2025550112", "Kim", "secret12");
        login("2025550112", "secret12");
        // the minute tick: the app starts its chat connection for the logged-in user
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(Intent.ACTION_TIME_TICK));
        StartApp.idle();
        // Started services are taken in order until the chat service; any other service started on
        // the tick is skipped.
        Intent chat = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        while (!MsfService.class.getName().equals(chat.getComponent().getClassName())) {
            chat = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        }
        // Robolectric only records service starts, so the chat service is built and started here
        // by hand.
        Robolectric.buildService(MsfService.class, chat).create().startCommand(0, 1);
        // Waits until the app's own chat connection is logged in.
        assertTrue(await(new Callable<Boolean>() {
            public Boolean call() {
                return SynoriaApplication.xmppConnection != null && SynoriaApplication.xmppConnection.isAuthenticated();
            }
        }));
        // A second login with the same id and hash from a separate connection must make the app
        // log out locally and start ForceLogoutActivity.
        XMPPConnection other = chat(VersionDef.XMPP_SERVICE_NAME, String.valueOf(id), SHA1Util.Md5("secret12"));
        ForceLogoutActivity force = next(ForceLogoutActivity.class);
        other.disconnect();
        assertTrue(SettingUtil.getInstance().getUserId() <= 0);
        assertTrue(StartApp.texts(force).contains(string("sForceLogoutTip")));
        // Confirming the forced logout opens the guide with the login form showing and no default
        // user left.
        click(force, R.id.btn_force_logout);
        GuideLoginActivity guide = next(GuideLoginActivity.class);
        assertEquals(View.VISIBLE, page(guide, GuideLoginFragment.class).findViewById(R.id.view_login).getVisibility());
        assertNull(UserOperDb.getInstance().getDefaultUser());
    }

    @Test
    public void milesAreUploadedAndKeptWhenTheUploadFails() throws Exception {
        final long id = register("2025550113", "Lea", "secret13");
        GuideLoginActivity guide = login("2025550113", "secret13");
        // The server URL is saved so the finally block can restore it even when the wait fails.
        String server = VersionDef.SERVICEURL;
        VersionDef.SERVICEURL = "http://127.0.0.1:1/"; // no network
        try {
            // The first 10 miles are earned while the server cannot be reached, and must stay
            // stored in the settings.
            MileRule.addMiles(10, 2, guide, id);
            assertTrue(await(new Callable<Boolean>() {
                public Boolean call() {
                    return SettingUtil.getInstance().getMiles() == 10;
                }
            }));
        } finally {
            VersionDef.SERVICEURL = server;
        }
        // With the server back, adding 5 must send them together with the 10 kept: backend and
        // local record show 15, and the stored offline count returns to 0.
        MileRule.addMiles(5, 2, guide, id);
        awaitToast("sGetMileTip", 15);
        assertEquals(15, backendUser(id).get("miles").getAsInt());
        assertEquals(0, SettingUtil.getInstance().getMiles());
        assertEquals(15, UserOperDb.getInstance().getUserInfo(id).getMiles());
    }

    @Test
    public void aRefusedPasswordIsNotStoredByTheNextEdit() throws Exception {
        final long id = register("2025550115", "Ned", "secret15");
        GuideLoginActivity guide = login("2025550115", "secret15");
        guide.viewPager.setCurrentItem(1);
        // The stored password hash is noted before a refused change.
        String stored = UserOperDb.getInstance().getUserInfo(id).getPassword();
        edit(guide, R.id.rl_changepassword, ChangePassActivity.class, R.id.submit,
                "et_old_password", "wrong15", "et_new_password", "newpass15", "et_renew_password", "newpass15");
        awaitToast("sAlertModifyFail");
        // A later successful edit of another field must not write the refused new password into
        // the local record.
        edit(guide, R.id.rl_nickname, ChangeSingleInfoActivity.class, com.common.utils.R.id.send_btn, "singleinfo_et", "Ned Lee");
        awaitToast("sAlertModifySuccess");
        assertEquals(stored, UserOperDb.getInstance().getUserInfo(id).getPassword());
    }
}
