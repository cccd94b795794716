/*
 * Keeps one lazily created shared instance and a static list of listeners; notification passes
 * each map update event to every registered listener in the order they were added.
 */
package com.synoria.worldlist.download;

import com.synoria.map.bean.MapUpdateEvent;

import java.util.LinkedList;
import java.util.List;

public class MapUpdateLogic {
    public static MapUpdateLogic instance;

    public static MapUpdateLogic getInstance() {
        if (null == instance) {
            instance = new MapUpdateLogic();
        }
        return instance;
    }

    public static MapUpdateListener listener;
    /**
     * Adding the same listener twice makes it receive each event twice; remove takes out one
     * occurrence.
     */
    public static List<MapUpdateListener> mapUpdateListeners = new LinkedList<MapUpdateListener>();

    public interface MapUpdateListener{
        void mapUpdate(MapUpdateEvent mapUpdateEvent);
    }

    public void addMapUpdateListener(MapUpdateListener mapUpdateListener) {
        mapUpdateListeners.add(mapUpdateListener);
    }

    public void removeMapUpdateListener(MapUpdateListener mapUpdateListener) {
        mapUpdateListeners.remove(mapUpdateListener);
    }

    public void notification(MapUpdateEvent mapUpdateEvent){
        for (int i = 0;i < mapUpdateListeners.size();i++){
            mapUpdateListeners.get(i).mapUpdate(mapUpdateEvent);
        }
    }
}
