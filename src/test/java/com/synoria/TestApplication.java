package com.synoria;

import com.synoria.utils.SynoriaApplication;

import backend.BackendServer;

/**
 * The app as the tests and the start command run it: before the app's own start, the backend
 * replacement is running on 127.0.0.1 and the app's server settings point at it, and at the
 * XMPP server (prosody) and MQTT broker (mosquitto) that .ci/run starts on this machine.
 */
public class TestApplication extends SynoriaApplication {

    @Override
    public void onCreate() {
        try {
            if (BackendServer.instance() == null) {
                BackendServer.start(0);
            }
            BackendServer.pointAppAt(BackendServer.instance().port());
            com.synoria.utils.VersionDef.XMPP_HOST = "127.0.0.1";
            com.common.utils.tools.VersionDef.XMPP_HOST = "127.0.0.1";
            com.synoria.utils.VersionDef.MQTT_DOMAIN = "127.0.0.1";
            com.common.utils.tools.VersionDef.MQTT_DOMAIN = "127.0.0.1";
        } catch (java.io.IOException e) {
            throw new IllegalStateException("backend replacement did not start", e);
        }
        // the device's built-in storage, mounted, as a phone has it
        org.robolectric.shadows.ShadowStorageManager storage = org.robolectric.Shadows.shadowOf(
                (android.os.storage.StorageManager) getSystemService(STORAGE_SERVICE));
        storage.resetStorageVolumeList();
        storage.addStorageVolume(new org.robolectric.shadows.StorageVolumeBuilder("emulated",
                android.os.Environment.getExternalStorageDirectory(), "Internal storage",
                android.os.Process.myUserHandle(), android.os.Environment.MEDIA_MOUNTED).setIsPrimary(true).build());
        super.onCreate();
    }
}
