package com.synoria.map.bean;

/**
 * A task posted to the service handler, named by a key made when it is created (for instance the
 * time and a request number), so the poster can tell its tasks apart.
 */
public abstract class ServiceRunnable implements Runnable {
    private final String key;

    public ServiceRunnable(String key) {
        this.key = key;
    }

    public String getKey() {
        return key;
    }
}
