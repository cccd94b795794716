/*
 * Drives the business-owner screens under Robolectric against the backend at the service URLs.
 * Each test registers its own user under a distinct mobile number and logs in through the login
 * screen to reach the account hub. It then walks one path: the owner form, the owner info editor,
 * the place-claim form, or the place-edit and opening-hours screens. Results are checked three
 * ways: texts and toasts on screen, records read back from the backend with post or backendUser,
 * and the result intents that screens hand back.
 */
package com.synoria.account;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.ListView;
import com.google.gson.JsonObject;
import com.synoria.StartApp;
import com.synoria.map.HorairesActivity;
import com.synoria.map.SearchActivity;
import com.synoria.map.bean.InfoBarItem;
import com.synoria.map.logics.OwnPlaceLogic;
import com.synoria.taxi.activitys.*;
import com.synoria.trip.R;
import com.synoria.utils.SettingUtil;
import com.synoria.utils.VersionDef;
import java.util.concurrent.Callable;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import static com.synoria.account.Accounts.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class OwnerTest {

    /**
     * Runs before each test and drops the app's static database handle, so the app opens it again
     * in this test's files.
     */
    @Before
    public void freshPhone() throws Exception {
        Accounts.freshPhone();
    }

    /**
     * Reads the owner record the backend holds for this user id. Each call is a new request, so a
     * check made after a submit sees what the server stores at that moment.
     */
    private static JsonObject tenant(long id) throws Exception {
        return post(VersionDef.SERVICEURL + "getCommercialTenantInfo", "{\"userId\":" + id + "}");
    }

    /**
     * Polls through the shared await until the screen has called finish, and fails the test when
     * await returns false.
     */
    private static void awaitFinish(final Activity screen) throws Exception {
        assertTrue(await(new Callable<Boolean>() {
            public Boolean call() {
                return screen.isFinishing();
            }
        }));
    }

    @Test
    public void becomingAnOwnerIsSentAndMarksTheAccount() throws Exception {
        long id = register("2025550301", "Quinn", "secret31");
        UserAccountActivity hub = hub("2025550301", "secret31");
        // Before any owner data exists, the hub's owner row offers to become an owner. Once the
        // account is marked, the same row switches to the manage text.
        assertEquals(string("sBecomeBusinessOwner"), text(hub, R.id.textview_owner_info));
        OwnerRegisterActivity form = open(hub.findViewById(R.id.ll_owner_info), OwnerRegisterActivity.class);
        type(form, R.id.edittext_lastname, "Quinn");
        type(form, R.id.edittext_firstname, "Harley");
        type(form, R.id.edittext_birthcity, "Lyon");
        type(form, R.id.edittext_id, "FR-889911");
        // Submitting with the birth date and birth country still empty is refused with the
        // content-not-null toast.
        click(form, R.id.textview_submit);
        assertEquals(string("sAlertContentNotNull"), toast());
        click(form, R.id.layout_birth_date);
        // Accepts the date picker at whatever date it preselects. Only the first name and country
        // are checked on the backend afterwards, not the date.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok).performClick();
        // Picks the first row of the country list, which must be the one named by
        // sCountry_2000000, so the backend receives birthCountry 2000000.
        pick(form, form.findViewById(R.id.layout_birth_country), CountrySelectActivity.class);
        assertEquals(string("sCountry_2000000"), text(form, R.id.textview_country_value));
        click(form, R.id.textview_submit);
        awaitFinish(form);
        assertEquals("Harley", tenant(id).get("firstName").getAsString());
        assertEquals(2000000, tenant(id).get("birthCountry").getAsInt());
        // Masks bit 8 of the backend's userType, so the check passes whatever other bits are set.
        // The local settings must carry the same flag.
        assertEquals(8, backendUser(id).get("userType").getAsInt() & 8);
        assertTrue(SettingUtil.getInstance().isUserType(8));
        // Bringing the hub to the front again makes it show the new user type, so its owner row
        // now reads the manage text.
        resume(hub);
        assertEquals(string("sManageMyBusinessInfo"), text(hub, R.id.textview_owner_info));
    }

    @Test
    public void ownerInfoIsShownAndOnlyAChangeIsSent() throws Exception {
        long id = register("2025550302", "Rita", "secret32");
        // Parsed with the dd.MM.yyyy pattern in the default time zone into epoch milliseconds. The
        // screen must format it back into the same text, and the same value must survive the later
        // edit.
        long born = new java.text.SimpleDateFormat("dd.MM.yyyy").parse("05.03.1990").getTime();
        // Stores the owner data straight on the backend, so the info screen has a record to load.
        post(VersionDef.SERVICEURL + "sendCommercialTenantInfo", "{\"userId\":" + id + ",\"tenant\":{\"firstName\":\"Rita\","
                + "\"lastName\":\"Stone\",\"birthCity\":\"Nice\",\"birthCountry\":2000000,\"IDNum\":\"ID-77\",\"birthDate\":" + born + "}}");
        UserAccountActivity hub = hub("2025550302", "secret32");
        final OwnerInfoActivity info = open(hub.findViewById(R.id.ll_owner_info), OwnerInfoActivity.class);
        // The info screen fills its fields only after its load completes, so the test polls for
        // the ID number before reading any other field.
        assertTrue(await(new Callable<Boolean>() {
            public Boolean call() {
                return "ID-77".equals(text(info, R.id.textview_id));
            }
        }));
        assertEquals("Rita", text(info, R.id.textview_first_name));
        assertEquals("05.03.1990", text(info, R.id.textview_birth_date));
        assertEquals(string("sCountry_2000000"), text(info, R.id.textview_birth_country));
        ChangeSingleInfoActivity edit = open(info.findViewById(R.id.layout_first_name), ChangeSingleInfoActivity.class);
        // Sends the single-field editor without typing, so the value it hands back equals the one
        // already shown.
        click(edit, com.common.utils.R.id.send_btn);
        back(info, edit);
        // nothing changed: the screen closes without sending
        click(info, com.common.utils.R.id.send_btn);
        // Asserted at once rather than awaited: with nothing changed, the click itself finishes
        // the screen.
        assertTrue(info.isFinishing());

        // A second info screen opened from the same hub loads the record again, because the first
        // one has finished.
        final OwnerInfoActivity again = open(hub.findViewById(R.id.ll_owner_info), OwnerInfoActivity.class);
        assertTrue(await(new Callable<Boolean>() {
            public Boolean call() {
                return "Rita".equals(text(again, R.id.textview_first_name));
            }
        }));
        edit = open(again.findViewById(R.id.layout_first_name), ChangeSingleInfoActivity.class);
        type(edit, R.id.singleinfo_et, "Margarita");
        click(edit, com.common.utils.R.id.send_btn);
        back(again, edit);
        click(again, com.common.utils.R.id.send_btn);
        // This time the change is sent before the screen closes, so finishing is awaited and the
        // success toast is then the latest one.
        awaitFinish(again);
        assertEquals(string("sSendSuccess"), toast());
        assertEquals("Margarita", tenant(id).get("firstName").getAsString());
        // The untouched birth date must come back with the same milliseconds, which shows that
        // only the first name changed.
        assertEquals(born, tenant(id).get("birthDate").getAsLong());
    }

    @Test
    public void claimingAPlaceChecksItsFormAndStopsAtTheMapLookup() throws Exception {
        register("2025550303", "Sam", "secret33");
        UserAccountActivity hub = hub("2025550303", "secret33");
        ManagePlaceActivity places = open(hub.findViewById(R.id.rl_manage_place), ManagePlaceActivity.class);
        // A new user owns no places, so the list shows its empty text.
        assertEquals(string("sNoResult"), text(places, R.id.taxi_list_empty));
        OwnNewPlaceActivity claim = open(places.findViewById(R.id.info_action), OwnNewPlaceActivity.class);
        click(claim, R.id.textview_submit);
        // The address check comes first, and its message is compared as a literal text rather than
        // through string().
        assertEquals("Address not null", toast());
        click(claim, R.id.textview_search_map);
        // Only asserts that the search screen was requested. That screen is never opened, and the
        // place it would return is injected below.
        started(SearchActivity.class.getName());
        // the place the user picks on the search screen, as that screen hands it over
        InfoBarItem place = new InfoBarItem();
        place.m_nPoiId = 4242;
        place.m_strSimpleName = "Cafe du Port";
        OwnPlaceLogic.getInstance().notifyChange(place);
        assertEquals("Cafe du Port", text(claim, R.id.textview_search_map));
        click(claim, R.id.textview_submit);
        // With an address set, the next check is for the license number.
        assertEquals("License Number not null", toast());
        type(claim, R.id.edittext_license_number, "SIRET-123");
        type(claim, R.id.edittext_license_postcode, "13002");
        click(claim, R.id.textview_submit);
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
        // The edit screen starts the texts screen itself, with no click, so both are taken in a
        // row from the recorded intents.
        OwnPlaceEditActivity edit = next(OwnPlaceEditActivity.class);
        BoobuzInfoActivity texts = next(BoobuzInfoActivity.class);
        assertEquals(string("sSubmit"), text(texts, com.common.utils.R.id.send_btn));
        type(texts, R.id.et_brief, "Tapas by the sea");
        type(texts, R.id.et_detail, "Open late, terrace on the harbour.");
        click(texts, com.common.utils.R.id.send_btn);
        // Handing the texts back makes the edit screen finish, with the brief text as its summary
        // extra.
        back(edit, texts);
        awaitFinish(edit);
        assertEquals("Tapas by the sea", shadowOf(edit).getResultIntent().getStringExtra("summary"));
        // Reads back the place record for poi 4343 and resource type 1 from the upload service.
        // The detail text is stored as its content.
        JsonObject page = post(VersionDef.UPLOADSERVICEURL + "getOnlinePoiInfoList3", "{\"userId\":0,\"ids\":[{\"poiId\":4343,\"poiResourceType\":1}]}")
                .getAsJsonArray("infor").get(0).getAsJsonObject();
        assertEquals("Open late, terrace on the harbour.", page.get("content").getAsString());

        // the hours (no screen of the app opens this one): Monday already has two entries, Tuesday none
        String week = "{\"time\":[]},{\"time\":[]},{\"time\":[]},{\"time\":[]},{\"time\":[]}]}";
        // Seven day objects, Monday first. Each holds open and close values in the units the
        // screen uses, and all day is written as open 0, close 1440.
        home.startActivity(new Intent(home, HorairesActivity.class).putExtra("json",
                "{\"shop\":[{\"time\":[{\"close\":720,\"open\":540},{\"close\":1080,\"open\":840}]},{\"time\":[]}," + week));
        HorairesActivity hours = next(HorairesActivity.class);
        // Monday already has two entries, so adding a third is refused with the schedule tip
        // toast.
        allDay(hours, 0);
        assertEquals(string("sScheduleSetTip2"), toast());
        allDay(hours, 1);
        // The list now has three rows, Monday's two and Tuesday's new one, so rows count entries
        // and days without entries add none.
        assertEquals(3, ((ListView) hours.findViewById(R.id.listview_horaires)).getAdapter().getCount());
        click(hours, com.common.utils.R.id.send_btn);
        // The result leaves Monday as it was, gives Tuesday a single 0 to 1440 entry and keeps the
        // other five days empty. Each entry is written close before open.
        assertEquals("{\"shop\":[{\"time\":[{\"close\":720,\"open\":540},{\"close\":1080,\"open\":840}]},{\"time\":[{\"close\":1440,\"open\":0}]},"
                + week, shadowOf(hours).getResultIntent().getStringExtra("json"));
    }

    /** The hours screen's add button: this weekday (0 Monday), open all day. */
    private static void allDay(HorairesActivity hours, int day) {
        click(hours, R.id.img_add_hour);
        Dialog days = ShadowDialog.getLatestDialog();
        ListView list = (ListView) days.findViewById(R.id.listview);
        // Clicks a row view the adapter builds fresh for this weekday, rows 0 to 6 being the days.
        list.getAdapter().getView(day, null, list).performClick();
        // Row 7, after the seven days, is the all-day choice, which yields the 0 to 1440 entry.
        list.getAdapter().getView(7, null, list).performClick();
        days.findViewById(R.id.textview_next).performClick();
        // Runs the app's queued work so the list and toast reflect the new entry before the caller
        // checks them.
        StartApp.idle();
    }
}
