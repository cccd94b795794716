/*
 * Holds build-wide switches, the channel name, server endpoints and host settings as static fields
 * read by other code.
 */
package com.common.utils.tools;

public class VersionDef {
    /**
     * static final primitives and strings like these are compile-time constants inlined into the
     * classes that read them, so a changed value takes effect only after those classes are
     * recompiled.
     */
    public static final String APP_CHANNEL  = "DebugTest";
    public static final boolean RELEASE_VERSION=false;
    public static final boolean GOOGLE_PLAY_VERSION = false;
    /**
     * Unlike the final constants, these non-final static fields can be reassigned at runtime, and
     * every reader sees the new value from then on.
     */
    public static String VERSION_FILE_URL= "http://mdownload.mapvendor.example/zip/Version_11.json";
    public static String DOWNLOADURL="http://mdownload.mapvendor.example/zip/";

    public static final int CAMPATIBLE_MAP_MIN_VERSION = 50;
    public static final boolean ECAB_TAXI=false;
    public static final boolean F1_TAXI_APP=false;
    public static final boolean OPEN_AGPS=true;
    public static final String F1_TAXI_APP_PGYERLINK="https://www.pgyer.com/confidential";
    public static final boolean DELETE_UNCAMPATIBLE_MAP=false;
    public static final int RELEASE_DB_VERSION=49;
    public static final boolean NO_SHIFT_TRACK=false;
    public static final boolean OPENTRACK=false;
    public static final boolean SHOW_MAPUPDATE_PAGE=true;
    public static final boolean DEBUG_LOG_OUTPUT=true;
    public static String NEW_APK_URL="http://openbox.mobilem.360.cn/index/d/sid/1744046";
    public static final boolean SHOW_NEW_VERSION_DIALOG=false;

    /**
     * Mutable flag: any code may toggle it at runtime, and the change is shared process-wide
     * through this single static field.
     */
    public static boolean bCompanyPushServerTest = false;
    public static final boolean ADMIN_DELETE_SNAPSHOT=false;
    public static final boolean MQTT_1MINUTE_RECONNECT=true;
    public static final boolean WIFI_CACHE=true;
    public static String MQTT_DOMAIN="mqtt.travelservice.example";
    public static String MQTT_DOMAIN_DEFAULT_IP= "203.0.113.10";
    public static String MQTT_TEST_HOST = "";
    public static String UPLOADSERVICEURL="https://social.travelservice.example:6002/SocialAction/";
    public static String SERVICEURL="https://taxi.travelservice.example:8087/TravelAction/outer/";
    public static String SERVICEURL_STATISTIC="http://192.168.16.234:7001/Statistics/outer/";
    public static String MAPPURCHASEURL="https://purchase.travelservice.example:7002/MapPurchaseService/mapPurchase/";
    public static final boolean IS_STATISTICES_ECAB = false;
    public static final int ECAB_STATISTICES_RECEIVER_USERID=369;
    public static final boolean ASK_FIX_POS_PARIS = false;
    public static final boolean VIATOR_DEMO_PURCHASE = false;
    public static final boolean CLOSE_UPLOAD_BOOBUZPOSITION = false;
    public static final boolean ENABLE_PRODUCT_PRICE_PAYMENT=true;
    public static final boolean ENABLE_CHAT_FUNCTION=true;
    public static String UPLOADFILEURL="https://ftp.travelservice.example:8002/FileServer/";
    public static String XMPP_HOST = "chatcn.travelchat.example";
    /**
     * Non-final like the host and service name beside it, so the port can be changed at runtime
     * together with them.
     */
    public static int XMPP_PORT = 5222;
    public static String XMPP_SERVICE_NAME = "chatcn.travelchat.example";
    public static final boolean ENABLE_MTA_STATISTIC=true;
}
