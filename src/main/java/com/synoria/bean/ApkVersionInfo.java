package com.synoria.bean;

import java.io.Serializable;
import java.util.List;

/**
 * The version file (VersionDef.VERSION_FILE_URL) as Gson reads it: the newest app version, the
 * version below which an update is forced, the map packages on offer and the update notes.
 */
public class ApkVersionInfo implements Serializable {
    private int apkVersion;
    private int checkNewVersion;
    private List<MapVersionInfo> mapVersionInfos;
    private List<UpdateInfo> updateInfos;

    public int getApkVersion() {
        return apkVersion;
    }

    public int getCheckNewVersion() {
        return checkNewVersion;
    }

    public List<MapVersionInfo> getMapVersionInfos() {
        return mapVersionInfos;
    }

    public List<UpdateInfo> getUpdateInfos() {
        return updateInfos;
    }

    /** Versions and sizes of one city's map package. */
    public static class MapVersionInfo implements Serializable {
        private int mapId;
        private int tourMapVersion;
        private int navMapVersion;
        private String tourSize;
        private String navSize;
        private String date;

        public int getMapId() {
            return mapId;
        }

        public int getTourMapVersion() {
            return tourMapVersion;
        }

        public int getNavMapVersion() {
            return navMapVersion;
        }

        public String getTourSize() {
            return tourSize;
        }

        public String getNavSize() {
            return navSize;
        }

        public String getDate() {
            return date;
        }
    }

    /** What is new in the offered app version, in one language. */
    public static class UpdateInfo implements Serializable {
        private String lanType;
        private String updateInfo;

        public String getLanType() {
            return lanType;
        }

        public String getUpdateInfo() {
            return updateInfo;
        }
    }
}
