package com.synoria.download;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import com.synoria.CTopWnd;
import com.synoria.StartApp;
import com.synoria.worldlist.NewMapDownloadActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.ByteArrayOutputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import backend.BackendServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MapDownloadTest {

    static byte[] zip(String... namesAndTexts) throws Exception {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        ZipOutputStream out = new ZipOutputStream(bos);
        for (int i = 0; i + 1 < namesAndTexts.length; i += 2) {
            out.putNextEntry(new ZipEntry(namesAndTexts[i]));
            out.write(namesAndTexts[i + 1].getBytes("UTF-8"));
            out.closeEntry();
        }
        out.close();
        return bos.toByteArray();
    }

    private final Map<String, ServiceController<? extends Service>> services = new HashMap<String, ServiceController<? extends Service>>();

    /** Delivers each service start the app made to its service, created once, as the system does. */
    void runStartedServices() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        for (Intent intent; (intent = shadowOf(app).getNextStartedService()) != null; ) {
            String name = intent.getComponent().getClassName();
            ServiceController<? extends Service> sc = services.get(name);
            if (sc == null) {
                sc = Robolectric.buildService(Class.forName(name).asSubclass(Service.class), intent).create();
                services.put(name, sc);
            }
            sc.get().onStartCommand(intent, 0, 1);
        }
    }

    static void wifi() {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
    }

    static Activity openManager() throws Exception {
        Activity home = StartApp.home();
        home.findViewById(com.synoria.trip.R.id.trip_map_download_view).performClick();
        return StartApp.next();
    }

    static View withText(View root, String text) {
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) {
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

    /** Taps the city in the world list: expands its continent and country, then taps its row. */
    static void tapCity(Activity manager, int continent, String country, int cityRow) {
        ExpandableListView list = (ExpandableListView) manager.findViewById(com.synoria.trip.R.id.downloading_expand_listView);
        list.expandGroup(continent);
        StartApp.idle();
        View row = withText(list, country);
        while (row.getParent() != list) {
            row = (View) row.getParent();
        }
        row.performClick();
        StartApp.idle();
        ListView cities = (ListView) row.findViewById(com.synoria.trip.R.id.country_listview);
        cities.performItemClick(cities.getAdapter().getView(cityRow, null, cities), cityRow, cityRow);
        StartApp.idle();
    }

    @Test
    public void menuOpensTheManager() throws Exception {
        Activity manager = openManager();
        assertEquals(NewMapDownloadActivity.class, manager.getClass());
        System.out.println(StartApp.texts(manager));
    }

    @Test
    public void downloadCity() throws Exception {
        BackendServer.instance().addMapPackage(-1, 3, 0, zip("1/base.dat", "base", "9/font.dat", "font"), null);
        BackendServer.instance().addMapPackage(3301, 5, 0, zip("3301/roads.dat", "paris roads"), null);
        wifi();
        final Activity manager = openManager();
        tapCity(manager, 1, "France", 0);
        System.out.println(StartApp.texts(manager));
        for (int i = 0; i < 10; i++) {
            runStartedServices();
            StartApp.await(new Callable<Boolean>() {
                public Boolean call() {
                    return false;
                }
            });
            System.out.println(i + " " + StartApp.texts(manager) + " " + CTopWnd.GetInstalledPackages());
        }
    }
}
