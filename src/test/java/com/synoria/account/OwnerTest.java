package com.synoria.account;

import android.app.Activity;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.synoria.StartApp;
import com.synoria.map.HorairesActivity;
import com.synoria.map.logics.OwnPlaceLogic;
import com.synoria.map.bean.InfoBarItem;
import com.synoria.taxi.activitys.BoobuzInfoActivity;
import com.synoria.taxi.activitys.ChangeSingleInfoActivity;
import com.synoria.taxi.activitys.CountrySelectActivity;
import com.synoria.taxi.activitys.ManagePlaceActivity;
import com.synoria.taxi.activitys.OwnNewPlaceActivity;
import com.synoria.taxi.activitys.OwnPlaceEditActivity;
import com.synoria.taxi.activitys.OwnerInfoActivity;
import com.synoria.taxi.activitys.OwnerRegisterActivity;
import com.synoria.taxi.activitys.UserAccountActivity;
import com.synoria.trip.R;
import com.synoria.utils.SettingUtil;
import com.synoria.utils.VersionDef;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.concurrent.Callable;

import static com.synoria.account.Accounts.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class OwnerTest {

    @Before
    public void freshPhone() throws Exception {
        Accounts.freshPhone();
    }

    /** The first country offered (the one of the app's language), as the user picks it. */
    private static void pickCountry(Activity host, int row) throws Exception {
        Activity countries = open(host.findViewById(row), CountrySelectActivity.class);
        ((ListView) ((ViewGroup) countries.findViewById(R.id.lv)).getChildAt(0)).performItemClick(null, 0, 0);
        back(host, countries);
    }

    @Test
    public void becomingAnOwnerIsSentAndMarksTheAccount() throws Exception {
        final long id = register("2025550301", "Quinn", "secret31");
        UserAccountActivity hub = hub("2025550301", "secret31");
        assertEquals(string("sBecomeBusinessOwner"), text(hub, R.id.textview_owner_info));
        final OwnerRegisterActivity form = open(hub.findViewById(R.id.ll_owner_info), OwnerRegisterActivity.class);
        type(form, R.id.edittext_lastname, "Quinn");
        type(form, R.id.edittext_firstname, "Harley");
        type(form, R.id.edittext_birthcity, "Lyon");
        type(form, R.id.edittext_id, "FR-889911");
        form.findViewById(R.id.textview_submit).performClick();
        assertEquals(string("sAlertContentNotNull"), toast());
        form.findViewById(R.id.layout_birth_date).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok).performClick();
        pickCountry(form, R.id.layout_birth_country);
        assertEquals(string("sCountry_2000000"), text(form, R.id.textview_country_value));
        form.findViewById(R.id.textview_submit).performClick();
        assertTrue(await(new Callable<Boolean>() {
            public Boolean call() {
                return form.isFinishing();
            }
        }));
        JsonObject tenant = post(VersionDef.SERVICEURL + "getCommercialTenantInfo", "{\"userId\":" + id + "}");
        assertEquals("Harley", tenant.get("firstName").getAsString());
        assertEquals(2000000, tenant.get("birthCountry").getAsInt());
        assertEquals(8, backendUser(id).get("userType").getAsInt() & 8);
        assertTrue(SettingUtil.getInstance().isUserType(8));
        resume(hub);
        assertEquals(string("sManageMyBusinessInfo"), text(hub, R.id.textview_owner_info));
    }

    @Test
    public void ownerInfoIsShownAndOnlyAChangeIsSent() throws Exception {
        final long id = register("2025550302", "Rita", "secret32");
        long born = new java.text.SimpleDateFormat("dd.MM.yyyy").parse("05.03.1990").getTime();
        post(VersionDef.SERVICEURL + "sendCommercialTenantInfo", "{\"userId\":" + id + ",\"tenant\":{\"firstName\":\"Rita\","
                + "\"lastName\":\"Stone\",\"birthCity\":\"Nice\",\"birthCountry\":2000000,\"IDNum\":\"ID-77\",\"birthDate\":" + born + "}}");
        UserAccountActivity hub = hub("2025550302", "secret32");
        assertEquals(string("sManageMyBusinessInfo"), text(hub, R.id.textview_owner_info));
        final OwnerInfoActivity info = open(hub.findViewById(R.id.ll_owner_info), OwnerInfoActivity.class);
        assertTrue(await(new Callable<Boolean>() {
            public Boolean call() {
                return "Rita".equals(text(info, R.id.textview_first_name));
            }
        }));
        assertEquals("05.03.1990", text(info, R.id.textview_birth_date));
        assertEquals(string("sCountry_2000000"), text(info, R.id.textview_birth_country));
        assertEquals("ID-77", text(info, R.id.textview_id));
        info.findViewById(com.common.utils.R.id.send_btn).performClick();
        assertTrue(info.isFinishing());

        final OwnerInfoActivity again = open(hub.findViewById(R.id.ll_owner_info), OwnerInfoActivity.class);
        assertTrue(await(new Callable<Boolean>() {
            public Boolean call() {
                return "Stone".equals(text(again, R.id.textview_last_name));
            }
        }));
        ChangeSingleInfoActivity edit = open(again.findViewById(R.id.layout_first_name), ChangeSingleInfoActivity.class);
        type(edit, R.id.singleinfo_et, "Margarita");
        edit.findViewById(com.common.utils.R.id.send_btn).performClick();
        back(again, edit);
        again.findViewById(com.common.utils.R.id.send_btn).performClick();
        assertTrue(await(new Callable<Boolean>() {
            public Boolean call() throws Exception {
                return "Margarita".equals(post(VersionDef.SERVICEURL + "getCommercialTenantInfo", "{\"userId\":" + id + "}").get("firstName").getAsString());
            }
        }));
        assertEquals(born, post(VersionDef.SERVICEURL + "getCommercialTenantInfo", "{\"userId\":" + id + "}").get("birthDate").getAsLong());
    }

    @Test
    public void claimingAPlaceChecksItsFormAndStopsAtTheMapLookup() throws Exception {
        register("2025550303", "Sam", "secret33");
        UserAccountActivity hub = hub("2025550303", "secret33");
        ManagePlaceActivity places = open(hub.findViewById(R.id.rl_manage_place), ManagePlaceActivity.class);
        assertEquals(string("sNoResult"), text(places, R.id.taxi_list_empty));
        OwnNewPlaceActivity claim = open(places.findViewById(R.id.info_action), OwnNewPlaceActivity.class);
        claim.findViewById(R.id.textview_submit).performClick();
        assertEquals("Address not null", toast());
        claim.findViewById(R.id.textview_search_map).performClick();
        started(com.synoria.map.SearchActivity.class);
        // the place the user picks in the search screen, as that screen hands it over
        InfoBarItem place = new InfoBarItem();
        place.m_nPoiId = 4242;
        place.m_strSimpleName = "Cafe du Port";
        OwnPlaceLogic.getInstance().notifyChange(place);
        assertEquals("Cafe du Port", text(claim, R.id.textview_search_map));
        claim.findViewById(R.id.textview_submit).performClick();
        assertEquals("License Number not null", toast());
        type(claim, R.id.edittext_license_number, "SIRET-123");
        type(claim, R.id.edittext_license_postcode, "13002");
        claim.findViewById(R.id.textview_submit).performClick();
        // the place's map data would come from the map engine, whose stand-in has none
        awaitToast("sFailed");
    }

    @Test
    public void ownedPlaceTextsAreSentAndHoursKeptToTwoADay() throws Exception {
        register("2025550304", "Tom", "secret34");
        Activity home = StartApp.home();
        // what the place page (InformationActivity) sends for a place its owner edits
        home.startActivity(new Intent(home, OwnPlaceEditActivity.class).putExtra("poiId", 4343L).putExtra("poiName", "Bar Tom")
                .putExtra("staticPoiName", "Bar Tom").putExtra("staticLng", 539000L).putExtra("staticLat", 4330000L).putExtra("bShowProduct", false));
        final OwnPlaceEditActivity edit = next(OwnPlaceEditActivity.class);
        BoobuzInfoActivity texts = next(BoobuzInfoActivity.class);
        assertEquals(string("sSubmit"), text(texts, com.common.utils.R.id.send_btn));
        type(texts, R.id.et_brief, "Tapas by the sea");
        type(texts, R.id.et_detail, "Open late, terrace on the harbour.");
        texts.findViewById(com.common.utils.R.id.send_btn).performClick();
        back(edit, texts);
        assertTrue(await(new Callable<Boolean>() {
            public Boolean call() {
                return edit.isFinishing();
            }
        }));
        assertEquals("Tapas by the sea", org.robolectric.Shadows.shadowOf(edit).getResultIntent().getStringExtra("summary"));
        JsonObject page = post(VersionDef.UPLOADSERVICEURL + "getOnlinePoiInfoList3", "{\"userId\":0,\"ids\":[{\"poiId\":4343,\"poiResourceType\":1}]}")
                .getAsJsonArray("infor").get(0).getAsJsonObject();
        assertEquals("Open late, terrace on the harbour.", page.get("content").getAsString());

        // the hours: Monday already has two entries, Tuesday none
        home.startActivity(new Intent(home, HorairesActivity.class)
                .putExtra("json", "{\"shop\":[{\"time\":[{\"open\":540,\"close\":720},{\"open\":840,\"close\":1080}]},{\"time\":[]},{\"time\":[]},{\"time\":[]},{\"time\":[]},{\"time\":[]},{\"time\":[]}]}"));
        HorairesActivity hours = next(HorairesActivity.class);
        assertEquals(2, ((ListView) hours.findViewById(R.id.listview_horaires)).getAdapter().getCount());
        allDay(hours, 0);
        assertEquals(string("sScheduleSetTip2"), toast());
        allDay(hours, 1);
        assertEquals(3, ((ListView) hours.findViewById(R.id.listview_horaires)).getAdapter().getCount());
        hours.findViewById(com.common.utils.R.id.send_btn).performClick();
        String json = org.robolectric.Shadows.shadowOf(hours).getResultIntent().getStringExtra("json");
        assertEquals("{\"shop\":[{\"time\":[{\"close\":720,\"open\":540},{\"close\":1080,\"open\":840}]},{\"time\":[{\"close\":1440,\"open\":0}]},"
                + "{\"time\":[]},{\"time\":[]},{\"time\":[]},{\"time\":[]},{\"time\":[]}]}", json);
    }

    /** The hours screen's add button: this weekday (0 Monday), open all day. */
    private static void allDay(HorairesActivity hours, int day) {
        hours.findViewById(R.id.img_add_hour).performClick();
        android.app.Dialog days = ShadowDialog.getLatestDialog();
        ListView list = (ListView) days.findViewById(R.id.listview);
        list.getAdapter().getView(day, null, list).performClick();
        list.getAdapter().getView(7, null, list).performClick();
        days.findViewById(R.id.textview_next).performClick();
        StartApp.idle();
    }
}
