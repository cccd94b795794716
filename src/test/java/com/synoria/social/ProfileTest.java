/*
 * Robolectric tests drive the user's own page, its products, the visibility switch and the list of
 * people discovered, and check the results on the backend through Users.travel and Users.social.
 * tab clicks a tab and returns the view of the fragment behind it. back hands a finished child
 * screen's result to its host. submitted clicks the page's send button and waits for the success
 * toast. Edits made in child screens reach the server only after the host's text_submit is
 * clicked, so the tests follow the order edit, back, submit, then poll the backend.
 */
package com.synoria.social;

import android.app.Activity;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.synoria.StartApp;
import com.synoria.map.DiscoveryActivity;
import com.synoria.map.fragments.ViewBoobuzFragment;
import com.synoria.taxi.activitys.ChangeSingleInfoActivity;
import com.synoria.taxi.activitys.LoginActivity;
import com.synoria.taxi.activitys.ProductEditActivity;
import com.synoria.taxi.activitys.UserAccountActivity;
import com.synoria.taxi.fragments.GuideUploadBoobuzFragment;
import com.synoria.trip.R;
import com.synoria.utils.SettingUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** K1-K3, K11: the own page (menu head, then its "page" tab), its products, its visibility, and the people discovered. */
@RunWith(RobolectricTestRunner.class)
public class ProfileTest {

    @Before
    public void phone() throws Exception {
        Users.freshPhone();
    }

    @After
    public void stop() {
        Users.stopServices();
    }

    /** The login page, after login, shows five tabs: the fourth is the own page, the fifth the page as others see it. */
    static View tab(Activity guide, int i) {
        ((LinearLayout) guide.findViewById(R.id.tab_layout)).getChildAt(i).performClick();
        // The fragment is looked up only after idling, once the click has been handled.
        StartApp.idle();
        for (Fragment f : ((FragmentActivity) guide).getSupportFragmentManager().getFragments()) {
            // Only indices 3 and 4 map to a fragment here; any other index, or a tab whose
            // fragment is not attached, ends in the AssertionError below.
            if (i == 3 && f instanceof GuideUploadBoobuzFragment || i == 4 && f instanceof ViewBoobuzFragment) {
                return f.getView();
            }
        }
        throw new AssertionError("no tab " + i);
    }

    /** Hands the finished screen's result back to the screen that asked for it. */
    static void back(Activity host, Activity child) {
        // The child must have called finish; receiveResult finds the pending request by the
        // child's launch intent, and the result code and data come from the child's shadow.
        assertTrue(child.isFinishing());
        shadowOf(host).receiveResult(child.getIntent(), shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
        StartApp.idle();
    }

    static String boobuz(Users.User u, String field) throws Exception {
        // Reads one field of the user's profile record from the backend as a string; visible comes
        // back as the text true or false.
        return Users.travel("getBoobuzInfor", "{\"userId\":" + u.id + "}").get(field).getAsString();
    }

    static int products(Users.User u) throws Exception {
        // Counts the products of poiType 3 the backend holds for the user.
        return Users.social("getOnlinePoiProducts", "{\"userId\":" + u.id + ",\"poiType\":3}").getAsJsonArray("products").size();
    }

    static boolean discovers(Users.User who, Users.User whom) throws Exception {
        // Searches as who with a fixed gender and category filter and scans only the first page of
        // 20 entries, so whom is found only if the filter lets them in and they fall on that page.
        JsonArray info = Users.social("discoverNewFriends", "{\"userId\":" + who.id
                + ",\"gender\":\"1\",\"categories\":\"101,102,103,105\",\"page\":1,\"pageSize\":20}").getAsJsonArray("info");
        for (int i = 0; i < info.size(); i++) {
            if (info.get(i).getAsJsonObject().get("userId").getAsLong() == whom.id) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void myPageCityIsSentAndShownAsOthersSeeIt() throws Exception {
        Activity home = StartApp.home();
        final Users.User ann = Users.register("Ann");
        Activity guide = Users.login(home, ann);
        tab(guide, 3).findViewById(R.id.rl_city).performClick();
        Activity city = StartApp.next();
        assertEquals(ChangeSingleInfoActivity.class, city.getClass());
        ((EditText) city.findViewById(R.id.singleinfo_et)).setText("Lyon");
        city.findViewById(com.common.utils.R.id.send_btn).performClick();
        // After back the city is only held on the page; the server value is polled after submit,
        // and tab 4 then shows the page as others see it.
        back(guide, city);
        guide.findViewById(com.common.utils.R.id.text_submit).performClick();
        assertTrue(StartApp.await(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                return "Lyon".equals(boobuz(ann, "city"));
            }
        }));
        tab(guide, 4);
        assertTrue(StartApp.texts(guide).toString(), PushTest.shows(guide, "Lyon"));
    }

    @Test
    public void aProductIsAddedToMyPageAndDeletedWhenTheRowIsLongPressed() throws Exception {
        Activity home = StartApp.home();
        // the page loads its products over Wi-Fi
        MomentTest.network(ConnectivityManager.TYPE_WIFI, true);
        final Users.User ann = Users.register("Ann");
        Activity guide = Users.login(home, ann);
        tab(guide, 3).findViewById(R.id.rl_difm).performClick();
        Activity edit = StartApp.next();
        assertEquals(ProductEditActivity.class, edit.getClass());
        ((EditText) edit.findViewById(R.id.edit_first)).setText("Guided walk");
        // The first send has a name but no price, so the screen stays open and shows the price
        // toast.
        edit.findViewById(com.common.utils.R.id.send_btn).performClick();
        // a product needs a price
        assertEquals(edit.getString(com.common.utils.R.string.sPriceNotEmpty), ShadowToast.getTextOfLatestToast());
        ((EditText) edit.findViewById(R.id.edit_fifth)).setText("25");
        edit.findViewById(com.common.utils.R.id.send_btn).performClick();
        back(guide, edit);
        // Before submit, the product is shown only from the result handed back to the page.
        assertTrue(PushTest.shows(guide, "Guided walk"));
        guide.findViewById(com.common.utils.R.id.text_submit).performClick();
        assertTrue(StartApp.await(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                return products(ann) == 1;
            }
        }));
        assertEquals("Guided walk", Users.social("getOnlinePoiProducts", "{\"userId\":" + ann.id + ",\"poiType\":3}")
                .getAsJsonArray("products").get(0).getAsJsonObject().get("productName").getAsString());

        // the page opened again lists it from the server; a long press deletes it
        home.findViewById(R.id.top_view).performClick();
        Activity again = StartApp.next();
        final ListView list = (ListView) tab(again, 3).findViewById(R.id.pro_lv);
        assertTrue(StartApp.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return list.getAdapter() != null && list.getAdapter().getCount() == 1;
            }
        }));
        // Calls the listener directly for position 0 with a null view instead of pressing a row
        // view.
        list.getOnItemLongClickListener().onItemLongClick(list, null, 0, 0);
        ShadowDialog.getLatestDialog().findViewById(R.id.del_view).performClick();
        // The delete chosen in the dialog reaches the server only through this submit; the poll
        // then expects zero products.
        again.findViewById(com.common.utils.R.id.text_submit).performClick();
        assertTrue(StartApp.await(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                return products(ann) == 0;
            }
        }));
    }

    /** Sends the own page and waits for its success toast. */
    static void submitted(final Activity guide) throws Exception {
        // Clearing toasts first keeps an earlier success toast from ending this wait at once.
        ShadowToast.reset();
        guide.findViewById(com.common.utils.R.id.text_submit).performClick();
        assertTrue(StartApp.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return guide.getString(com.common.utils.R.string.sSendSuccess).equals(ShadowToast.getTextOfLatestToast());
            }
        }));
    }

    @Test
    public void aSentProductIsNotCreatedAgainWhenAnotherIsAddedOrItIsEdited() throws Exception {
        Activity home = StartApp.home();
        MomentTest.network(ConnectivityManager.TYPE_WIFI, true);
        final Users.User ann = Users.register("Ann");
        Activity guide = Users.login(home, ann);
        // Three rounds: two products are added, then the first one sent is renamed; each round
        // ends in a submit, so the server must end with two products, the first named Guided tour.
        for (String name : new String[]{"Guided walk", "Night walk", "Guided tour"}) {
            if (name.equals("Guided tour")) { // the first product, sent before, is edited
                ListView list = (ListView) tab(guide, 3).findViewById(R.id.pro_lv);
                // Clicking row 0 opens the editor on the first product that is already sent,
                // instead of on a new one.
                list.getOnItemClickListener().onItemClick(list, null, 0, 0);
            } else {
                tab(guide, 3).findViewById(R.id.rl_difm).performClick();
            }
            Activity edit = StartApp.next();
            ((EditText) edit.findViewById(R.id.edit_first)).setText(name);
            ((EditText) edit.findViewById(R.id.edit_fifth)).setText("25");
            edit.findViewById(com.common.utils.R.id.send_btn).performClick();
            back(guide, edit);
            submitted(guide);
        }
        JsonArray products = Users.social("getOnlinePoiProducts", "{\"userId\":" + ann.id + ",\"poiType\":3}").getAsJsonArray("products");
        // Three submits but two products; a count of 3 or 4 would mean an already sent product was
        // created again.
        assertEquals(2, products.size());
        assertEquals("Guided tour", products.get(0).getAsJsonObject().get("productName").getAsString());
    }

    @Test
    public void theVisibleSwitchShowsMeToOthersAndHidesMeAgain() throws Exception {
        Activity home = StartApp.home();
        final Users.User ann = Users.register("Ann");
        final Users.User bob = Users.register("Bob");
        // the login screen (as the system starts it) opens the account screen after login
        Activity login = Robolectric.buildActivity(LoginActivity.class, new Intent(home, LoginActivity.class)).setup().get();
        ((TextView) login.findViewById(R.id.txt_region)).setText("China +86");
        ((EditText) login.findViewById(R.id.et_username)).setText(ann.mobile);
        ((EditText) login.findViewById(R.id.et_password)).setText("secret1");
        login.findViewById(R.id.login).performClick();
        // Users.opened returns the account screen started by the login.
        Activity account = Users.opened(UserAccountActivity.class);
        // The first click makes Ann public; the wait needs both the local setting and Bob's
        // discovery results to show her.
        account.findViewById(R.id.rl_visible).performClick();
        assertTrue(StartApp.await(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                return SettingUtil.getInstance().getIsPublic() && discovers(bob, ann);
            }
        }));
        assertEquals("true", boobuz(ann, "visible"));
        assertEquals(account.getString(com.common.utils.R.string.sSetVisibleSuccess), ShadowToast.getTextOfLatestToast());
        // A second click turns visibility off again; both the setting and the discovery check must
        // flip back.
        account.findViewById(R.id.rl_visible).performClick();
        assertTrue(StartApp.await(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                return !SettingUtil.getInstance().getIsPublic() && !discovers(bob, ann);
            }
        }));
        assertEquals("false", boobuz(ann, "visible"));
    }

    @Test
    public void myPageShowsWhatVisiblePeopleSharedAndListsItInFull() throws Exception {
        Activity home = StartApp.home();
        Users.User ann = Users.register("Ann");
        Users.User bob = Users.register("Bob");
        Users.User cid = Users.register("Cid");
        // Bob is made visible and Cid hidden directly on the backend before login, so Ann's page
        // should list only Bob.
        Users.travel("editBoobuzInfor", "{\"userId\":" + bob.id + ",\"city\":\"Nice\",\"visible\":\"true\"}");
        Users.travel("editBoobuzInfor", "{\"userId\":" + cid.id + ",\"city\":\"Metz\",\"visible\":\"false\"}");
        Activity guide = Users.login(home, ann);
        View page = tab(guide, 4);
        assertTrue(StartApp.texts(guide).toString(), PushTest.shows(guide, bob.nick));
        assertTrue(!StartApp.texts(guide).contains(cid.nick));
        page.findViewById(R.id.layout_footprint_title).performClick();
        Activity all = StartApp.next();
        assertEquals(DiscoveryActivity.class, all.getClass());
        assertTrue(StartApp.texts(all).toString(), PushTest.shows(all, bob.nick));
        // A half-second pause and an idle let late list updates land before rows are counted; one
        // row is expected, Bob's.
        Thread.sleep(500);
        StartApp.idle();
        assertEquals(1, ((ListView) all.findViewById(R.id.map_list)).getAdapter().getCount());
    }
}
