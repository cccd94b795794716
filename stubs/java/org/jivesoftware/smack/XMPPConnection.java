// Stands in for the modified smack 3's XMPPConnection: one client connection over a plain TCP socket (SASL PLAIN, resource binding, stanza listeners, reconnection).
package org.jivesoftware.smack;

import android.util.Base64;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.Writer;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

import org.jivesoftware.smack.filter.PacketFilter;
import org.jivesoftware.smack.packet.DefaultPacketExtension;
import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Packet;
import org.jivesoftware.smack.packet.PacketExtension;
import org.jivesoftware.smack.packet.Presence;
import org.jivesoftware.smack.packet.RosterPacket;
import org.jivesoftware.smack.util.PacketParserUtils;
import org.jivesoftware.smack.util.PacketParserUtils.Element;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * connect() opens the stream; login() authenticates, binds the resource, starts the reader thread
 * and fetches the roster. Received stanzas go to the collectors at once and to the listeners on one
 * listener thread, in order. Messages the server kept while the account was offline (delay stamp
 * from the server itself) are kept for OfflineMessageManager instead of the listeners. A connection
 * lost on an error logs in again by itself while reconnection is allowed, except after a stream
 * conflict (the account logged in elsewhere).
 */
public class XMPPConnection {
    /** How long a reply of the server is waited for, in ms. */
    public static final int REPLY_TIMEOUT = 10000;
    private static final String STREAM_NS = "http://etherx.jabber.org/streams";
    private static final String STREAM_ERROR_NS = "urn:ietf:params:xml:ns:xmpp-streams";

    private final ConnectionConfiguration config;
    private final Object writeLock = new Object();
    private final Map<PacketListener, PacketFilter> listeners = new LinkedHashMap<PacketListener, PacketFilter>();
    private final List<PacketCollector> collectors = new CopyOnWriteArrayList<PacketCollector>();
    private final List<ConnectionListener> connectionListeners = new CopyOnWriteArrayList<ConnectionListener>();
    private final List<Message> offlineMessages = new ArrayList<Message>();
    private final Roster roster = new Roster(this);

    private Socket socket;
    private Reader reader;
    private Writer writer;
    private XmlPullParser parser;
    private Element features;
    private volatile boolean connected;
    private volatile boolean authenticated;
    private String user;
    private String username;
    private String password;
    private String resource;
    private volatile boolean reconnectWanted;
    private Thread reconnectThread;
    private ExecutorService listenerExecutor;

    public XMPPConnection(ConnectionConfiguration config) {
        this.config = config;
    }

    /** The XMPP domain of the accounts. */
    public String getServiceName() {
        return config.getServiceName();
    }

    /** The full JID bound at login, or null. */
    public String getUser() {
        return user;
    }

    public boolean isConnected() {
        return connected;
    }

    public boolean isAuthenticated() {
        return authenticated;
    }

    /** Opens the socket and the stream; does nothing when already connected. */
    public synchronized void connect() throws XMPPException {
        if (connected) {
            return;
        }
        try {
            socket = new Socket();
            socket.connect(new InetSocketAddress(config.getHost(), config.getPort()), REPLY_TIMEOUT);
            socket.setSoTimeout(REPLY_TIMEOUT);
            reader = new BufferedReader(new InputStreamReader(socket.getInputStream(), "UTF-8"));
            writer = new BufferedWriter(new OutputStreamWriter(socket.getOutputStream(), "UTF-8"));
            openStream();
            connected = true;
        } catch (Exception e) {
            closeSocket();
            throw e instanceof XMPPException ? (XMPPException) e
                    : new XMPPException("Can't connect to " + config.getHost() + ":" + config.getPort() + ": " + e, e);
        }
    }

    /** SASL PLAIN as username@service, then binds the resource; a refused login leaves the stream open. */
    public synchronized void login(String username, String password, String resource) throws XMPPException {
        if (!connected) {
            throw new IllegalStateException("Not connected to server.");
        }
        if (authenticated) {
            throw new IllegalStateException("Already logged in to server.");
        }
        try {
            byte[] plain = ("\u0000" + username + "\u0000" + password).getBytes("UTF-8");
            write("<auth xmlns=\"urn:ietf:params:xml:ns:xmpp-sasl\" mechanism=\"PLAIN\">"
                    + Base64.encodeToString(plain, Base64.NO_WRAP) + "</auth>");
            Element reply = nextElement();
            if (!"success".equals(reply.name)) {
                throw new XMPPException("SASL authentication PLAIN failed: "
                        + PacketParserUtils.condition(reply, "urn:ietf:params:xml:ns:xmpp-sasl"));
            }
            openStream();
            Element bound = request(new IQ(IQ.Type.SET, "<bind xmlns=\"urn:ietf:params:xml:ns:xmpp-bind\"><resource>"
                    + Packet.escape(resource) + "</resource></bind>"));
            Element bind = bound.child("bind", null);
            user = bind == null ? null : bind.childText("jid");
            Element session = features.child("session", "urn:ietf:params:xml:ns:xmpp-session");
            if (session != null && session.child("optional", null) == null) {
                request(new IQ(IQ.Type.SET, "<session xmlns=\"urn:ietf:params:xml:ns:xmpp-session\"/>"));
            }
            socket.setSoTimeout(0);
        } catch (XMPPException e) {
            if (!e.getMessage().startsWith("SASL")) {
                shutdown();
            }
            throw e;
        } catch (Exception e) {
            shutdown();
            throw new XMPPException("Login failed: " + e, e);
        }
        this.username = username;
        this.password = password;
        this.resource = resource;
        authenticated = true;
        reconnectWanted = config.isReconnectionAllowed();
        if (listenerExecutor == null) {
            listenerExecutor = Executors.newSingleThreadExecutor(new ThreadFactory() {
                public Thread newThread(Runnable r) {
                    Thread t = new Thread(r, "XMPP listeners");
                    t.setDaemon(true);
                    return t;
                }
            });
        }
        final XmlPullParser streamParser = parser;
        final Socket streamSocket = socket;
        Thread readerThread = new Thread("XMPP reader") {
            @Override
            public void run() {
                readStanzas(streamParser, streamSocket);
            }
        };
        readerThread.setDaemon(true);
        readerThread.start();
        roster.reload();
        if (config.isSendPresence()) {
            sendPacket(new Presence(Presence.Type.available));
        }
    }

    /** The roster fetched at login (waited for up to REPLY_TIMEOUT). */
    public Roster getRoster() {
        if (authenticated) {
            roster.waitLoaded(REPLY_TIMEOUT);
        }
        return roster;
    }

    public void sendPacket(Packet packet) {
        if (!connected) {
            throw new IllegalStateException("Not connected to server.");
        }
        try {
            write(packet.toXML());
        } catch (IOException e) {
            notifyConnectionError(e);
        }
    }

    public void addPacketListener(PacketListener listener, PacketFilter filter) {
        if (listener == null) {
            throw new NullPointerException("Packet listener is null.");
        }
        synchronized (listeners) {
            listeners.put(listener, filter);
        }
    }

    public void removePacketListener(PacketListener listener) {
        synchronized (listeners) {
            listeners.remove(listener);
        }
    }

    public void addConnectionListener(ConnectionListener listener) {
        if (listener != null && !connectionListeners.contains(listener)) {
            connectionListeners.add(listener);
        }
    }

    public void removeConnectionListener(ConnectionListener listener) {
        connectionListeners.remove(listener);
    }

    /** Collects the received stanzas that filter accepts until cancelled. */
    public PacketCollector createPacketCollector(PacketFilter filter) {
        PacketCollector collector = new PacketCollector(this, filter);
        collectors.add(collector);
        return collector;
    }

    /** Sends packet and waits up to REPLY_TIMEOUT for the first received stanza that filter accepts; null when none came. */
    public Packet sendAndWait(Packet packet, PacketFilter filter) {
        PacketCollector collector = createPacketCollector(filter);
        try {
            sendPacket(packet);
            return collector.nextResult(REPLY_TIMEOUT);
        } finally {
            collector.cancel();
        }
    }

    void removeCollector(PacketCollector collector) {
        collectors.remove(collector);
    }

    /** Hands over the messages the server had kept while the account was offline, received since the last call. */
    public List<Message> takeOfflineMessages() {
        synchronized (offlineMessages) {
            List<Message> taken = new ArrayList<Message>(offlineMessages);
            offlineMessages.clear();
            return taken;
        }
    }

    /** Sends the unavailable presence, closes the stream and the socket; no reconnection follows. */
    public void disconnect() {
        Thread pending;
        boolean wasConnected;
        synchronized (this) {
            reconnectWanted = false;
            pending = reconnectThread;
            reconnectThread = null;
            wasConnected = connected;
            if (connected) {
                try {
                    write(new Presence(Presence.Type.unavailable).toXML() + "</stream:stream>");
                } catch (IOException e) {
                    // the socket is closed below anyway
                }
            }
            shutdown();
            if (listenerExecutor != null) {
                listenerExecutor.shutdown();
                listenerExecutor = null;
            }
        }
        if (pending != null) {
            pending.interrupt();
        }
        if (wasConnected) {
            for (ConnectionListener l : connectionListeners) {
                try {
                    l.connectionClosed();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Closes a connection found broken (read or write failure, stream error, unanswered ping), tells
     * the connection listeners and, when allowed, starts logging in again.
     */
    public void notifyConnectionError(Exception error) {
        synchronized (this) {
            if (!connected) {
                return;
            }
            shutdown();
        }
        for (ConnectionListener l : connectionListeners) {
            try {
                l.connectionClosedOnError(error);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (reconnectWanted && !"stream:error (conflict)".equals(error.getMessage())) {
            startReconnection();
        }
    }

    private synchronized void shutdown() {
        connected = false;
        authenticated = false;
        closeSocket();
    }

    private void closeSocket() {
        if (socket != null) {
            try {
                socket.close();
            } catch (IOException e) {
                // already closed
            }
        }
    }

    private void write(String xml) throws IOException {
        synchronized (writeLock) {
            if (writer == null) {
                throw new IOException("Not connected to server.");
            }
            writer.write(xml);
            writer.flush();
        }
    }

    /** Sends the stream header and reads the server's header and features. */
    private void openStream() throws Exception {
        write("<?xml version=\"1.0\"?><stream:stream to=\"" + Packet.escape(config.getServiceName())
                + "\" xmlns=\"jabber:client\" xmlns:stream=\"" + STREAM_NS + "\" version=\"1.0\">");
        XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
        factory.setNamespaceAware(true);
        parser = factory.newPullParser();
        parser.setInput(reader);
        int event = parser.next();
        while (event != XmlPullParser.START_TAG) {
            if (event == XmlPullParser.END_DOCUMENT) {
                throw new EOFException("stream closed by the server");
            }
            event = parser.next();
        }
        if (!"stream".equals(parser.getName()) || !STREAM_NS.equals(parser.getNamespace())) {
            throw new XMPPException("Not an XMPP stream: <" + parser.getName() + ">");
        }
        features = nextElement();
        if (!"features".equals(features.name)) {
            throw new XMPPException("No stream features: <" + features.name + ">");
        }
    }

    /** The next child of the stream; a stream error is thrown as "stream:error (condition)". */
    private Element nextElement() throws Exception {
        return nextElement(parser);
    }

    private static Element nextElement(XmlPullParser p) throws Exception {
        while (true) {
            int event = p.next();
            if (event == XmlPullParser.START_TAG) {
                Element e = PacketParserUtils.read(p);
                if ("error".equals(e.name) && STREAM_NS.equals(e.namespace)) {
                    throw new XMPPException("stream:error (" + PacketParserUtils.condition(e, STREAM_ERROR_NS) + ")");
                }
                return e;
            }
            if (event == XmlPullParser.END_TAG || event == XmlPullParser.END_DOCUMENT) {
                throw new EOFException("stream closed by the server");
            }
        }
    }

    /** Sends an iq before the reader thread runs and reads its answer. */
    private Element request(IQ iq) throws Exception {
        write(iq.toXML());
        while (true) {
            Element e = nextElement();
            if ("iq".equals(e.name) && iq.getPacketID().equals(e.attr("id"))) {
                if ("error".equals(e.attr("type"))) {
                    throw new XMPPException("iq error: " + PacketParserUtils.condition(e.child("error", null),
                            "urn:ietf:params:xml:ns:xmpp-stanzas"));
                }
                return e;
            }
        }
    }

    private void readStanzas(XmlPullParser p, Socket s) {
        try {
            while (true) {
                Packet packet = PacketParserUtils.parse(nextElement(p));
                if (packet != null) {
                    processPacket(packet);
                }
            }
        } catch (Exception e) {
            if (s == socket) {
                notifyConnectionError(e);
            }
        }
    }

    private void processPacket(final Packet packet) {
        if (packet instanceof IQ) {
            IQ iq = (IQ) packet;
            if (packet instanceof RosterPacket && iq.getType() != IQ.Type.GET) {
                roster.apply((RosterPacket) packet, iq.getType() == IQ.Type.RESULT);
                if (iq.getType() == IQ.Type.SET) {
                    sendPacket(iq.createResult(IQ.Type.RESULT, null));
                }
            } else if (iq.getType() == IQ.Type.GET && iq.getChildElementXML() != null
                    && iq.getChildElementXML().startsWith("<ping xmlns=\"urn:xmpp:ping\"")) {
                sendPacket(iq.createResult(IQ.Type.RESULT, null));
            } else if (iq.getType() == IQ.Type.GET || iq.getType() == IQ.Type.SET) {
                IQ error = iq.createResult(IQ.Type.ERROR, iq.getChildElementXML());
                error.setError("service-unavailable");
                sendPacket(error);
            }
        }
        if (packet instanceof Message && isOfflineStored((Message) packet)) {
            synchronized (offlineMessages) {
                offlineMessages.add((Message) packet);
            }
            return;
        }
        for (PacketCollector c : collectors) {
            c.offer(packet);
        }
        List<Map.Entry<PacketListener, PacketFilter>> targets;
        synchronized (listeners) {
            targets = new ArrayList<Map.Entry<PacketListener, PacketFilter>>(listeners.entrySet());
        }
        ExecutorService executor = listenerExecutor;
        for (final Map.Entry<PacketListener, PacketFilter> t : targets) {
            if (executor != null && (t.getValue() == null || t.getValue().accept(packet))) {
                try {
                    executor.execute(new Runnable() {
                        public void run() {
                            try {
                                t.getKey().processPacket(packet);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
                } catch (java.util.concurrent.RejectedExecutionException e) {
                    return;
                }
            }
        }
    }

    /** A message the server stored while the account was offline carries a delay stamp from the server. */
    private boolean isOfflineStored(Message message) {
        PacketExtension delay = message.getExtension("delay", "urn:xmpp:delay");
        return delay instanceof DefaultPacketExtension
                && config.getServiceName().equalsIgnoreCase(((DefaultPacketExtension) delay).getValue("from"));
    }

    private synchronized void startReconnection() {
        if (reconnectThread != null && reconnectThread.isAlive()) {
            return;
        }
        reconnectThread = new Thread("XMPP reconnection") {
            @Override
            public void run() {
                int attempts = 0;
                while (reconnectWanted && !connected) {
                    int delay = attempts < 6 ? 5 : attempts < 12 ? 30 : 60;
                    attempts++;
                    for (ConnectionListener l : connectionListeners) {
                        l.reconnectingIn(delay);
                    }
                    try {
                        Thread.sleep(delay * 1000L);
                    } catch (InterruptedException e) {
                        return;
                    }
                    if (!reconnectWanted) {
                        return;
                    }
                    try {
                        connect();
                        login(username, password, resource);
                    } catch (Exception e) {
                        shutdown();
                        for (ConnectionListener l : connectionListeners) {
                            l.reconnectionFailed(e);
                        }
                        continue;
                    }
                    for (ConnectionListener l : connectionListeners) {
                        l.reconnectionSuccessful();
                    }
                    return;
                }
            }
        };
        reconnectThread.setDaemon(true);
        reconnectThread.start();
    }
}
