/*
 * Tests the chat between this phone, logged in as Ann, and Bob's phone, a separate XMPP connection
 * from the Phones base class: connecting after login, sending and receiving each message type,
 * keeping messages written while offline, sharing live location, and emoji. Messages are checked
 * on both sides: on Bob's side a PacketCollector, read with arrived(), takes what Ann sends, and
 * on Ann's side rows in the ChatMsgBean table are counted by send state or read in id order.
 * Screens that return a result are opened with asked() and closed with answered(), which hands
 * each result back to the screen that asked for it, in reverse order of opening.
 */
package com.synoria.chat;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.provider.MediaStore;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.widget.*;

import com.lidroid.xutils.db.sqlite.Selector;
import com.synoria.StartApp;
import com.synoria.chat.activitys.TabChatActivity;
import com.synoria.chat.logic.ChatLogic;
import com.synoria.chat.tablebean.ChatMsgBean;
import com.synoria.chat.utils.Const;
import com.synoria.chat.views.expression.*;
import com.synoria.db.*;
import com.synoria.map.MapActivity;
import com.synoria.taxi.activitys.GuideLoginActivity;
import com.synoria.utils.*;

import org.jivesoftware.smack.PacketCollector;
import org.jivesoftware.smack.filter.MessageTypeFilter;
import org.jivesoftware.smack.packet.Message;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowContentResolver;

import java.io.*;
import java.net.*;
import java.util.*;
import java.util.concurrent.Callable;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/**
 * J1 connect, J2 the chat home, J3 the one-to-one chat with J8 its call buttons, J6 live location
 * and J7 emoji, between this phone (Ann) and Bob's phone.
 */
@RunWith(RobolectricTestRunner.class)
public class ChatTest extends Phones {

    @Test
    public void theChatHomeTellsWhenTheInternetIsOff() throws Exception {
        Activity chats = chatHome(StartApp.home());
        // A disconnected Wi-Fi network info is built so the connectivity broadcast carries an
        // "off" state.
        android.net.NetworkInfo off = org.robolectric.shadows.ShadowNetworkInfo.newInstance(android.net.NetworkInfo.DetailedState.DISCONNECTED,
                android.net.ConnectivityManager.TYPE_WIFI, 0, true, android.net.NetworkInfo.State.DISCONNECTED);
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(android.net.ConnectivityManager.CONNECTIVITY_ACTION)
                .putExtra(android.net.ConnectivityManager.EXTRA_NETWORK_INFO, off));
        // The broadcast receiver runs only when pending work is run, so idle() comes before the
        // texts are read.
        StartApp.idle();
        // The screen's texts are the failure message, so a missing notice shows what was on screen
        // instead.
        assertTrue(StartApp.texts(chats).toString(), StartApp.texts(chats).contains(chats.getString(com.common.utils.R.string.sInternetClosed)));
    }

    @Test
    public void connectsAfterLoginAndReceivesOfflineThenLiveMessages() throws Exception {
        Activity home = StartApp.home();
        String am = mobile(), bm = mobile();
        final long annId = register(am, "Ann" + am, "secret1");
        bob = register(bm, "Bob" + bm, "secret2");
        bobPhone = phone(String.valueOf(bob), SHA1Util.Md5("secret2"));
        // Bob sends before Ann has logged in, so this message must come to her as an offline
        // message.
        bobPhone.sendPacket(chat(annId, "while you were away", Const.MSG_TYPE_TEXT, "Bob"));

        // The top view on the home screen leads to the guide login screen.
        home.findViewById(com.synoria.trip.R.id.top_view).performClick();
        Activity login = StartApp.next();
        assertEquals(GuideLoginActivity.class, login.getClass());
        ((TextView) login.findViewById(com.synoria.trip.R.id.txt_region)).setText("France +33");
        ((EditText) login.findViewById(com.synoria.trip.R.id.et_username)).setText(am);
        ((EditText) login.findViewById(com.synoria.trip.R.id.et_password)).setText("secret1");
        login.findViewById(com.synoria.trip.R.id.login).performClick();
        // Login is complete once the settings hold Ann's id and a non-empty nickname, and
        // connecting depends on both.
        assertTrue(await(new Callable<Boolean>() {
            public Boolean call() {
                return SettingUtil.getInstance().getUserId() == annId && SettingUtil.getInstance().getUserNickName().length() > 0;
            }
        }));

        // The chat connection is made here, after login, and the offline message arrives then.
        tickAndConnect();
        assertTrue("offline message stored", await(received(bob, 1)));
        bobPhone.sendPacket(chat(annId, "and now live", Const.MSG_TYPE_TEXT, "Bob"));
        assertTrue("live message stored", await(received(bob, 2)));
        // Ordering by id gives arrival order: the offline message first, then the live one.
        List<?> msgs = DbUtilDao.getDb().findAll(Selector.from(ChatMsgBean.class).where("fromUserId", "=", bob).orderBy("id"));
        assertEquals("while you were away", ((ChatMsgBean) msgs.get(0)).getContent());
        assertEquals("and now live", ((ChatMsgBean) msgs.get(1)).getContent());
    }

    @Test
    public void whatIsWrittenWhileTheConnectionIsLostGoesOutOnReconnect() throws Exception {
        Activity chat = conversation(loggedIn()).get();
        // Reporting a connection error makes the client treat the link as lost, though Bob's phone
        // stays connected.
        SynoriaApplication.xmppConnection.notifyConnectionError(new IOException("network lost"));
        // The collector must exist before the send, or the message could arrive before anything is
        // listening.
        PacketCollector inbox = bobPhone.createPacketCollector(new MessageTypeFilter(Message.Type.chat));
        send(chat, "written in the tunnel");
        // While the link is down, the message is stored with the failed send state.
        assertTrue("kept as not sent", await(mine(Const.MSG_SEND_STATUS_FAILED, 1)));
        assertEquals("written in the tunnel", ((Message) arrived(inbox)).getBody());
        // After it arrives, the same row's state turns to success, and exactly one such row
        // exists.
        assertTrue(await(mine(Const.MSG_SEND_STATUS_SUCCESS, 1)));
    }

    private static void send(Activity chat, String text) {
        ((EditText) chat.findViewById(com.synoria.trip.R.id.et_msg)).setText(text);
        // The send button takes whatever is in the text field at the moment it is clicked.
        chat.findViewById(com.synoria.trip.R.id.btnSend).performClick();
    }

    /** Whether count of Ann's messages to Bob are in this send state. */
    private Callable<Boolean> mine(final int status, final int count) {
        // The count must equal count exactly, not just reach it, so a duplicated row would fail
        // the check.
        return new Callable<Boolean>() {
            public Boolean call() throws Exception {
                // Ann's sent messages are kept filed under Bob's id, with isComing set to
                // MESSAGE_TYPE_SEND.
                return DbUtilDao.getDb().count(Selector.from(ChatMsgBean.class).where("fromUserId", "=", bob)
                        .and("isComing", "=", Const.MESSAGE_TYPE_SEND).and("sendStatus", "=", status)) == count;
            }
        };
    }

    @Test
    public void chatHomeListsWhatArrivedByTypeWithTheUnreadCount() throws Exception {
        Activity home = loggedIn();
        // The voice file is put on the upload server first, so the voice message points at a file
        // that can be fetched.
        String voiceUrl = VersionDef.UPLOADFILEURL + "chat/" + bob + "-note.amr";
        HttpURLConnection put = (HttpURLConnection) new URL(voiceUrl).openConnection();
        put.setDoOutput(true);
        put.setRequestMethod("PUT");
        // Nine bytes are written, and the stored voice file must have the same length, 9.
        put.getOutputStream().write(new byte[]{'#', '!', 'A', 'M', 'R', '\n', 1, 2, 3});
        assertEquals(200, put.getResponseCode());
        bobPhone.sendPacket(chat(ann, "{\"voiceUrl\":\"" + voiceUrl + "\",\"voiceDuration\":3,\"format\":\"amr\"}", Const.MSG_TYPE_VOICE, bobNick));
        // The picture message points at the same uploaded file, since only its type is checked
        // here.
        bobPhone.sendPacket(chat(ann, "{\"imgUrl\":\"" + voiceUrl + "\",\"width\":4,\"height\":3}", Const.MSG_TYPE_IMG, bobNick));
        bobPhone.sendPacket(chat(ann, "{\"name\":\"Belem Tower\",\"x\":-9.21,\"y\":38.69}", Const.MSG_TYPE_SHARE, bobNick));
        assertTrue(await(received(bob, 3)));
        List<?> rows = DbUtilDao.getDb().findAll(Selector.from(ChatMsgBean.class).where("fromUserId", "=", bob).orderBy("id"));
        ChatMsgBean voice = (ChatMsgBean) rows.get(0);
        assertEquals(Const.MSG_TYPE_VOICE, voice.getType());
        assertEquals("the voice note is fetched to the phone, not yet heard", 9, new File(voice.getMediaNativePath()).length());
        // A fetched voice note starts as unheard, with voiceReaded 0.
        assertEquals(0, voice.getVoiceReaded());
        assertEquals(Const.MSG_TYPE_IMG, ((ChatMsgBean) rows.get(1)).getType());
        assertEquals(Const.MSG_TYPE_SHARE, ((ChatMsgBean) rows.get(2)).getType());
        // The chat home shows a location share as the place label in brackets, then the place
        // name, with an unread count of 3 for the three messages.
        chatHome(home, bobNick, "[" + home.getString(com.synoria.trip.R.string.sPlace) + "] Belem Tower", "3");
    }

    @Test
    public void singleChatSendsTextAndFileAndKeepsTheDraft() throws Exception {
        Activity home = loggedIn();
        ActivityController<? extends Activity> screen = conversation(home);
        Activity chat = screen.get();
        assertEquals(TabChatActivity.class, chat.getClass());
        // The collector is created before sending so that Bob's side sees every message from here
        // on.
        PacketCollector inbox = bobPhone.createPacketCollector(new MessageTypeFilter(Message.Type.chat));
        send(chat, "hello Bob");
        Message text = (Message) arrived(inbox);
        assertEquals("hello Bob", text.getBody());
        // The message type travels as the "msgType" property, separate from the body.
        assertEquals(Const.MSG_TYPE_TEXT, text.getProperty("msgType"));

        // Choosing a video call only closes the more-panel; no screen is started.
        more(chat, com.synoria.trip.R.string.sChatVideoCall);
        assertEquals("a call only closes the panel", View.GONE, chat.findViewById(com.synoria.trip.R.id.chatsendmoreview).getVisibility());
        assertNull(shadowOf(chat).getNextStartedActivity());

        File file = new File(Environment.getExternalStorageDirectory(), "plan.txt");
        FileOutputStream out = new FileOutputStream(file);
        out.write("day 1: museum".getBytes("UTF-8"));
        out.close();
        more(chat, com.synoria.trip.R.string.sFile);
        // The file button asks for a file with ACTION_GET_CONTENT, and its result is the chosen
        // file's uri.
        ShadowActivity.IntentForResult picker = shadowOf(chat).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, picker.intent.getAction());
        shadowOf(chat).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
        Message fileMsg = (Message) arrived(inbox);
        assertEquals(Const.MSG_TYPE_FILE, fileMsg.getProperty("msgType"));
        // The file body is turned into a download URL, and the text fetched from it must match the
        // file's content.
        URL url = new URL(ChatLogic.mediaUrl(Const.MSG_TYPE_FILE, fileMsg.getBody()));
        // The "\\A" delimiter makes Scanner read the whole stream as one token.
        assertEquals("day 1: museum", new Scanner(url.openStream(), "UTF-8").useDelimiter("\\A").next());
        // Two sent rows are in the success state: the text and the file.
        assertTrue(await(mine(Const.MSG_SEND_STATUS_SUCCESS, 2)));

        ((EditText) chat.findViewById(com.synoria.trip.R.id.et_msg)).setText("see you at 8");
        // Pausing and stopping the screen stores the text still typed as a draft.
        screen.pause().stop();
        assertEquals("see you at 8", ChatDraftOperDb.getInstance().getDraft(ann + bob).getDraft());
        // The chat home shows the draft behind the draft label in Bob's row.
        chatHome(home, bobNick, chat.getString(com.synoria.trip.R.string.sChatDraft) + "see you at 8");
    }

    @Test
    public void sharesTheLivePositionUntilStopped() throws Exception {
        Activity chat = conversation(loggedIn()).get();
        PacketCollector inbox = bobPhone.createPacketCollector(new MessageTypeFilter(Message.Type.chat));
        // Starting a share sends a START message, then a CONFIRM message with Ann's own position
        // and user id.
        more(chat, com.synoria.trip.R.string.sShareLocation);
        assertEquals(Const.REAL_TIME_LOCATION_START, arrived(inbox).getProperty("msgType"));
        Message position = (Message) arrived(inbox);
        assertEquals("then the own position", Const.REAL_TIME_LOCATION_CONFIRM, position.getProperty("msgType"));
        assertTrue(position.getBody().contains("\"userId\":" + ann));
        // The share also opens the map with "realtimeloc" set to true.
        Intent map = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(MapActivity.class.getName(), map.getComponent().getClassName());
        assertTrue(map.getBooleanExtra("realtimeloc", false));

        // Bob joins by sending a CONFIRM with his position and the START state.
        Message joined = chat(ann, "{\"userId\":" + bob + ",\"x\":2.35,\"y\":48.85}", Const.REAL_TIME_LOCATION_CONFIRM, bobNick);
        joined.setProperty("state", Const.REAL_TIME_LOCATION_START);
        bobPhone.sendPacket(joined);
        // Bob counts as sharing once his id is in the application's user list and his point is in
        // the live points map.
        assertTrue("Bob is shown sharing", await(new Callable<Boolean>() {
            public Boolean call() {
                return SynoriaApplication.userIds.contains(bob) && ChatLogic.realTimePoints.containsKey(bob);
            }
        }));

        chat.findViewById(com.synoria.trip.R.id.real_time_location_tip_stop).performClick();
        Message end;
        // Position updates may still be in flight after the stop, so CONFIRM messages are skipped
        // until the next message of another type.
        do {
            end = (Message) arrived(inbox);
        } while (Const.REAL_TIME_LOCATION_CONFIRM.equals(end.getProperty("msgType")));
        assertEquals(Const.REAL_TIME_LOCATION_END, end.getProperty("msgType"));
        // Stopping resets the live location id to 0 and clears the timer, so no more positions are
        // sent.
        assertEquals(0, SynoriaApplication.realTimeLocId);
        assertNull("no more positions go out", SynoriaApplication.timer);
    }

    @Test
    public void emojiGoesIntoTheTextAndToTheRecentOnes() throws Exception {
        Activity chat = conversation(loggedIn()).get();
        // The emoji button opens the expression panel whose pages are read below.
        chat.findViewById(com.synoria.trip.R.id.img_exp).performClick();
        View screen = chat.getWindow().getDecorView();
        // Two passes are run: if the second pass still asks for a layout, the panel's layout
        // listener keeps changing margins and would loop.
        layOut(screen);
        layOut(screen);
        assertFalse("a pass that leaves the margins as they were asks for no other", screen.isLayoutRequested());
        // Page 0 holds the recent emoji, and the pages after it hold the emoji sets.
        List<View> pages = ((ChatExpressionView) chat.findViewById(com.synoria.trip.R.id.expressionview)).emoji_exp.getViews();
        final String first = Expressions.full_emoji_1[0], second = Expressions.full_emoji_2[3];
        // Position 0 of page 1 is full_emoji_1[0], and position 3 of page 2 is full_emoji_2[3],
        // which are the two values expected in the text.
        tap(pages.get(1), 0);
        tap(pages.get(2), 3);
        assertEquals(first + second, ((EditText) chat.findViewById(com.synoria.trip.R.id.et_msg)).getText().toString());
        final GridView recent = (GridView) first(pages.get(0), GridView.class);
        // The recent list fills asynchronously, so the test polls until the adapter has 3 items
        // with the newest emoji first.
        assertTrue("the recent page shows the newest first", await(new Callable<Boolean>() {
            public Boolean call() {
                return recent.getAdapter().getCount() == 3 && second.equals(recent.getAdapter().getItem(0))
                        && first.equals(recent.getAdapter().getItem(1));
            }
        }));
        // Item 1 of the recent page is the first emoji again, so it is added to the text but the
        // history still holds 2 entries.
        tap(pages.get(0), 1);
        assertEquals("a reused emoji is kept once", 2, ExpressionOperDb.getInstance().getHistoryExp().size());
        PacketCollector inbox = bobPhone.createPacketCollector(new MessageTypeFilter(Message.Type.chat));
        chat.findViewById(com.synoria.trip.R.id.btnSend).performClick();
        // The sent body holds all three emoji in the order tapped: first, second, first.
        assertEquals(first + second + first, ((Message) arrived(inbox)).getBody());
    }

    @Test
    public void aPhotoPickedThroughTheFolderAndItsPreviewGoesToBobAsAPictureMessage() throws Exception {
        Activity chat = conversation(loggedIn()).get();
        // One red photo goes in DCIM and one blue photo in PICTURES, so each folder holds exactly
        // one photo.
        final File[] photos = { photo(Environment.DIRECTORY_DCIM, 0xffff0000), photo(Environment.DIRECTORY_PICTURES, 0xff0000ff) };
        // The fake media store answers only the external images uri, and its rows fill the asked
        // columns in order with path, size and folder name, so the gallery must ask for those
        // three columns in that order.
        ShadowContentResolver.registerProviderInternal(MediaStore.AUTHORITY, new ContentProvider() {
            public Cursor query(Uri uri, String[] columns, String where, String[] args, String order) {
                MatrixCursor store = new MatrixCursor(columns);
                for (int i = 0; uri.equals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI) && i < photos.length; i++) {
                    store.addRow(new Object[] { photos[i].getPath(), photos[i].length(), photos[i].getParentFile().getName() });
                }
                return store;
            }
            public boolean onCreate() { return true; }
            public String getType(Uri uri) { return null; }
            public Uri insert(Uri uri, ContentValues values) { return null; }
            public int delete(Uri uri, String where, String[] args) { return 0; }
            public int update(Uri uri, ContentValues values, String where, String[] args) { return 0; }
        });
        PacketCollector inbox = bobPhone.createPacketCollector(new MessageTypeFilter(Message.Type.chat));
        more(chat, com.synoria.trip.R.string.sFromGallery);
        final Activity all = asked(chat);
        assertTrue("both photos listed", await(new Callable<Boolean>() {
            public Boolean call() {
                return ((GridView) all.findViewById(com.synoria.trip.R.id.map_image_grid)).getAdapter().getCount() == 2;
            }
        }));
        // The folder button leads to the folder list, which shows both folder names.
        all.findViewById(com.synoria.trip.R.id.map_image_folder).performClick();
        Activity folders = asked(all);
        assertTrue(StartApp.texts(folders).containsAll(Arrays.asList(Environment.DIRECTORY_DCIM, Environment.DIRECTORY_PICTURES)));
        ((ListView) folders.findViewById(com.synoria.trip.R.id.fileListView)).performItemClick(null, 1, 1);
        Activity folder = asked(folders);
        GridView grid = (GridView) folder.findViewById(com.synoria.trip.R.id.map_image_grid);
        assertEquals("the folder holds its one photo", 1, grid.getAdapter().getCount());
        // The cell is built straight from the adapter, since the grid may not have laid it out
        // yet.
        grid.getAdapter().getView(0, null, grid).findViewById(com.synoria.trip.R.id.map_item_img).performClick();
        Activity preview = asked(folder);
        // Full-size is selected before sending, so the uploaded bytes must equal the original
        // file's bytes.
        preview.findViewById(com.synoria.trip.R.id.btn_full_photo_select).performClick();
        preview.findViewById(com.synoria.trip.R.id.btn_send).performClick();
        // Results are handed back in reverse order of opening, from the preview up to the chat
        // screen.
        answered(folder, preview);
        answered(folders, folder);
        answered(all, folders);
        answered(chat, all);

        Message picture = (Message) arrived(inbox);
        assertEquals(Const.MSG_TYPE_IMG, picture.getProperty("msgType"));
        URL sent = new URL(ChatLogic.mediaUrl(Const.MSG_TYPE_IMG, picture.getBody()));
        assertArrayEquals("the full-size blue photo", java.nio.file.Files.readAllBytes(photos[1].toPath()), sent.openStream().readAllBytes());
        // One sent row, the picture, ends in the success state.
        assertTrue(await(mine(Const.MSG_SEND_STATUS_SUCCESS, 1)));
    }

    private static File photo(String folder, int color) throws Exception {
        File file = new File(Environment.getExternalStoragePublicDirectory(folder), folder + ".png");
        file.getParentFile().mkdirs();
        // A 40×30 bitmap filled with one color and saved as PNG in the named public folder.
        Bitmap bitmap = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        FileOutputStream out = new FileOutputStream(file);
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        return file;
    }

    /** Opens the screen this one asked a result of, as Android would. */
    private static Activity asked(Activity from) throws Exception {
        // Peeking leaves the request in place, so answered() can later take the same one and check
        // that it matches.
        Intent intent = shadowOf(from).peekNextStartedActivityForResult().intent;
        // The screen is built from the intent's class name, with the intent itself, just as it
        // would be started.
        Activity screen = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().get();
        StartApp.idle();
        return screen;
    }

    /** Hands the result of a screen that closed itself back to the one that asked for it. */
    private static void answered(Activity from, Activity screen) {
        assertTrue(screen.getClass().getSimpleName() + " closed", screen.isFinishing());
        // The result goes back with the request code the asking screen used, so its
        // onActivityResult can tell which request is answered.
        ShadowActivity.IntentForResult asked = shadowOf(from).getNextStartedActivityForResult();
        assertEquals(screen.getClass().getName(), asked.intent.getComponent().getClassName());
        shadowOf(from).callOnActivityResult(asked.requestCode, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
        StartApp.idle();
    }

    /** Measures and lays out the window over the whole screen and tells its listeners, as a layout pass does. */
    private static void layOut(View screen) {
        // Both measure specs are EXACTLY the current size, so the pass keeps the window as it is
        // and only the listeners can change anything.
        screen.measure(View.MeasureSpec.makeMeasureSpec(screen.getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(screen.getHeight(), View.MeasureSpec.EXACTLY));
        screen.layout(0, 0, screen.getWidth(), screen.getHeight());
        // Global layout listeners run only when they are told, so the pass calls them itself.
        screen.getViewTreeObserver().dispatchOnGlobalLayout();
    }

    /**
     * Taps the grid item at this position on an emoji page, the same as a finger tap on that cell.
     */
    private static void tap(View page, int position) {
        ((GridView) first(page, GridView.class)).performItemClick(null, position, position);
    }
}
