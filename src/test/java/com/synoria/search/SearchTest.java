/*
 * Robolectric tests that drive the app's search, place card, information page, favourites and
 * photo screens through their real views, while EngineAnswers answers for the map engine. Each
 * test fills EngineAnswers' fields and then opens screens from home or the map with mapFromHome,
 * searchFrom or tourCard. It types or taps by visible text and checks the next started screen, the
 * texts shown, EngineAnswers.asked or the database. The @Before method clears saved history,
 * favourites and the route listeners, so that database rows and RouteLogic state do not carry from
 * one test to the next. Robolectric resets EngineAnswers' own fields through its @Resetter.
 */
package com.synoria.search;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.speech.tts.TextToSpeech;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;

import com.google.gson.Gson;
import com.synoria.CTopWnd;
import com.synoria.StartApp;
import com.synoria.bean.InformationJumpBean;
import com.synoria.bean.POIDetailBookInfoBean;
import com.synoria.bean.POIDetailInfoBean;
import com.synoria.bean.SearchResultItem;
import com.synoria.db.DbUtilDao;
import com.synoria.db.OperDb;
import com.synoria.jnibean.RecommendPOIBean;
import com.synoria.map.BrowserActivity;
import com.synoria.map.FavoriteActivity;
import com.synoria.map.InformationActivity;
import com.synoria.map.ImgPreviewActivity;
import com.synoria.map.ShowImageGridViewActivity;
import com.synoria.map.bean.PhotoInfo;
import com.synoria.map.bean.ImageItem;
import com.synoria.taxi.bean.UserInfoBean;
import com.synoria.utils.HttpServicesImp;
import com.synoria.utils.SocketServiceImp;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import com.synoria.map.MapActivity;
import com.synoria.map.MoreSearchActivity;
import com.synoria.map.SearchActivity;
import com.synoria.map.bean.AdressHistoryRecordBean;
import com.synoria.map.bean.FavoriteBean;
import com.synoria.map.bean.InfoBarItem;
import com.synoria.map.logics.DataChangeLogic;
import com.synoria.map.logics.RouteLogic;
import com.synoria.trip.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowTextToSpeech;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import static com.synoria.search.EngineAnswers.awaitShown;
import static com.synoria.search.EngineAnswers.place;
import static com.synoria.search.EngineAnswers.shown;
import static com.synoria.search.EngineAnswers.started;
import static com.synoria.search.EngineAnswers.tap;
import static com.synoria.search.EngineAnswers.tapRow;
import static com.synoria.search.EngineAnswers.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Every test runs with EngineAnswers shadowing CTopWnd and on a fixed 360 by 800 dp screen.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = EngineAnswers.class, qualifiers = "w360dp-h800dp")
public class SearchTest {

    @Before
    public void nothingSearchedYet() throws Exception {
        // Clears history and favourites so that counts and "not shown" checks see only this test's
        // rows.
        DbUtilDao.getDb().deleteAll(AdressHistoryRecordBean.class);
        DbUtilDao.getDb().deleteAll(FavoriteBean.class);
        // the map screens of earlier tests are gone and wait for no route point
        java.lang.reflect.Field waiting = DataChangeLogic.class.getDeclaredField("listeners");
        // The field is declared on DataChangeLogic but read from the RouteLogic instance, so
        // RouteLogic must be a DataChangeLogic. setAccessible lets a non-public field be read.
        waiting.setAccessible(true);
        ((List<?>) waiting.get(RouteLogic.getInstance())).clear();
    }

    static Activity mapFromHome() throws Exception {
        // Presses home's map button and fails unless the next started screen is MapActivity.
        StartApp.home().findViewById(R.id.map_img).performClick();
        Activity map = StartApp.next();
        assertEquals(MapActivity.class, map.getClass());
        return map;
    }

    static Activity searchFrom(Activity screen, int buttonId) {
        // Every entry point opens the same SearchActivity. The button pressed decides what a
        // picked place does, as aPickedPlaceGoesWhereTheSearchWasOpenedFor checks.
        screen.findViewById(buttonId).performClick();
        Activity search = StartApp.next();
        assertEquals(SearchActivity.class, search.getClass());
        return search;
    }

    /** A favourite as the app keeps it from its earlier versions. */
    static void favourite(String name) throws Exception {
        // Saved through Gson, so only the listed fields are set and the rest keep FavoriteBean's
        // defaults. The name fills both sPlaceName and m_sStaticName.
        DbUtilDao.getDb().save(new Gson().fromJson("{\"sPlaceName\":\"" + name + "\",\"m_sStaticName\":\"" + name
                + "\",\"m_OrigPoitype\":5001,\"pointx\":5,\"pointy\":6}", FavoriteBean.class));
    }

    @Test
    public void keywordSearchShowsTheEngineResultsTheMatchingFavouritesAndTheMoreList() throws Exception {
        favourite("Louvre garden");
        favourite("Orsay");
        SearchResultItem more = new SearchResultItem();
        // A result of category 501 is what the list shows as "View more". Tapping it opens the
        // more list, which searches again with type 501.
        more.m_eItemCategory = 501;
        EngineAnswers.results = new SearchResultItem[] { place("Louvre Museum", 7, 100, 200), more };
        Activity search = searchFrom(mapFromHome(), R.id.map_search_btn);
        type(search, "louvre");
        // The first search for a keyword is logged with type -1, and the whole string must match.
        assertTrue(EngineAnswers.asked.toString(), EngineAnswers.asked.contains("Search louvre trip=true type=-1"));
        List<String> shown = StartApp.texts(search);
        // "1 result" counts only the place, not the View more item. The favourite whose name
        // contains the keyword is listed, while "Orsay" is not.
        assertTrue(shown.toString(), shown.containsAll(Arrays.asList("Louvre Museum", "View more", "Louvre garden", "1 result")));
        assertFalse(shown.contains("Orsay"));

        tapRow(search, R.id.search_result_listView, "View more");
        Activity moreList = StartApp.next();
        assertEquals(MoreSearchActivity.class, moreList.getClass());
        awaitShown(moreList, "Louvre Museum");
        assertTrue(EngineAnswers.asked.contains("Search louvre trip=true type=501"));

        EngineAnswers.results = new SearchResultItem[0];
        // With no results and a one-letter keyword, the screen asks for a longer one.
        type(search, "q");
        assertTrue(StartApp.texts(search).contains("Try a longer keyword"));
    }

    @Test
    public void aPickedPlaceGoesWhereTheSearchWasOpenedFor() throws Exception {
        // Two results, so the map receives both places as the list around the picked one.
        EngineAnswers.results = new SearchResultItem[] { place("Louvre Museum", 7, 100, 200), place("Orsay", 3, 300, 400) };
        // The engine says every point can be routed to, which the route-target entry needs.
        EngineAnswers.routable = true;
        // the map: the place's card among the places found
        Activity map = mapFromHome();
        Activity search = searchFrom(map, R.id.map_search_btn);
        type(search, "museum");
        tapRow(search, R.id.search_result_listView, "Orsay");
        // The map is started with the action search_result, carrying the picked place and the
        // whole result list of two.
        Intent shown = started();
        assertEquals("search_result", shown.getAction());
        assertEquals("Orsay", ((InfoBarItem) shown.getSerializableExtra("InfoBarItem")).m_strResultText);
        assertEquals(2, ((List<?>) shown.getSerializableExtra("InfoBarList")).size());

        // a route point: the map plans the route to it
        search = searchFrom(map, R.id.map_route_target);
        type(search, "museum");
        tapRow(search, R.id.search_result_listView, "Louvre Museum");
        // For a route point the search closes itself and the map shows the place; no new screen is
        // started.
        assertTrue(search.isFinishing());
        awaitShown(map, "Louvre Museum");

        // the map centre, chosen with home's city button
        search = searchFrom(StartApp.home(), R.id.ll_select_city);
        assertEquals("Set a location", ((EditText) search.findViewById(R.id.search_edit)).getHint().toString());
        type(search, "museum");
        tapRow(search, R.id.search_result_listView, "Orsay");
        assertTrue(search.isFinishing());
        // The picked place's point (300, 400) becomes the position CTopWnd reports.
        assertEquals(300f, CTopWnd.GetPosition().x, 0.01);
        assertEquals(400f, CTopWnd.GetPosition().y, 0.01);
    }

    @Test
    public void historyListsEachPickedPlaceOnceNewestFirstAndDeletesOne() throws Exception {
        favourite("Louvre garden");
        EngineAnswers.results = new SearchResultItem[] { place("Louvre Museum", 7, 100, 200), place("Orsay", 3, 300, 400) };
        Activity map = mapFromHome();
        // Orsay is picked twice with Louvre Museum in between, so history must hold Orsay once and
        // list it first as the newest pick.
        for (String name : new String[] { "Orsay", "Louvre Museum", "Orsay" }) {
            Activity search = searchFrom(map, R.id.map_search_btn);
            type(search, "museum");
            tapRow(search, R.id.search_result_listView, name);
            // Pauses between picks so that no two picks fall in the same millisecond.
            Thread.sleep(5);
        }
        Activity search = searchFrom(map, R.id.map_search_btn);
        awaitShown(search, "Louvre Museum");
        List<String> shown = StartApp.texts(search);
        assertTrue(shown.toString(), shown.containsAll(Arrays.asList("Recent", "Favourites", "Louvre garden")));
        // indexOf equal to lastIndexOf means Orsay is shown exactly once.
        assertEquals(shown.lastIndexOf("Orsay"), shown.indexOf("Orsay"));
        assertTrue(shown.indexOf("Orsay") < shown.indexOf("Louvre Museum"));

        View row = shown(search.getWindow().getDecorView(), "Orsay");
        // Climbs from the text to the list row, whose history_item opens the delete dialog on a
        // long press.
        while (!(row.getParent() instanceof ListView))
            row = (View) row.getParent();
        row.findViewById(R.id.history_item).performLongClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.del_view).performClick();
        StartApp.idle();
        List<AdressHistoryRecordBean> left = DbUtilDao.getDb().findAll(AdressHistoryRecordBean.class);
        // Only the Louvre Museum record is left, so the three picks were kept as one record per
        // place.
        assertEquals(1, left.size());
        assertEquals("Louvre Museum", left.get(0).getsPlaceName());
        assertFalse(StartApp.texts(search).contains("Orsay"));
    }

    @Test
    public void deletingAllHistoryEmptiesTheRecentList() throws Exception {
        EngineAnswers.results = new SearchResultItem[] { place("Orsay", 3, 300, 400) };
        Activity map = mapFromHome();
        Activity search = searchFrom(map, R.id.map_search_btn);
        type(search, "museum");
        tapRow(search, R.id.search_result_listView, "Orsay");
        search = searchFrom(map, R.id.map_search_btn);
        View row = awaitShown(search, "Orsay");
        while (!(row.getParent() instanceof ListView))
            row = (View) row.getParent();
        row.findViewById(R.id.history_item).performLongClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.del_all_view).performClick();
        ((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        StartApp.idle();
        assertFalse(StartApp.texts(search).contains("Orsay"));
    }

    @Test
    public void eachPlacePassedOnFromTheCategoryListKeepsItsOwnDistance() throws Exception {
        RecommendPOIBean far = EngineAnswers.recommend("Tower B", 22, 5001);
        // Moves Tower B's x to 500000, far from Tower A's 1021, so the two distances must differ.
        far.m_fPtX = 500000;
        EngineAnswers.recommended = new RecommendPOIBean[] { EngineAnswers.recommend("Tower A", 21, 5001), far };
        // Home's search box opens the category search, whose edit field is map_rec_search_edit
        // rather than search_edit.
        StartApp.home().findViewById(R.id.search_textview).performClick();
        Activity search = StartApp.next();
        ((EditText) search.findViewById(R.id.map_rec_search_edit)).setText("tower");
        awaitShown(search, "Tower B");
        tap(search, "Tower A", R.id.layout_fooptprint_info);
        String a = null, b = null;
        // Collects the distance each tower carries in the list passed to the map. Both must be
        // present and must differ.
        for (Object passed : (List<?>) started().getSerializableExtra("InfoBarList")) {
            InfoBarItem item = (InfoBarItem) passed;
            a = "Tower A".equals(item.m_strSimpleName) ? item.poiDistance : a;
            b = "Tower B".equals(item.m_strSimpleName) ? item.poiDistance : b;
        }
        assertTrue(a + " / " + b, a != null && b != null && !a.equals(b));
    }

    @Test
    public void aStreetFoundIsCompletedWithItsAddresses() throws Exception {
        SearchResultItem street = place("Rue de Rivoli", 0, 100, 200);
        // Category 2 makes the row a street. Picking it fills the same search screen with the
        // ComplementarySearch addresses instead of opening another screen.
        street.m_eItemCategory = 2;
        EngineAnswers.results = new SearchResultItem[] { street };
        EngineAnswers.complementary = new SearchResultItem[] { place("12 Rue de Rivoli", 0, 110, 210) };
        Activity search = searchFrom(mapFromHome(), R.id.map_search_btn);
        type(search, "rivoli");
        tapRow(search, R.id.search_result_listView, "Rue de Rivoli");
        awaitShown(search, "12 Rue de Rivoli");
    }

    @Test
    public void categorySearchShowsThreeOfEachCategoryAndTheHeadingListsAll() throws Exception {
        EngineAnswers.recommended = new RecommendPOIBean[] { EngineAnswers.recommend("Tower A", 21, 5001),
                EngineAnswers.recommend("Tower B", 22, 5001), EngineAnswers.recommend("Tower C", 23, 5001),
                EngineAnswers.recommend("Tower D", 24, 5001) };
        StartApp.home().findViewById(R.id.search_textview).performClick();
        Activity search = StartApp.next();
        ((EditText) search.findViewById(R.id.map_rec_search_edit)).setText("tower");
        awaitShown(search, "Tower C");
        // The category search asks the engine for six categories, and only category 5 answers with
        // the towers.
        assertTrue(EngineAnswers.asked.toString(), EngineAnswers.asked.containsAll(Arrays.asList("Recommend 3 tower",
                "Recommend 5 tower", "Recommend 6 tower", "Recommend 4 tower", "Recommend 8 tower", "Recommend 1 tower")));
        // With four towers, only the first three are listed under "Visit", so Tower D is not found
        // even after scrolling.
        for (String text : new String[] { "Visit", "View more", "Tower A", "Tower B" })
            assertTrue(text, EngineAnswers.reveal(search, text) != null);
        assertTrue(EngineAnswers.reveal(search, "Tower D") == null);

        // Tapping the heading's View more lists the whole category, Tower D included.
        tap(search, "View more", R.id.view_more_root_view);
        awaitShown(search, "Tower D");
        tap(search, "Tower D", R.id.layout_fooptprint_info);
        Intent map = started();
        assertEquals("Tower D", ((InfoBarItem) map.getSerializableExtra("InfoBarItem")).m_strSimpleName);
        // The map receives all four towers, not only the three shown before.
        assertEquals(4, ((List<?>) map.getSerializableExtra("InfoBarList")).size());
    }

    /** The card of a bookable tour with its address, phone, web site, text and spoken intro. */
    static Activity tourCard() throws Exception {
        SearchResultItem tour = place("Chez Marie", 7, 100, 200);
        // The origin and recommended types are set on the result so that the card opened for it is
        // the one described above.
        tour.m_OrigPoitype = 901;
        tour.m_poiRecommendedType = 3001;
        EngineAnswers.results = new SearchResultItem[] { tour };
        // The name-to-id entry lets the card look the place up by static info and back.
        EngineAnswers.poiIds.put("Chez Marie", 7);
        EngineAnswers.ttsIntro = "Welcome to Chez Marie";
        POIDetailInfoBean detail = new POIDetailInfoBean();
        detail.m_strAddress = "3 rue du Bac";
        detail.m_telephone = "+33 1 23 45 67 89";
        detail.m_strWebsite = "http://chezmarie.example";
        detail.m_strDescription = "A family bistro since 1950.";
        EngineAnswers.detail = detail;
        POIDetailBookInfoBean lunch = new POIDetailBookInfoBean();
        // One product with price 25 gives the card something to book.
        lunch.m_bIsProduct = true;
        lunch.m_fPrice = 25;
        EngineAnswers.products = new POIDetailBookInfoBean[] { lunch };
        Activity search = searchFrom(mapFromHome(), R.id.map_search_btn);
        type(search, "marie");
        tapRow(search, R.id.search_result_listView, "Chez Marie");
        Activity card = StartApp.next();
        // Waiting for the phone number shows the card has read the engine's detail.
        awaitShown(card, "+33 1 23 45 67 89");
        return card;
    }

    @Test
    public void placeCardShowsItsSectionsAndCallsBrowsesAndBooks() throws Exception {
        Activity card = tourCard();
        assertTrue(StartApp.texts(card).containsAll(Arrays.asList("Chez Marie", "3 rue du Bac", "http://chezmarie.example")));
        card.findViewById(R.id.tel).performClick();
        Intent dial = started();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        // The dial intent keeps the number as given, spaces included, after "tel:".
        assertEquals("tel:+33 1 23 45 67 89", dial.getDataString());
        card.findViewById(R.id.webSite).performClick();
        Intent web = started();
        assertEquals(BrowserActivity.class.getName(), web.getComponent().getClassName());
        assertEquals("http://chezmarie.example", web.getStringExtra("url"));

        // the booking app is not installed: its page in the store opens
        tap(card, "View booking", R.id.reservation_btn);
        // String.valueOf turns a missing data URI into "null", so the check fails instead of
        // throwing.
        assertTrue(String.valueOf(started().getDataString()).contains("booking"));
    }

    @Test
    public void informationPageShowsTheTextAndReadsItAloud() throws Exception {
        tourCard().findViewById(R.id.information_desc).performClick();
        Activity info = StartApp.next();
        assertEquals(InformationActivity.class, info.getClass());
        assertTrue(StartApp.texts(info).toString(), StartApp.texts(info).contains("A family bistro since 1950."));
        // The speak button's id comes from another module's resources, hence com.common.utils.R.
        info.findViewById(com.common.utils.R.id.infor_tts_btn).performClick();
        StartApp.await(new Callable<Boolean>() {
            public Boolean call() {
                return ShadowTextToSpeech.getLastTextToSpeechInstance() != null;
            }
        });
        // the phone's speech engine gets ready
        TextToSpeech tts = ShadowTextToSpeech.getLastTextToSpeechInstance();
        // After init succeeds, the bytes from GetPoiTTSIntroById must come back as the last spoken
        // text.
        shadowOf(tts).getOnInitListener().onInit(TextToSpeech.SUCCESS);
        assertEquals("Welcome to Chez Marie", shadowOf(tts).getLastSpokenText());
    }

    @Test
    public void informationPageOpensEachOfItsPicturesEvenSideBySide() throws Exception {
        InformationJumpBean jump = new InformationJumpBean();
        jump.setbLocalInfo(true);
        // Three images, where the last two are adjacent with no text between them.
        jump.setOffLineInfoContent("<img src=\"1.jpg\"/>A family bistro.<img src=\"2.jpg\"/><img src=\"3.jpg\"/>");
        Activity info = Robolectric.buildActivity(InformationActivity.class, new Intent(RuntimeEnvironment.getApplication(),
                InformationActivity.class).putExtra("informationJumpBean", jump)).setup().get();
        WebView page = (WebView) info.findViewById(R.id.webview);
        // The HTML loaded into the WebView must not hold the third image as a quoted src the way
        // the content wrote it.
        assertFalse(shadowOf(page).getLastLoadDataWithBaseURL().data.contains("\"3.jpg"));
        ((InformationActivity.JavascriptInterface) shadowOf(page).getJavascriptInterface("imagelistner")).openImage("3.jpg");
        Intent preview = started();
        assertEquals(3, ((List<?>) preview.getSerializableExtra("files")).size());
        assertEquals(2, preview.getIntExtra("position", -1));
    }

    @Test
    public void favouritesTabRenamesAndDeletesAFavourite() throws Exception {
        favourite("Louvre garden");
        // The favourite must first show on the favourites screen before the search screen is
        // checked.
        awaitShown(Robolectric.buildActivity(FavoriteActivity.class).setup().get(), "Louvre garden");
        Activity search = searchFrom(mapFromHome(), R.id.map_search_btn);
        View row = awaitShown(search, "Louvre garden");
        // Climbs to the nearest long-clickable ancestor, the row whose long press opens the rename
        // and delete dialog.
        while (!row.isLongClickable())
            row = (View) row.getParent();
        row.performLongClick();
        shown(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "Rename").performClick();
        Dialog rename = ShadowDialog.getLatestDialog();
        // The rename dialog's field starts with the current name, so it is found by that text and
        // overwritten.
        shown(rename.getWindow().getDecorView(), "Louvre garden").setText("Tuileries");
        shown(rename.getWindow().getDecorView(), "OK").performClick();
        StartApp.idle();
        assertEquals("Tuileries", OperDb.getInstance().findAllFavorite().get(0).getsPlaceName());
        assertTrue(StartApp.texts(search).contains("Tuileries"));

        // The row view found before the rename is reused for the delete.
        row.performLongClick();
        shown(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "Delete").performClick();
        StartApp.idle();
        assertTrue(OperDb.getInstance().findAllFavorite().isEmpty());
        assertFalse(StartApp.texts(search).contains("Tuileries"));
    }

    @Test
    public void favouritesScreenShowsNoneOnceTheLastIsDeletedElsewhere() throws Exception {
        favourite("Louvre garden");
        org.robolectric.android.controller.ActivityController<FavoriteActivity> screen = Robolectric.buildActivity(FavoriteActivity.class).setup();
        awaitShown(screen.get(), "Louvre garden");
        // The screen is stopped, every favourite is deleted while it is away, and the screen is
        // brought back. It must reload on restart for the empty view to show.
        screen.pause().stop();
        DbUtilDao.getDb().deleteAll(FavoriteBean.class);
        screen.restart().start().resume();
        final Activity favourites = screen.get();
        assertTrue(StartApp.await(new Callable<Boolean>() {
            public Boolean call() {
                return favourites.findViewById(com.common.utils.R.id.no_result_view).getVisibility() == View.VISIBLE;
            }
        }));
        assertFalse(StartApp.texts(favourites).contains("Louvre garden"));
    }

    /** Taps the photo shown at the top of a user's card, once or twice in a row. */
    static void tapPhoto(ViewPager pager, boolean twice) {
        // Pages carry their position as tag, so the current page is found by its index.
        View photo = pager.findViewWithTag(pager.getCurrentItem());
        long t = android.os.SystemClock.uptimeMillis();
        for (int i = 0; i < (twice ? 2 : 1); i++) {
            // Down and up 50 ms apart make one tap. With twice, the events go down at t, up at
            // t+50, down at t+100 and up at t+150.
            photo.dispatchTouchEvent(MotionEvent.obtain(t, t + 100 * i, MotionEvent.ACTION_DOWN, 5, 5, 0));
            photo.dispatchTouchEvent(MotionEvent.obtain(t, t + 100 * i + 50, MotionEvent.ACTION_UP, 5, 5, 0));
        }
        StartApp.idle();
    }

    @Test
    public void aUsersCardShowsTheMapAndOnlinePhotosInThePreviewAndTheGrid() throws Exception {
        // a user who put two photos online from another phone, with one photo in the map data
        final List<Object> answers = new ArrayList<Object>();
        UserInfoBean user = new UserInfoBean();
        // The phone number is taken from the clock, so each run signs up a new user.
        user.setMobile("555" + System.nanoTime() % 1000000);
        user.setNickName("Marie" + user.getMobile());
        user.setPassword("secret");
        HttpServicesImp.getInstance().signIn(user, new HttpServicesImp.HttpRequestCallBack() {
            public void onSuccess(String json, boolean ok) {
                // The id from the sign-in answer becomes the first answer. The photos and the card
                // use it as the user id.
                answers.add(new Gson().fromJson(json, com.google.gson.JsonObject.class).get("id").getAsLong());
            }

            public void onFailure(com.lidroid.xutils.exception.HttpException e, String msg) {
            }
        });
        StartApp.await(new Callable<Boolean>() {
            public Boolean call() {
                return answers.size() == 1;
            }
        });
        List<ImageItem> photos = new ArrayList<ImageItem>();
        // Two small files in the cache directory, each holding its own name as bytes, are uploaded
        // as the user's photos.
        for (String name : new String[] { "beach.jpg", "port.jpg" }) {
            java.io.File file = new java.io.File(RuntimeEnvironment.getApplication().getCacheDir(), name);
            java.nio.file.Files.write(file.toPath(), name.getBytes());
            photos.add(new ImageItem());
            photos.get(photos.size() - 1).setSourcePath(file.getPath());
        }
        HttpServicesImp.getInstance().addOnlinePoiPhoto(photos, (Long) answers.get(0), 3, new SocketServiceImp.SendServiceCallBack2() {
            public void callback(String result, List<PhotoInfo> added) {
                answers.add(result);
            }
        });
        StartApp.await(new Callable<Boolean>() {
            public Boolean call() {
                // The upload callback appends its result as the second answer.
                return answers.size() == 2;
            }
        });
        EngineAnswers.detail = new POIDetailInfoBean();
        // One local photo id in the engine detail plus the two online photos gives the three pages
        // the pager must reach.
        EngineAnswers.detail.m_lLocalPhotoIds = new long[] { 11 };

        // the user's card, opened as the contacts open it
        InfoBarItem marie = new InfoBarItem();
        marie.isBoobuz = true;
        // The card is for the signed-in user's id.
        marie.m_lBoobuzUserId = (Long) answers.get(0);
        marie.m_OrigPoitype = 171;
        // MapActivity opens directly on the full card of this item, given as the search_result
        // action with a one-item list.
        final ViewPager pager = (ViewPager) Robolectric.buildActivity(MapActivity.class, new Intent(RuntimeEnvironment.getApplication(),
                MapActivity.class).setAction("search_result").putExtra("isShowFullPoi", true).putExtra("InfoBarItem", marie)
                .putExtra("InfoBarList", new ArrayList<InfoBarItem>(Arrays.asList(marie))).putExtra("mode", 1)
                .putExtra("poiHighLight", 1)).setup().get().findViewById(R.id.poi_pager);
        assertTrue(StartApp.await(new Callable<Boolean>() {
            public Boolean call() {
                // The pager fills once both photo sources have answered: 1 local plus 2 online
                // makes 3.
                return pager.getAdapter() != null && pager.getAdapter().getCount() == 3;
            }
        }));
        // A single tap opens the preview with all three photos.
        tapPhoto(pager, false);
        Activity preview = StartApp.next();
        assertEquals(ImgPreviewActivity.class, preview.getClass());
        assertEquals(3, ((ViewPager) preview.findViewById(R.id.pager)).getAdapter().getCount());

        // A double tap opens the grid instead of the preview.
        tapPhoto(pager, true);
        Activity grid = StartApp.next();
        assertEquals(ShowImageGridViewActivity.class, grid.getClass());
        GridView cells = (GridView) grid.findViewById(R.id.image_gridView);
        assertEquals(3, cells.getAdapter().getCount());
        // Clicking cell 2 opens the preview at page 2, the third photo.
        cells.performItemClick(null, 2, 2);
        assertEquals(2, ((ViewPager) StartApp.next().findViewById(R.id.pager)).getCurrentItem());
    }
}
