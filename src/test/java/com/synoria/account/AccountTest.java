package com.synoria.account;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.provider.MediaStore;
import android.view.View;
import android.widget.TextView;

import com.synoria.StartApp;
import com.synoria.db.UserOperDb;
import com.synoria.taxi.activitys.GuideLoginActivity;
import com.synoria.taxi.activitys.LoginActivity;
import com.synoria.taxi.activitys.FindPassActivity;
import com.synoria.taxi.activitys.ChangeSingleInfoActivity;
import com.synoria.taxi.activitys.ChangeMobileInfoActivity;
import com.synoria.taxi.activitys.ChangePassActivity;
import com.synoria.taxi.fragments.PersonalInfoFragment;
import com.synoria.taxi.fragments.GuideUploadHeaderFragment;
import com.synoria.taxi.logic.UserLogic;
import com.synoria.chat.services.MsfService;
import com.synoria.map.ForceLogoutActivity;
import com.synoria.utils.MileRule;
import com.synoria.utils.SynoriaApplication;
import com.synoria.utils.VersionDef;
import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.XMPPConnection;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import backend.BackendServer;
import java.io.FileOutputStream;
import static org.robolectric.Shadows.shadowOf;
import com.synoria.taxi.activitys.UserAccountActivity;
import com.synoria.taxi.bean.DefaultUser;
import com.synoria.taxi.fragments.GuideLoginFragment;
import com.synoria.taxi.fragments.GuideRegisterFragment;
import com.synoria.chat.activitys.CallcenterChatActivity;
import com.synoria.chat.tablebean.ChatSessionBean;
import android.widget.CheckBox;
import android.widget.RadioButton;
import com.synoria.trip.R;
import com.synoria.utils.SHA1Util;
import com.synoria.utils.SettingUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.Callable;

import static com.synoria.account.Accounts.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class AccountTest {

    @Before
    public void freshPhone() throws Exception {
        Accounts.freshPhone();
    }

    @Test
    public void loginRefusesAWrongPasswordAndStoresTheUser() throws Exception {
        final long id = register("2025550101", "Ann", "secret1");
        GuideLoginActivity guide = guide();
        final View page = fragment(guide, GuideLoginFragment.class).getView();
        pickRegion(guide, page.findViewById(R.id.ll_region));
        type(page, R.id.et_username, "2025550101");
        type(page, R.id.et_password, "wrong12");
        page.findViewById(R.id.login).performClick();
        assertTrue(await(new Callable<Boolean>() {
            public Boolean call() {
                return string(com.common.utils.R.string.sAlertWrongLogin).equals(toast());
            }
        }));
        assertTrue(SettingUtil.getInstance().getUserId() <= 0);

        type(page, R.id.et_password, "secret1");
        page.findViewById(R.id.login).performClick();
        assertTrue(await(new Callable<Boolean>() {
            public Boolean call() {
                return string(com.common.utils.R.string.sAlertLoginSuccess).equals(toast());
            }
        }));
        StartApp.idle();
        View shown = fragment(guide, GuideLoginFragment.class).getView();
        assertEquals(View.VISIBLE, shown.findViewById(R.id.view_loginout).getVisibility());
        assertEquals(View.GONE, shown.findViewById(R.id.view_login).getVisibility());
        assertEquals(id, SettingUtil.getInstance().getUserId());
        assertEquals("Ann", ((TextView) shown.findViewById(R.id.nickName)).getText().toString());
        assertEquals("Ann", UserOperDb.getInstance().getUserInfo(id).getNickName());
        DefaultUser remembered = UserOperDb.getInstance().getDefaultUser();
        assertEquals(SHA1Util.Md5("secret1"), remembered.getPassword());
        assertEquals("US-+1=2025550101", SettingUtil.getInstance().getRegionCodeMobile());
        assertEquals(true, backendUser(id).get("loggedIn").getAsBoolean());
        System.out.println(StartApp.texts(guide));
    }

    @Test
    public void loginScreenOpensTheAccountHubAndItsEntries() throws Exception {
        register("2025550102", "Bob", "secret2");
        UserAccountActivity hub = hub("2025550102", "secret2");
        assertTrue(StartApp.texts(hub).contains("Bob"));
        open(hub.findViewById(R.id.rl_myorder), com.synoria.taxi.activitys.MyOrderActivity.class);
        open(hub.findViewById(R.id.rl_payment), com.synoria.taxi.activitys.MyPaymentActivity.class);
        open(hub.findViewById(R.id.ll_owner_info), com.synoria.taxi.activitys.OwnerRegisterActivity.class);
        open(hub.findViewById(R.id.rl_manage_place), com.synoria.taxi.activitys.ManagePlaceActivity.class);
        open(hub.findViewById(R.id.rl_head_name), GuideLoginActivity.class);
        open(hub.findViewById(R.id.imageview_qr), com.synoria.map.QrPreviewActivity.class);
        open(hub.findViewById(R.id.rl_product_page), com.synoria.taxi.activitys.ProductEditActivity.class);
    }

    /** Fills the guide's register page (region: the first offered, United States). */
    private static View registerPage(GuideLoginActivity guide, String phone, String nick, String email, String pass, String confirm) throws Exception {
        View page = fragment(guide, GuideRegisterFragment.class).getView();
        pickRegion(guide, page.findViewById(R.id.ll_region));
        page = fragment(guide, GuideRegisterFragment.class).getView();
        type(page, R.id.regis_et_phone, phone);
        type(page, R.id.regis_et_nick, nick);
        type(page, R.id.regis_et_email, email);
        type(page, R.id.regis_et_pass, pass);
        type(page, R.id.regis_et_pass_confirm, confirm);
        return page;
    }

    @Test
    public void registerLogsTheNewUserInAndOpensTheCallCentreGreeting() throws Exception {
        GuideLoginActivity guide = guide();
        fragment(guide, GuideLoginFragment.class).getView().findViewById(R.id.register).performClick();
        assertEquals(1, guide.viewPager.getCurrentItem());
        View page = registerPage(guide, "2025550103", "Cleo", "cleo@example.org", "secret3", "secret3");
        ((RadioButton) page.findViewById(R.id.female_btn)).setChecked(true);
        ((CheckBox) page.findViewById(R.id.check)).setChecked(true);
        page.findViewById(R.id.register_submit).performClick();
        Intent greeting = started(CallcenterChatActivity.class);
        assertEquals("callcenterChat", ((ChatSessionBean) greeting.getSerializableExtra("ChatSessionBean")).getChatType());
        long id = SettingUtil.getInstance().getUserId();
        assertTrue(id > 0);
        assertEquals("Cleo", backendUser(id).get("nickName").getAsString());
        assertEquals("cleo@example.org", backendUser(id).get("email").getAsString());
        assertEquals(2, backendUser(id).get("gender").getAsInt());
        assertEquals("+1", backendUser(id).get("countryCode").getAsString());
        assertEquals(SHA1Util.Md5("secret3"), backendUser(id).get("password").getAsString());
        assertEquals("Cleo", UserOperDb.getInstance().getUserInfo(id).getNickName());
    }

    @Test
    public void registerChecksItsFields() throws Exception {
        register("2025550104", "Dan", "secret4");
        GuideLoginActivity guide = guide();
        guide.viewPager.setCurrentItem(1);
        String[][] cases = {
                // phone, nick, email, password, confirm, the message
                {"", "Eve", "eve@example.org", "secret5", "secret5", "sAlertInputMobile"},
                {"123", "Eve", "eve@example.org", "secret5", "secret5", "sAlertInputMobile"},
                {"2025550105", "Eve", "eve.example.org", "secret5", "secret5", "sAlertInputCorrectEmail"},
                {"2025550105", "", "eve@example.org", "secret5", "secret5", "sAlertInputNickname"},
                {"2025550105", "Eve", "eve@example.org", "secret5", "secret5", "sAlertInputGender"},
        };
        for (String[] c : cases) {
            View page = registerPage(guide, c[0], c[1], c[2], c[3], c[4]);
            page.findViewById(R.id.register_submit).performClick();
            assertEquals(c[5], string(c[5]), toast());
        }
        String[][] withGender = {
                {"2025550105", "Eve", "eve@example.org", "short", "short", "sAlertInputCorrectPassword"},
                {"2025550105", "Eve", "eve@example.org", "secret5", "secret6", "sAlertWrongPassword"},
                {"2025550105", "Eve", "eve@example.org", "secret5", "secret5", "sAlertAgreeTerms"},
        };
        for (String[] c : withGender) {
            View page = registerPage(guide, c[0], c[1], c[2], c[3], c[4]);
            ((RadioButton) page.findViewById(R.id.male_btn)).setChecked(true);
            page.findViewById(R.id.register_submit).performClick();
            assertEquals(c[5], string(c[5]), toast());
        }
        View page = registerPage(guide, "2025550104", "Eve", "eve@example.org", "secret5", "secret5");
        ((RadioButton) page.findViewById(R.id.male_btn)).setChecked(true);
        ((CheckBox) page.findViewById(R.id.check)).setChecked(true);
        page.findViewById(R.id.register_submit).performClick();
        assertTrue(await(new Callable<Boolean>() {
            public Boolean call() {
                return string("sAlertMobileExist").equals(toast());
            }
        }));
        assertTrue(SettingUtil.getInstance().getUserId() <= 0);
    }

    @Test
    public void forgottenPasswordNeedsTheMobileAndEmailOfOneAccount() throws Exception {
        final long id = register("2025550106", "Fay", "secret6");
        GuideLoginActivity guide = guide();
        FindPassActivity find = open(fragment(guide, GuideLoginFragment.class).getView().findViewById(R.id.forget_password), FindPassActivity.class);
        pickRegion(find, find.findViewById(R.id.ll_region));
        type(find.getWindow().getDecorView(), R.id.et_mobile, "2025550106");
        type(find.getWindow().getDecorView(), R.id.et_email, "fay@example");
        find.findViewById(R.id.submit).performClick();
        assertEquals(string("sAlertInputCorrectEmail"), toast());
        type(find.getWindow().getDecorView(), R.id.et_email, "someone@example.org");
        find.findViewById(R.id.submit).performClick();
        assertTrue(await(new Callable<Boolean>() {
            public Boolean call() {
                return string("sAlertWrongMobileEmail").equals(toast());
            }
        }));
        assertTrue(backendUser(id).get("passwordResetRequested") == null);
        type(find.getWindow().getDecorView(), R.id.et_email, "fay@example.org");
        find.findViewById(R.id.submit).performClick();
        assertTrue(await(new Callable<Boolean>() {
            public Boolean call() {
                return string("sAlertFindPasswordSuccess").equals(toast());
            }
        }));
        assertTrue(find.isFinishing());
        assertTrue(backendUser(id).get("passwordResetRequested") != null);
    }

    @Test
    public void logoutEndsTheSessionHereAndOnTheServer() throws Exception {
        long id = register("2025550107", "Gus", "secret7");
        GuideLoginActivity guide = login("2025550107", "secret7");
        guide.viewPager.setCurrentItem(0);
        fragment(guide, GuideLoginFragment.class).getView().findViewById(R.id.loginOut).performClick();
        assertTrue(await(new Callable<Boolean>() {
            public Boolean call() {
                return SettingUtil.getInstance().getUserId() <= 0;
            }
        }));
        StartApp.idle();
        assertEquals(false, backendUser(id).get("loggedIn").getAsBoolean());
        assertEquals(null, UserOperDb.getInstance().getUserInfo(id));
        View page = fragment(guide, GuideLoginFragment.class).getView();
        assertEquals(View.VISIBLE, page.findViewById(R.id.view_login).getVisibility());
        assertTrue(StartApp.texts(guide).contains(string("sPersonalRegister")));
    }

    @Test
    public void personalInfoEditsNameMobileAndPassword() throws Exception {
        final long id = register("2025550108", "Hal", "secret8");
        register("2025550109", "Ivy", "secret9");
        final GuideLoginActivity guide = login("2025550108", "secret8");
        guide.viewPager.setCurrentItem(1);

        ChangeSingleInfoActivity single = open(info(guide).findViewById(R.id.rl_nickname), ChangeSingleInfoActivity.class);
        type(single.getWindow().getDecorView(), R.id.singleinfo_et, "");
        single.findViewById(com.common.utils.R.id.send_btn).performClick();
        assertEquals(string("sAlertContentNotNull"), toast());
        type(single.getWindow().getDecorView(), R.id.singleinfo_et, "Ivy");
        single.findViewById(com.common.utils.R.id.send_btn).performClick();
        back(guide, single);
        assertTrue(await(new Callable<Boolean>() {
            public Boolean call() {
                return string("sAlertNickNameExist").equals(toast());
            }
        }));
        single = open(info(guide).findViewById(R.id.rl_nickname), ChangeSingleInfoActivity.class);
        type(single.getWindow().getDecorView(), R.id.singleinfo_et, "Hal Jordan");
        single.findViewById(com.common.utils.R.id.send_btn).performClick();
        back(guide, single);
        assertTrue(await(new Callable<Boolean>() {
            public Boolean call() {
                return "Hal Jordan".equals(((TextView) info(guide).findViewById(R.id.nickname_content)).getText().toString());
            }
        }));
        assertEquals("Hal Jordan", backendUser(id).get("nickName").getAsString());
        assertEquals("Hal Jordan", UserOperDb.getInstance().getUserInfo(id).getNickName());

        ChangeMobileInfoActivity mobile = open(info(guide).findViewById(R.id.rl_mobile), ChangeMobileInfoActivity.class);
        assertEquals("2025550108", ((TextView) mobile.findViewById(R.id.singleinfo_et)).getText().toString());
        type(mobile.getWindow().getDecorView(), R.id.singleinfo_et, "2025550110");
        mobile.findViewById(com.common.utils.R.id.send_btn).performClick();
        back(guide, mobile);
        assertTrue(await(new Callable<Boolean>() {
            public Boolean call() {
                return "+1  2025550110".equals(((TextView) info(guide).findViewById(R.id.mobile_content)).getText().toString());
            }
        }));
        assertEquals("2025550110", backendUser(id).get("mobile").getAsString());
        assertEquals("US-+1=2025550110", SettingUtil.getInstance().getRegionCodeMobile());

        ChangePassActivity pass = open(info(guide).findViewById(R.id.rl_changepassword), ChangePassActivity.class);
        type(pass.getWindow().getDecorView(), R.id.et_old_password, "secret8");
        type(pass.getWindow().getDecorView(), R.id.et_new_password, "newpass8");
        type(pass.getWindow().getDecorView(), R.id.et_renew_password, "newpass9");
        pass.findViewById(R.id.submit).performClick();
        assertEquals(string("sAlertWrongPassword"), toast());
        type(pass.getWindow().getDecorView(), R.id.et_old_password, "wrong88");
        type(pass.getWindow().getDecorView(), R.id.et_renew_password, "newpass8");
        pass.findViewById(R.id.submit).performClick();
        back(guide, pass);
        assertTrue(await(new Callable<Boolean>() {
            public Boolean call() {
                return string("sAlertModifyFail").equals(toast());
            }
        }));
        assertEquals(SHA1Util.Md5("secret8"), backendUser(id).get("password").getAsString());
        pass = open(info(guide).findViewById(R.id.rl_changepassword), ChangePassActivity.class);
        type(pass.getWindow().getDecorView(), R.id.et_old_password, "secret8");
        type(pass.getWindow().getDecorView(), R.id.et_new_password, "newpass8");
        type(pass.getWindow().getDecorView(), R.id.et_renew_password, "newpass8");
        pass.findViewById(R.id.submit).performClick();
        back(guide, pass);
        assertTrue(await(new Callable<Boolean>() {
            public Boolean call() {
                return SHA1Util.Md5("newpass8").equals(backendUser(id).get("password").getAsString());
            }
        }));
        StartApp.idle();
        assertEquals(SHA1Util.Md5("newpass8"), UserOperDb.getInstance().getDefaultUser().getPassword());
    }

    private static View info(GuideLoginActivity guide) {
        return fragment(guide, PersonalInfoFragment.class).getView();
    }

    @Test
    public void avatarFromTheCameraIsCroppedAndUploaded() throws Exception {
        final long id = register("2025550111", "Jo", "secret11");
        GuideLoginActivity guide = login("2025550111", "secret11");
        assertEquals(2, guide.viewPager.getCurrentItem());
        org.robolectric.shadows.ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED);
        fragment(guide, GuideUploadHeaderFragment.class).getView().findViewById(R.id.txt_camera).performClick();
        Intent camera = startedAction(MediaStore.ACTION_IMAGE_CAPTURE);
        Bitmap photo = Bitmap.createBitmap(640, 480, Bitmap.Config.ARGB_8888);
        photo.eraseColor(Color.BLUE);
        FileOutputStream out = new FileOutputStream(UserLogic.getCameraPath(guide));
        photo.compress(Bitmap.CompressFormat.JPEG, 90, out);
        out.close();
        shadowOf(guide).receiveResult(camera, Activity.RESULT_OK, new Intent());
        Intent crop = startedAction("com.android.camera.action.CROP");
        assertEquals(200, crop.getIntExtra("outputX", 0));
        shadowOf(guide).receiveResult(crop, Activity.RESULT_OK,
                new Intent().putExtra("data", Bitmap.createBitmap(photo, 80, 0, 480, 480)));
        assertTrue(await(new Callable<Boolean>() {
            public Boolean call() {
                return backendUser(id).has("image");
            }
        }));
        String url = backendUser(id).get("image").getAsString();
        String key = url.substring(url.indexOf("/FileServer/") + "/FileServer/".length());
        assertTrue(key, BackendServer.instance().uploadedFiles().get(key).length > 0);
        assertTrue(await(new Callable<Boolean>() {
            public Boolean call() {
                return string("sAlertModifySuccess").equals(toast());
            }
        }));
        assertEquals(url, UserOperDb.getInstance().getUserInfo(id).getImage());
    }

    @Test
    public void aLoginOnAnotherPhoneForcesTheLogoutScreen() throws Exception {
        long id = register("2025550112", "Kim", "secret12");
        login("2025550112", "secret12");
        // the minute tick: the app starts its chat connection for the logged-in user
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(Intent.ACTION_TIME_TICK));
        StartApp.idle();
        Intent chat = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        while (!MsfService.class.getName().equals(chat.getComponent().getClassName())) {
            chat = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        }
        Robolectric.buildService(MsfService.class, chat).create().startCommand(0, 1);
        assertTrue(await(new Callable<Boolean>() {
            public Boolean call() {
                return SynoriaApplication.xmppConnection != null && SynoriaApplication.xmppConnection.isAuthenticated();
            }
        }));
        XMPPConnection other = new XMPPConnection(new ConnectionConfiguration(VersionDef.XMPP_HOST, VersionDef.XMPP_PORT, VersionDef.XMPP_SERVICE_NAME));
        other.connect();
        other.login(String.valueOf(id), SHA1Util.Md5("secret12"), "boobuzV1.1");
        ForceLogoutActivity force = next(ForceLogoutActivity.class);
        other.disconnect();
        assertTrue(SettingUtil.getInstance().getUserId() <= 0);
        assertTrue(StartApp.texts(force).contains(string("sForceLogoutTip")));
        force.findViewById(R.id.btn_force_logout).performClick();
        GuideLoginActivity guide = next(GuideLoginActivity.class);
        assertEquals(View.VISIBLE, fragment(guide, GuideLoginFragment.class).getView().findViewById(R.id.view_login).getVisibility());
        assertEquals(null, UserOperDb.getInstance().getDefaultUser());
    }

    @Test
    public void milesAreUploadedAndKeptWhenTheUploadFails() throws Exception {
        final long id = register("2025550113", "Lea", "secret13");
        GuideLoginActivity guide = login("2025550113", "secret13");
        String server = VersionDef.SERVICEURL;
        VersionDef.SERVICEURL = "http://127.0.0.1:1/";
        MileRule.addMiles(10, 2, guide, id);
        assertTrue(await(new Callable<Boolean>() {
            public Boolean call() {
                return SettingUtil.getInstance().getMiles() == 10;
            }
        }));
        VersionDef.SERVICEURL = server;
        MileRule.addMiles(5, 2, guide, id);
        assertTrue(await(new Callable<Boolean>() {
            public Boolean call() {
                return backendUser(id).get("miles").getAsInt() == 15;
            }
        }));
        StartApp.idle();
        assertEquals(0, SettingUtil.getInstance().getMiles());
        assertEquals(15, UserOperDb.getInstance().getUserInfo(id).getMiles());
        assertEquals(string("sGetMileTip") + 15, toast());
    }
}
