/*
 * Lazily created singleton that passes download progress to listeners. Listeners are added and
 * removed on a static list, and notification gives each one, in the order added, a city id, byte
 * counts and a time string.
 */
package com.synoria.worldlist.download;

import java.util.LinkedList;
import java.util.List;

public class DownloadLogic {

    public static DownloadLogic instance ;
    /**
     * The list is static, so it is shared by every instance and keeps listeners until they are
     * removed.
     */
    public static List<Downloadinglistener> downloadinglisteners = new LinkedList<>();
    public static Downloadinglistener listener ;

    public  interface Downloadinglistener {

        public  void loading(int cityId ,long current,long total ,String time);

    }

    public static DownloadLogic getInstance(){
        if(instance == null){
            instance = new DownloadLogic() ;
        }
        return  instance ;
    }

    public  void setDownloadListener(Downloadinglistener listener){
        downloadinglisteners.add(listener);
    }

    public  void removeListener(Downloadinglistener listener){
        downloadinglisteners.remove(listener);
    }

    /**
     * Runs on whatever thread calls it, so listeners get the caller's thread.
     */
    public void notification(int cityId ,long current,long total ,String time){
        for(int i=0;i<downloadinglisteners.size();i++){
            downloadinglisteners.get(i).loading(cityId, current, total, time);
        }


    }


}
