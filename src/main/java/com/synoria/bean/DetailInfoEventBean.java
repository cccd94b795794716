/*
 * Serializable state of one POI, keyed by poiId, with complete and playing flags that can each be
 * read and set. Both flags start false until set.
 */
package com.synoria.bean;

import java.io.Serializable;

public class DetailInfoEventBean implements Serializable {
    private int poiId;
    private boolean complete;
    private boolean playing;

    public int getPoiId() {
        return poiId;
    }

    public void setPoiId(int poiId) {
        this.poiId = poiId;
    }

    public boolean isComplete() {
        return complete;
    }

    public void setComplete(boolean complete) {
        this.complete = complete;
    }

    public boolean isPlaying() {
        return playing;
    }

    public void setPlaying(boolean playing) {
        this.playing = playing;
    }
}
