/*
 * Holds build-wide settings in static fields: service endpoints, message-broker and chat host
 * names, a database version number and many boolean feature switches read elsewhere. The String
 * fields, the port and the push-test switch are not final, so code can reassign them at run time.
 * The final constants are fixed for each build.
 */
package com.synoria.utils;

public class VersionDef
{

// 地址 start

    //推送测试服务器开关
    public static boolean bCompanyPushServerTest = false;
////////////////////////////////////////////////////////////////////////////////////
    public static String VERSION_FILE_URL = "http://download.mapapp.example/zip/Version_12.json";
    public static String DOWNLOADURL = "http://download.mapapp.example/zip/";
    //正式
    public static String SERVICEURL = "https://taxi.travelsvc.example:8087/TravelAction/outer/";

    //公司测试
    public static String SERVICEURL_STATISTIC = "http://192.168.16.234:7001/Statistics/outer/";

    public static String MAPPURCHASEURL = "https://purchase.travelsvc.example:7002/MapPurchaseService/mapPurchase/";

    public static String UPLOADSERVICEURL = "https://social.travelsvc.example:6002/SocialAction/";

    public static String UPLOADFILEURL = "https://ftp.travelsvc.example:8002/FileServer/";

//mqtt server address
    public static String MQTT_DOMAIN = "mqtt.travelsvc.example";
    public static String MQTT_DOMAIN_DEFAULT_IP = "203.0.113.10";
    public static String MQTT_TEST_HOST = "";

    public static String XMPP_HOST = "chatcn.travelchat.example";
    /**
     * 5222 is the standard XMPP client-to-server port.
     */
    public static int XMPP_PORT = 5222;
    public static String XMPP_SERVICE_NAME = "chatcn.travelchat.example";


    public static final boolean OPENTRACK  = false;

	public static final boolean ADMIN_DELETE_SNAPSHOT  = false;//  如果要删除后台上传的快照，设置成true
//地址 end


    public static final boolean RELEASE_VERSION = true;

    /**
     * Static final primitives and Strings set from constants are compile-time constants that Java
     * copies into each class that reads them. After changing one, every class that uses it must be
     * recompiled, and a false flag lets the compiler drop code guarded by it.
     */
    public static final int RELEASE_DB_VERSION = 53;

    public static final boolean ASK_FIX_POS_PARIS = false;

    public static final boolean WIFI_CACHE = true;

    public static final boolean IS_STATISTICES_ECAB = false;

    public static final int ECAB_STATISTICES_RECEIVER_USERID = 369;

    public static final boolean NO_SHIFT_TRACK = false;

    public static final boolean ENABLE_PRODUCT_PRICE_PAYMENT = false;  // 图文公告价格和支付

    public static final boolean ECAB_TAXI = false;

    public static final boolean ENABLE_MTA_STATISTIC = false;//使用腾讯统计

    public static final String APP_CHANNEL= "DebugTest";

    public static final int CAMPATIBLE_MAP_MIN_VERSION = 56;

    public static final boolean CLOSE_UPLOAD_BOOBUZPOSITION = false;

    public static final boolean ENABLE_CHAT_FUNCTION = true;

    public static final boolean SHOW_MAPUPDATE_PAGE = true;

    public static final boolean DEBUG_LOG_OUTPUT = false;

    public static final boolean VIATOR_DEMO_PURCHASE = false;

    public static final boolean DELETE_UNCAMPATIBLE_MAP = true;

    public static final boolean SHOW_NEW_VERSION_DIALOG = true;

    public static final boolean F1_TAXI_APP = false;

    public static final String F1_TAXI_APP_PGYERLINK = "https://www.pgyer.com/confidential";

    public static String NEW_APK_URL = "http://openbox.mobilem.360.cn/index/d/sid/1744046";

    public static final boolean MQTT_1MINUTE_RECONNECT = true;

    public static final boolean OPEN_AGPS = true;

    public static final boolean GOOGLE_PLAY_VERSION = false;

}
