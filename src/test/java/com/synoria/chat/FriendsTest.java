/*
 * Robolectric tests that drive the app as Ann through the chat home against a live backend and
 * chat server, with Bob's phone a plain XMPP connection set up by loggedIn. Each test taps views
 * to move between screens, then polls with await until the screen texts, the app's local database,
 * started intents or the backend reflect the action. The menu helper opens an entry of the "+"
 * popup, and the map-search helper returns the user id of the card it opens so that one test can
 * check two search paths.
 */
package com.synoria.chat;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.view.*;
import android.view.inputmethod.EditorInfo;
import android.widget.*;

import com.google.gson.*;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.synoria.StartApp;
import com.synoria.chat.activitys.*;
import com.synoria.chat.bean.ExperienceSaveBean;
import com.synoria.chat.tablebean.ContactBean;
import com.synoria.db.*;
import com.synoria.map.*;
import com.synoria.map.bean.*;
import com.synoria.utils.*;

import org.jivesoftware.smack.PacketCollector;
import org.jivesoftware.smack.filter.PacketTypeFilter;
import org.jivesoftware.smack.packet.Presence;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.*;

import java.io.*;
import java.net.URL;
import java.util.concurrent.Callable;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** J9 find a user, J10 accept a friend request, J11 my QR code and J12 post an experience: from the chat home. */
@RunWith(RobolectricTestRunner.class)
public class FriendsTest extends Phones {

    /** Taps an entry of the chat home's "+" menu. */
    static Activity menu(Activity chatHome, int entry) {
        // The popup only exists after this click, so the entry is looked up in the latest popup
        // window's content view right after it; the method then returns what StartApp.next gives
        // for the screen the entry started.
        chatHome.findViewById(com.synoria.trip.R.id.img_add).performClick();
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(entry).performClick();
        return StartApp.next();
    }

    @Test
    public void acceptsAFriendRequestFromTheNewFriendsTab() throws Exception {
        Activity home = loggedIn();
        // The request is a subscribe presence carrying the greeting, and the app must count
        // exactly one new friend before the chat home is opened.
        bobPhone.sendPacket(friendRequest(ann, bobNick, "shall we travel together?"));
        assertTrue(await(new Callable<Boolean>() {
            public Boolean call() {
                return ChatOperDb.getInstance().getNewfriendCount() == 1;
            }
        }));
        // The chat home must show Bob's nickname, the greeting and the badge "1" for the unread
        // request.
        Activity chatHome = chatHome(home, bobNick, "shall we travel together?", "1");
        // The collector is made before the tap so that the reply presence cannot arrive before
        // Bob's phone listens for it.
        PacketCollector inbox = bobPhone.createPacketCollector(new PacketTypeFilter(Presence.class));
        ListView requests = (ListView) chatHome.findViewById(com.synoria.trip.R.id.listView);
        // The first row is Bob's request, and its action label must read the accept string before
        // it is tapped.
        TextView accept = (TextView) requests.getChildAt(0).findViewById(com.synoria.trip.R.id.friend_action);
        assertEquals(chatHome.getString(com.synoria.trip.R.string.sChatFriendAccept), accept.getText().toString());
        accept.performClick();
        // arrived waits up to ten seconds, idling the main looper, for the app's answer.
        Presence answer = (Presence) arrived(inbox);
        assertEquals(Presence.Type.subscribed, answer.getType());
        assertTrue(String.valueOf(answer.getProperty("jsonStr")).contains(annNick));
        // Accepting must also store Bob as Ann's contact under his nickname and bring the
        // new-friend count back to zero.
        assertTrue(await(new Callable<Boolean>() {
            public Boolean call() {
                ContactBean c = ContactOperDb.getInstance().getContact(bob, ann);
                return c != null && bobNick.equals(c.getNickName()) && ChatOperDb.getInstance().getNewfriendCount() == 0;
            }
        }));
    }

    @Test
    public void findsAUserByNameAndOpensTheirCard() throws Exception {
        Activity add = menu(chatHome(loggedIn()), com.synoria.trip.R.id.layout_add_people);
        assertEquals(AddFriendActivity.class, add.getClass());
        EditText search = (EditText) add.findViewById(com.synoria.trip.R.id.edit_search);
        search.setText(bobNick);
        // Sends the keyboard's search action, which starts the user search for the typed nickname.
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        final ListView results = (ListView) add.findViewById(com.synoria.trip.R.id.mList);
        assertTrue(await(new Callable<Boolean>() {
            public Boolean call() {
                return results.getVisibility() == View.VISIBLE;
            }
        }));
        // Exactly one result is expected because each nickname carries a number from mobile() that
        // is unique while the backend runs.
        assertTrue(await(shows(add, bobNick)));
        assertEquals(1, results.getAdapter().getCount());
        results.performItemClick(results.getChildAt(0), 0, 0);
        // A one-element array lets the anonymous Callable hand the started intent back, since it
        // can only capture final locals.
        final Intent[] card = new Intent[1];
        assertTrue(await(new Callable<Boolean>() {
            public Boolean call() {
                return (card[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null;
            }
        }));
        assertEquals(MapActivity.class.getName(), card[0].getComponent().getClassName());
        // The card's InfoBarItem extra must name Bob's user id.
        assertEquals(bob, ((InfoBarItem) card[0].getSerializableExtra("InfoBarItem")).m_lBoobuzUserId);
    }

    /** Types Bob's name in the map's search, taps the user row shown for it and returns the user of the card opened. */
    long cardFromMapSearch(Activity home, boolean searchKey) throws Exception {
        // The map icon opens the map, whose search button opens the search screen.
        home.findViewById(com.synoria.trip.R.id.map_img).performClick();
        StartApp.next().findViewById(com.synoria.trip.R.id.map_search_btn).performClick();
        final Activity search = StartApp.next();
        EditText edit = (EditText) search.findViewById(com.synoria.trip.R.id.search_edit);
        edit.setText(bobNick);
        // Only the server-user search needs the search key; without it the text alone must bring
        // up a match.
        if (searchKey) {
            edit.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        }
        assertTrue(await(new Callable<Boolean>() {
            public Boolean call() {
                // layout_boobuz turns visible once a user match is shown, and tapping its content
                // row opens that user's card.
                return search.findViewById(com.synoria.trip.R.id.layout_boobuz).getVisibility() == View.VISIBLE;
            }
        }));
        search.findViewById(com.synoria.trip.R.id.layout_boobuz_content).performClick();
        final Intent[] card = new Intent[1];
        assertTrue(await(new Callable<Boolean>() {
            public Boolean call() {
                return (card[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null;
            }
        }));
        assertEquals(MapActivity.class.getName(), card[0].getComponent().getClassName());
        return ((InfoBarItem) card[0].getSerializableExtra("InfoBarItem")).m_lBoobuzUserId;
    }

    @Test
    public void theMapSearchOpensTheCardOfTheUserOrContactNamed() throws Exception {
        // Both searches start from this one home screen and login, so Bob is a server user in the
        // first call and also a contact in the second.
        Activity home = loggedIn();
        // the chat server's users, searched with the keyboard's search key
        assertEquals(bob, cardFromMapSearch(home, true));
        // a contact, found among the contacts while typing
        befriend();
        assertEquals(bob, cardFromMapSearch(home, false));
    }

    @Test
    public void myQrCodeCarriesMyUserIdAndName() throws Exception {
        Activity qr = menu(chatHome(loggedIn()), com.synoria.trip.R.id.layout_my_qrcode);
        assertEquals(QrPreviewActivity.class, qr.getClass());
        assertTrue(await(shows(qr, annNick)));
        ViewGroup header = (ViewGroup) qr.findViewById(com.synoria.trip.R.id.map_page_header);
        // The QR image is the last child of the page header.
        Bitmap code = ((BitmapDrawable) ((ImageView) header.getChildAt(header.getChildCount() - 1)).getDrawable()).getBitmap();
        int[] pixels = new int[code.getWidth() * code.getHeight()];
        // Copies the pixels row by row, with the bitmap width as the stride, into the array the
        // ZXing luminance source reads.
        code.getPixels(pixels, 0, code.getWidth(), 0, 0, code.getWidth(), code.getHeight());
        // Decoded with ZXing, the code's text must be "userId=" followed by Ann's id.
        assertEquals("userId=" + ann, new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(code.getWidth(), code.getHeight(), pixels)))).getText());
    }

    @Test
    public void postsAnExperienceWithAPhoto() throws Exception {
        chatHome(loggedIn()).findViewById(com.synoria.trip.R.id.img_exprience).performClick();
        Activity add = StartApp.next();
        assertEquals(AddExperienceActivity.class, add.getClass());
        // Writes a real 40 by 30 JPEG at quality 80, so that the upload has a file with a known
        // byte length.
        File photo = new File(Environment.getExternalStorageDirectory(), "tower.jpg");
        FileOutputStream out = new FileOutputStream(photo);
        Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 80, out);
        out.close();
        add.findViewById(com.synoria.trip.R.id.experience_photos).performClick();
        // The photo picker is not run: its result is faked by adding an ImageItem with the file's
        // path to Bimp.tempSelectBitmap and delivering RESULT_OK to the screen.
        ShadowActivity.IntentForResult picker = shadowOf(add).getNextStartedActivityForResult();
        ImageItem picked = new ImageItem();
        picked.setSourcePath(photo.getAbsolutePath());
        Bimp.tempSelectBitmap.add(picked);
        shadowOf(add).receiveResult(picker.intent, Activity.RESULT_OK, new Intent());
        // The screen must then report one chosen photo through sChatPhotosChosen formatted with 1.
        assertTrue(StartApp.texts(add).contains(add.getString(com.synoria.trip.R.string.sChatPhotosChosen, 1)));

        ((EditText) add.findViewById(com.synoria.trip.R.id.chat_edit)).setText("Sunset at the tower");
        add.findViewById(com.synoria.trip.R.id.chat_ok).performClick();
        assertEquals(add.getString(com.synoria.trip.R.string.sChatExperienceSaved), ShadowToast.getTextOfLatestToast());
        final JsonObject[] published = new JsonObject[1];
        assertTrue(await(new Callable<Boolean>() {
            public Boolean call() throws Exception {
                // Polls the backend for Ann's newest moments until one exists and the local
                // ExperienceSaveBean table is empty again.
                JsonArray moments = post(VersionDef.UPLOADSERVICEURL + "getNewMomentsByUserlist", "{\"users\":[" + ann + "]}")
                        .getAsJsonArray("momentObjs");
                published[0] = moments.size() == 0 ? null : moments.get(0).getAsJsonObject();
                return published[0] != null && DbUtilDao.getDb().count(ExperienceSaveBean.class) == 0;
            }
        }));
        assertEquals("Sunset at the tower", published[0].get("content").getAsString());
        // The stored moment type must be 8.
        assertEquals(8, published[0].get("momentType").getAsInt());
        String url = published[0].getAsJsonArray("attachments").get(0).getAsJsonObject().get("url").getAsString();
        // The uploaded attachment's content length must equal the photo file's size in bytes.
        assertEquals(photo.length(), new URL(url).openConnection().getContentLengthLong());
    }
}
