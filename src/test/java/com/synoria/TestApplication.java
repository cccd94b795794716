package com.synoria;

import com.synoria.utils.SynoriaApplication;

import backend.BackendServer;

/**
 * The app as the tests and the start command run it: before the app's own start, the backend
 * replacement is running on 127.0.0.1 and the app's server settings point at it.
 */
public class TestApplication extends SynoriaApplication {

    @Override
    public void onCreate() {
        try {
            if (BackendServer.instance() == null) {
                BackendServer.start(0);
            }
            BackendServer.pointAppAt(BackendServer.instance().port());
        } catch (java.io.IOException e) {
            throw new IllegalStateException("backend replacement did not start", e);
        }
        super.onCreate();
    }
}
