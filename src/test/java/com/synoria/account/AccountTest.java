package com.synoria.account;

import android.view.View;
import android.widget.TextView;

import com.synoria.StartApp;
import com.synoria.db.UserOperDb;
import com.synoria.taxi.activitys.GuideLoginActivity;
import com.synoria.taxi.bean.DefaultUser;
import com.synoria.taxi.fragments.GuideLoginFragment;
import com.synoria.trip.R;
import com.synoria.utils.SHA1Util;
import com.synoria.utils.SettingUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.Callable;

import static com.synoria.account.Accounts.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class AccountTest {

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
                return page.findViewById(R.id.view_loginout).getVisibility() == View.VISIBLE;
            }
        }));
        assertEquals(id, SettingUtil.getInstance().getUserId());
        assertEquals("Ann", ((TextView) page.findViewById(R.id.nickName)).getText().toString());
        assertEquals("Ann", UserOperDb.getInstance().getUserInfo(id).getNickName());
        DefaultUser remembered = UserOperDb.getInstance().getDefaultUser();
        assertEquals(SHA1Util.Md5("secret1"), remembered.getPassword());
        assertEquals("US-+1=2025550101", SettingUtil.getInstance().getRegionCodeMobile());
        assertEquals(true, backendUser(id).get("loggedIn").getAsBoolean());
        System.out.println(StartApp.texts(guide));
    }
}
