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
import com.synoria.StartApp;
import com.synoria.chat.activitys.NewChatActivity;
import com.synoria.chat.logic.ContactLogic;
import com.synoria.chat.services.MsfService;
import com.synoria.chat.tablebean.ChatSessionBean;
import com.synoria.db.ChatOperDb;
import com.synoria.db.ContactOperDb;
import com.synoria.chat.tablebean.ChatMsgBean;
import com.synoria.chat.utils.Const;
import com.synoria.db.DbUtilDao;
import com.lidroid.xutils.db.sqlite.Selector;
import com.synoria.chat.utils.ChatLoginUtil;
import com.synoria.taxi.logic.GuideUserLogic;
import com.synoria.utils.SHA1Util;
import com.synoria.utils.SettingUtil;
import com.synoria.utils.SynoriaApplication;
import com.synoria.utils.VersionDef;

import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.PacketCollector;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.filter.PacketFilter;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Packet;
import org.jivesoftware.smack.packet.Presence;
import org.junit.After;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowChoreographer;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Scanner;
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
        bobPhone = other(bob, "secret2");
        return home;
    }

    /** A friend request as the other phone's app sends it: a subscribe presence with the names and a greeting. */
    static Presence friendRequest(long to, String fromNick, String greeting) {
        Presence p = new Presence(Presence.Type.subscribe);
        p.setTo(to + "@" + DOMAIN);
        p.setProperty("jsonStr", "{\"fromUserName\":\"" + fromNick + "\",\"fromImgUrl\":\"\",\"toUserName\":\"\",\"msgBody\":\"" + greeting + "\"}");
        return p;
    }

    /** A new mobile number (and nickname suffix), unique while the backend runs. */
    static String mobile() {
        return "06" + (10000000 + numbers.incrementAndGet());
    }

    /** Registers a user with the backend the way the app's register screen does (md5 password); its id. */
    static long register(String mobile, String nick, String password) throws Exception {
        JsonObject user = new JsonObject();
        user.addProperty("mobile", mobile);
        user.addProperty("countryCode", "+33");
        user.addProperty("nickName", nick);
        user.addProperty("password", SHA1Util.Md5(password));
        JsonObject params = new JsonObject();
        params.add("user", user);
        JsonObject reply = post(VersionDef.SERVICEURL + "signIn", params);
        assertTrue(reply.toString(), "00".equals(reply.get("code").getAsString()));
        return reply.get("id").getAsLong();
    }

    /** A call to the backend as the apps make it. */
    static JsonObject post(String url, JsonObject params) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/json; charset=utf-8");
        OutputStream out = c.getOutputStream();
        out.write(params.toString().getBytes(StandardCharsets.UTF_8));
        out.close();
        InputStream in = c.getResponseCode() < 400 ? c.getInputStream() : c.getErrorStream();
        String text = new Scanner(in, "UTF-8").useDelimiter("\\A").next();
        in.close();
        return JsonParser.parseString(text).getAsJsonObject();
    }

    /** The other phone: logged in to the chat server as userId and available. */
    static XMPPConnection other(long userId, String password) throws Exception {
        XMPPConnection c = new XMPPConnection(new ConnectionConfiguration("127.0.0.1", 5222, DOMAIN));
        c.connect();
        c.login(String.valueOf(userId), SHA1Util.Md5(password), "phone");
        c.sendPacket(new Presence(Presence.Type.available));
        return c;
    }

    /** A chat message as the app sends it (type chat, its msgType and the sender's name as properties). */
    static Message chat(long to, String body, String msgType, String fromNick) {
        Message m = new Message(to + "@" + DOMAIN, Message.Type.chat);
        m.setBody(body);
        m.setProperty("msgType", msgType);
        m.setProperty("fromNickName", fromNick);
        m.setProperty("fromImgUrl", "");
        return m;
    }

    /** Logs in on this phone through the app's own login (as its login screen does). */
    static long login(Activity screen, final String mobile, String password) throws Exception {
        GuideUserLogic.login(SHA1Util.Md5(password), mobile, "+33", "FR", screen, new GuideUserLogic.LoginCallBack() {
            @Override
            public void loginSuccess() {
            }

            @Override
            public void loginFailure(String code) {
            }
        });
        assertTrue("login", Phones.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return SettingUtil.getInstance().getUserId() > 0 && SettingUtil.getInstance().getUserNickName().length() > 0;
            }
        }));
        return SettingUtil.getInstance().getUserId();
    }

    /**
     * The system's minute tick: the app starts the chat service of the logged-in user, which
     * Android then runs; returns once the chat connection is logged in.
     */
    static void tickAndConnect() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        app.sendBroadcast(new Intent(Intent.ACTION_TIME_TICK));
        StartApp.idle();
        Intent started;
        while ((started = shadowOf(app).getNextStartedService()) != null) {
            if (started.getComponent() != null && MsfService.class.getName().equals(started.getComponent().getClassName())) {
                Robolectric.buildService(MsfService.class, started).create().startCommand(0, 1);
            }
        }
        assertTrue("chat connection", Phones.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return SynoriaApplication.xmppConnection != null && SynoriaApplication.xmppConnection.isAuthenticated();
            }
        }));
    }

    /** The next stanza the filter accepts on the other phone within ten seconds, or null. */
    static Packet next(XMPPConnection c, PacketFilter filter, Callable<Void> action) throws Exception {
        List<Packet> got = collect(c, filter, action, 1);
        return got.isEmpty() ? null : got.get(0);
    }

    /** The stanzas the filter accepts on the other phone after the action, once there are count (ten seconds at most). */
    static List<Packet> collect(XMPPConnection c, PacketFilter filter, Callable<Void> action, int count) throws Exception {
        PacketCollector collector = c.createPacketCollector(filter);
        List<Packet> got = new java.util.ArrayList<Packet>();
        try {
            action.call();
            long end = System.currentTimeMillis() + 10000;
            while (got.size() < count && System.currentTimeMillis() < end) {
                shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
                Packet p = collector.nextResult(100);
                if (p != null) {
                    got.add(p);
                }
            }
            return got;
        } finally {
            collector.cancel();
        }
    }

    /** Opens the screen of this app that was started last, as Android would, keeping its lifecycle at hand. */
    static ActivityController<? extends Activity> open() throws Exception {
        // The chat screen lays itself out again after each layout pass (it resets the pager's
        // margins); frames come at the display's pace, as on a phone, not at once.
        ShadowChoreographer.setPaused(true);
        ShadowChoreographer.setFrameDelay(java.time.Duration.ofMillis(16));
        final Intent[] started = new Intent[1];
        assertTrue("a screen was started", await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                started[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
                return started[0] != null && started[0].getComponent() != null;
            }
        }));
        Intent next = started[0];
        Class<? extends Activity> cls = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
        ActivityController<? extends Activity> screen = Robolectric.buildActivity(cls, next).setup();
        StartApp.idle();
        return screen;
    }

    /** Taps the entry of the chat screen's "more" panel labelled with this string. */
    static void more(Activity chat, int label) {
        chat.findViewById(com.synoria.trip.R.id.img_more).performClick();
        StartApp.idle();
        GridView grid = grid(chat.findViewById(com.synoria.trip.R.id.chatsendmoreview));
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            if (chat.getString(label).equals(((java.util.Map<?, ?>) grid.getAdapter().getItem(i)).get("name"))) {
                grid.performItemClick(null, i, i);
                StartApp.idle();
                return;
            }
        }
        throw new AssertionError("no entry " + chat.getString(label));
    }

    private static GridView grid(View view) {
        if (view instanceof GridView) {
            return (GridView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                GridView g = grid(((ViewGroup) view).getChildAt(i));
                if (g != null) {
                    return g;
                }
            }
        }
        return null;
    }
    /** Runs the main looper, frames included, until the condition holds; false after ten seconds. */
    static boolean await(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 200; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50));
            if (condition.call()) {
                return true;
            }
            Thread.sleep(50);
        }
        return false;
    }
    /** The chat home, opened as the app's other screens open it, once it shows these texts. */
    static Activity chatHome(Activity home, final String... shown) throws Exception {
        home.startActivity(new Intent(home, NewChatActivity.class));
        final Activity chatHome = StartApp.next();
        assertTrue(StartApp.texts(chatHome).toString(), await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return StartApp.texts(chatHome).containsAll(java.util.Arrays.asList(shown));
            }
        }));
        return chatHome;
    }

    /** Whether this phone has stored count messages received from the user from. */
    static Callable<Boolean> received(final long from, final int count) {
        return new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                return DbUtilDao.getDb().count(Selector.from(ChatMsgBean.class).where("fromUserId", "=", from)
                        .and("isComing", "=", Const.MESSAGE_TYPE_ACCEPT)) >= count;
            }
        };
    }
    /** Bob asks Ann to be friends and Ann accepts, as the new-friends tab does; returns once Bob is her contact. */
    void befriend() throws Exception {
        bobPhone.sendPacket(friendRequest(ann, bobNick, "hello"));
        assertTrue(await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                List<ChatSessionBean> requests = ChatOperDb.getInstance().findNewFriends();
                if (requests != null && requests.size() == 1 && "0".equals(requests.get(0).getIsdispose())) {
                    ContactLogic.getInstance().acceptFriend(requests.get(0));
                }
                return ContactOperDb.getInstance().getContact(bob, ann) != null;
            }
        }));
    }
    /**
     * A chat server account that is no app user (a help desk), made by in-band registration; an
     * account kept from an earlier run keeps its password. Returns its logged-in connection.
     */
    static XMPPConnection account(String name, String password) throws Exception {
        java.net.Socket socket = new java.net.Socket("127.0.0.1", 5222);
        OutputStream out = socket.getOutputStream();
        out.write(("<?xml version='1.0'?><stream:stream to='" + DOMAIN + "' xmlns='jabber:client' "
                + "xmlns:stream='http://etherx.jabber.org/streams' version='1.0'><iq type='set' id='reg'><query "
                + "xmlns='jabber:iq:register'><username>" + name + "</username><password>" + password
                + "</password></query></iq>").getBytes(StandardCharsets.UTF_8));
        InputStream in = socket.getInputStream();
        StringBuilder reply = new StringBuilder();
        byte[] buf = new byte[4096];
        for (int n; !reply.toString().contains("id='reg'") && !reply.toString().contains("id=\"reg\"") && (n = in.read(buf)) > 0; ) {
            reply.append(new String(buf, 0, n, StandardCharsets.UTF_8));
        }
        socket.close();
        XMPPConnection c = new XMPPConnection(new ConnectionConfiguration("127.0.0.1", 5222, DOMAIN));
        c.connect();
        c.login(name, password, "desk");
        c.sendPacket(new Presence(Presence.Type.available));
        return c;
    }
    /** Bob writes first; Ann opens his conversation from the chat home. */
    ActivityController<? extends Activity> conversation(Activity home) throws Exception {
        bobPhone.sendPacket(chat(ann, "hi Ann", Const.MSG_TYPE_TEXT, bobNick));
        assertTrue(await(received(bob, 1)));
        Activity chatHome = chatHome(home, bobNick);
        ListView sessions = (ListView) chatHome.findViewById(com.synoria.trip.R.id.session_listview);
        sessions.performItemClick(sessions.getChildAt(1), 1, 1);
        return open();
    }
}
