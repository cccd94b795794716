package com.synoria.download;

import android.app.Application;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.ByteArrayOutputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import static org.robolectric.Shadows.shadowOf;

/** What the phone does around the app in these tests: its network, the services it runs, and packages made from small data. */
public class Devices {

    private final Map<String, ServiceController<? extends Service>> services = new HashMap<String, ServiceController<? extends Service>>();

    /** Delivers each service start the app made to its service, created once, as the system does; returns how many. */
    public int runStartedServices() {
        Application app = RuntimeEnvironment.getApplication();
        int n = 0;
        for (Intent intent; (intent = shadowOf(app).getNextStartedService()) != null; n++) {
            String name = intent.getComponent().getClassName();
            ServiceController<? extends Service> sc = services.get(name);
            if (sc == null) {
                try {
                    sc = Robolectric.buildService(Class.forName(name).asSubclass(Service.class), intent).create();
                } catch (ClassNotFoundException e) {
                    throw new IllegalStateException(e);
                }
                services.put(name, sc);
            }
            sc.get().onStartCommand(intent, 0, 1);
        }
        return n;
    }

    /**
     * A fresh install as far as maps go: the app's download queues and catalogs and the engine's
     * package list live in static fields, which outlive one test's application.
     */
    public static void freshMaps() {
        com.synoria.utils.SynoriaApplication.downloadingList = null;
        com.synoria.utils.SynoriaApplication.waittingList = null;
        com.synoria.utils.SynoriaApplication.downloadQueue = null;
        com.synoria.utils.SynoriaApplication.downloadFailedList = null;
        com.synoria.utils.SynoriaApplication.ttsDownloadQueue = null;
        com.synoria.utils.SynoriaApplication.ttsWaittingList = null;
        com.synoria.utils.SynoriaApplication.ttsDownloadingList = null;
        com.synoria.utils.SynoriaApplication.downloadHandler = null;
        com.synoria.utils.SynoriaApplication.ttsHandler = null;
        com.synoria.utils.SynoriaApplication.apkVersionInfo = null;
        com.synoria.utils.SynoriaApplication.allWordCity = null;
        com.synoria.utils.SynoriaApplication.showWordCity = null;
        com.synoria.utils.SynoriaApplication.isBasePckageUnZiping = false;
        com.synoria.utils.SynoriaApplication.continentList.clear();
        com.synoria.utils.SynoriaApplication.continentDownloadingList.clear();
        com.synoria.utils.SynoriaApplication.isContinentDownloading = false;
        com.synoria.utils.SynoriaApplication.continentHandler = null;
        com.synoria.worldlist.download.MapUpdateLogic.mapUpdateListeners.clear();
        com.synoria.worldlist.download.DownloadUtils.clearDownloadData();
        try {
            java.lang.reflect.Field f = com.synoria.CTopWnd.class.getDeclaredField("mPackages");
            f.setAccessible(true);
            f.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The phone is on Wi-Fi (true) or on mobile data (false). */
    public static void network(boolean wifi) {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                wifi ? ConnectivityManager.TYPE_WIFI : ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED));
    }

    /** A zip of the given entries (name, text, name, text...). */
    public static byte[] zip(String... namesAndTexts) {
        try {
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            ZipOutputStream out = new ZipOutputStream(bos);
            for (int i = 0; i + 1 < namesAndTexts.length; i += 2) {
                out.putNextEntry(new ZipEntry(namesAndTexts[i]));
                out.write(namesAndTexts[i + 1].getBytes("UTF-8"));
                out.closeEntry();
            }
            out.close();
            return bos.toByteArray();
        } catch (java.io.IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The first view below root that shows exactly this text, null when none. */
    public static View withText(View root, String text) {
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString()) && root.isShown()) {
            return root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View v = withText(((ViewGroup) root).getChildAt(i), text);
                if (v != null) {
                    return v;
                }
            }
        }
        return null;
    }
}
