package com.synoria.chat;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.lidroid.xutils.db.sqlite.Selector;
import com.synoria.StartApp;
import com.synoria.chat.activitys.NewChatActivity;
import com.synoria.chat.logic.ContactLogic;
import com.synoria.chat.services.MsfService;
import com.synoria.chat.tablebean.*;
import com.synoria.chat.utils.*;
import com.synoria.db.*;
import com.synoria.taxi.logic.GuideUserLogic;
import com.synoria.utils.*;

import org.jivesoftware.smack.*;
import org.jivesoftware.smack.packet.*;
import org.junit.After;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowChoreographer;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.*;
import java.time.Duration;
import java.util.*;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicInteger;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The two phones of the chat tests: this app's user Ann (logged in through the app's own login) and
 * Bob, registered with the backend as his app does, whose phone is a plain XMPP connection to the
 * same chat server.
 */
abstract class Phones {
    static final String DOMAIN = "chatcn.travelchat.example";
    private static final AtomicInteger numbers = new AtomicInteger((int) (System.nanoTime() % 1000000));

    XMPPConnection bobPhone;
    long ann, bob;
    String annNick, bobNick;

    @After
    public void switchOff() {
        ChatLoginUtil.getInstance().closeXmpp();
        if (bobPhone != null) {
            bobPhone.disconnect();
        }
    }

    /** Ann logged in on this phone with her chat connected; Bob's phone online. Returns the home screen. */
    Activity loggedIn() throws Exception {
        Activity home = StartApp.home();
        String am = mobile(), bm = mobile();
        annNick = "Ann" + am;
        bobNick = "Bob" + bm;
        register(am, annNick, "secret1");
        bob = register(bm, bobNick, "secret2");
        ann = login(home, am, "secret1");
        tickAndConnect();
        bobPhone = phone(String.valueOf(bob), SHA1Util.Md5("secret2"));
        return home;
    }

    /** A new mobile number (and nickname suffix), unique while the backend runs. */
    static String mobile() {
        return "06" + (10000000 + numbers.incrementAndGet());
    }

    /** Registers a user with the backend as the apps' register screen does (md5 password); its id. */
    static long register(String mobile, String nick, String password) throws Exception {
        JsonObject reply = post(VersionDef.SERVICEURL + "signIn", "{\"user\":{\"mobile\":\"" + mobile
                + "\",\"countryCode\":\"+33\",\"nickName\":\"" + nick + "\",\"password\":\"" + SHA1Util.Md5(password) + "\"}}");
        assertTrue(reply.toString(), "00".equals(reply.get("code").getAsString()));
        return reply.get("id").getAsLong();
    }

    /** A call to the backend as the apps make it. */
    static JsonObject post(String url, String json) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/json; charset=utf-8");
        OutputStream out = c.getOutputStream();
        out.write(json.getBytes("UTF-8"));
        out.close();
        InputStream in = c.getResponseCode() < 400 ? c.getInputStream() : c.getErrorStream();
        return JsonParser.parseString(new Scanner(in, "UTF-8").useDelimiter("\\A").next()).getAsJsonObject();
    }

    /** Another phone running the app: logged in to the chat server (the app's resource) and available. */
    static XMPPConnection phone(String user, String password) throws Exception {
        XMPPConnection c = new XMPPConnection(new ConnectionConfiguration("127.0.0.1", 5222, DOMAIN));
        c.connect();
        c.login(user, password, "boobuzV1.1");
        c.sendPacket(new Presence(Presence.Type.available));
        return c;
    }

    /** The phone of a chat account that is no app user (a help desk), made by in-band registration. */
    static XMPPConnection account(String name, String password) throws Exception {
        Socket socket = new Socket("127.0.0.1", 5222);
        socket.getOutputStream().write(("<?xml version='1.0'?><stream:stream to='" + DOMAIN + "' xmlns='jabber:client' "
                + "xmlns:stream='http://etherx.jabber.org/streams' version='1.0'><iq type='set' id='reg'><query xmlns="
                + "'jabber:iq:register'><username>" + name + "</username><password>" + password + "</password></query></iq>")
                .getBytes("UTF-8"));
        Scanner in = new Scanner(socket.getInputStream(), "UTF-8");
        in.findWithinHorizon("id=.reg.", 0);
        socket.close();
        return phone(name, password);
    }

    /** A chat message as the app sends it (type chat, its msgType and the sender's name as properties). */
    static Message chat(long to, String body, String msgType, String fromNick) {
        Message m = new Message(to + "@" + DOMAIN, Message.Type.chat);
        m.setBody(body);
        m.setProperty("msgType", msgType);
        m.setProperty("fromNickName", fromNick);
        return m;
    }

    /** A friend request as the apps send it: a subscribe presence with the names and a greeting. */
    static Presence friendRequest(long to, String fromNick, String greeting) {
        Presence p = new Presence(Presence.Type.subscribe);
        p.setTo(to + "@" + DOMAIN);
        p.setProperty("jsonStr", "{\"fromUserName\":\"" + fromNick + "\",\"toUserName\":\"\",\"msgBody\":\"" + greeting + "\"}");
        return p;
    }

    /** Logs in on this phone through the app's own login (as its login screen does). */
    static long login(Activity screen, String mobile, String password) throws Exception {
        GuideUserLogic.login(SHA1Util.Md5(password), mobile, "+33", "FR", screen, new GuideUserLogic.LoginCallBack() {
            public void loginSuccess() {
            }

            public void loginFailure(String code) {
            }
        });
        assertTrue("login", await(new Callable<Boolean>() {
            public Boolean call() {
                return SettingUtil.getInstance().getUserId() > 0 && SettingUtil.getInstance().getUserNickName().length() > 0;
            }
        }));
        return SettingUtil.getInstance().getUserId();
    }

    /** The system's minute tick: the app starts its chat service, which Android runs; waits for the login. */
    static void tickAndConnect() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        app.sendBroadcast(new Intent(Intent.ACTION_TIME_TICK));
        StartApp.idle();
        for (Intent s; (s = shadowOf(app).getNextStartedService()) != null; ) {
            if (MsfService.class.getName().equals(s.getComponent().getClassName())) {
                Robolectric.buildService(MsfService.class, s).create().startCommand(0, 1);
            }
        }
        assertTrue("chat connection", await(new Callable<Boolean>() {
            public Boolean call() {
                return SynoriaApplication.xmppConnection != null && SynoriaApplication.xmppConnection.isAuthenticated();
            }
        }));
    }

    /** The next stanza the collector got, waiting up to ten seconds; null if none came. */
    static Packet arrived(PacketCollector inbox) throws Exception {
        for (long end = System.currentTimeMillis() + 10000; System.currentTimeMillis() < end; ) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Packet p = inbox.nextResult(100);
            if (p != null) {
                return p;
            }
        }
        return null;
    }

    /** Runs the main looper, frames included, until the condition holds; false after ten seconds. */
    static boolean await(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 200; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            if (condition.call()) {
                return true;
            }
            Thread.sleep(50);
        }
        return false;
    }

    /** Whether the screen shows all these texts. */
    static Callable<Boolean> shows(final Activity screen, final String... texts) {
        return new Callable<Boolean>() {
            public Boolean call() {
                return StartApp.texts(screen).containsAll(Arrays.asList(texts));
            }
        };
    }

    /** Whether this phone has stored count messages received from the user from. */
    static Callable<Boolean> received(final long from, final int count) {
        return new Callable<Boolean>() {
            public Boolean call() throws Exception {
                return DbUtilDao.getDb().count(Selector.from(ChatMsgBean.class).where("fromUserId", "=", from)
                        .and("isComing", "=", Const.MESSAGE_TYPE_ACCEPT)) >= count;
            }
        };
    }

    /** Opens the screen of this app that was started last, as Android would, keeping its lifecycle at hand. */
    static ActivityController<? extends Activity> open() throws Exception {
        // the chat screen lays out again after each layout pass: frames come at a phone's pace
        ShadowChoreographer.setPaused(true);
        ShadowChoreographer.setFrameDelay(Duration.ofMillis(16));
        final Intent[] started = new Intent[1];
        assertTrue("a screen was started", await(new Callable<Boolean>() {
            public Boolean call() {
                started[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
                return started[0] != null;
            }
        }));
        Class<? extends Activity> cls = Class.forName(started[0].getComponent().getClassName()).asSubclass(Activity.class);
        ActivityController<? extends Activity> screen = Robolectric.buildActivity(cls, started[0]).setup();
        StartApp.idle();
        return screen;
    }

    /** The chat home, opened as the app's other screens open it, once it shows these texts. */
    static Activity chatHome(Activity home, String... shown) throws Exception {
        home.startActivity(new Intent(home, NewChatActivity.class));
        Activity chatHome = StartApp.next();
        assertTrue(StartApp.texts(chatHome).toString(), await(shows(chatHome, shown)));
        return chatHome;
    }

    /** Bob writes first; Ann opens his conversation from the chat home. */
    ActivityController<? extends Activity> conversation(Activity home) throws Exception {
        bobPhone.sendPacket(chat(ann, "hi Ann", Const.MSG_TYPE_TEXT, bobNick));
        assertTrue(await(received(bob, 1)));
        ListView sessions = (ListView) chatHome(home, bobNick).findViewById(com.synoria.trip.R.id.session_listview);
        sessions.performItemClick(sessions.getChildAt(1), 1, 1);
        return open();
    }

    /** Bob asks Ann to be friends and Ann accepts, as the new-friends tab does; returns once Bob is her contact. */
    void befriend() throws Exception {
        bobPhone.sendPacket(friendRequest(ann, bobNick, "hello"));
        assertTrue(await(new Callable<Boolean>() {
            public Boolean call() {
                List<ChatSessionBean> requests = ChatOperDb.getInstance().findNewFriends();
                if (requests != null && requests.size() == 1 && "0".equals(requests.get(0).getIsdispose())) {
                    ContactLogic.getInstance().acceptFriend(requests.get(0));
                }
                return ContactOperDb.getInstance().getContact(bob, ann) != null;
            }
        }));
    }

    /** Taps the entry of the chat screen's "more" panel labelled with this string. */
    static void more(Activity chat, int label) {
        chat.findViewById(com.synoria.trip.R.id.img_more).performClick();
        StartApp.idle();
        GridView grid = (GridView) first(chat.findViewById(com.synoria.trip.R.id.chatsendmoreview), GridView.class);
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            if (chat.getString(label).equals(((java.util.Map<?, ?>) grid.getAdapter().getItem(i)).get("name"))) {
                grid.performItemClick(null, i, i);
                StartApp.idle();
                return;
            }
        }
        throw new AssertionError("no entry " + chat.getString(label));
    }

    /** The first view of this class in the tree, depth first. */
    static View first(View view, Class<?> cls) {
        if (cls.isInstance(view)) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = first(((ViewGroup) view).getChildAt(i), cls);
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}
