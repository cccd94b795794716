/*
 * Picks which backend server set the app talks to, then tells the caller through a callback once
 * that choice is applied. If a flag file is in the personal map directory, a five-item dialog is
 * shown. Picking an item overwrites static endpoint fields in VersionDef, stores the MQTT host and
 * the choice in SettingUtil, and may copy in a matching GPS parameter file. Without the flag file,
 * the stored choice is reset to 0. Whenever the stored choice changes, every saved SendMomentBean
 * row is deleted, and callers must continue only inside CallBack.callback.
 */
package com.synoria.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.synoria.db.DbUtilDao;
import com.synoria.map.Utils;
import com.synoria.map.bean.SendMomentBean;
import com.lidroid.xutils.exception.DbException;

import java.io.File;
import java.io.IOException;

public class SelectServiceUtils {
    /**
     * mContext is used only to build the dialog. The callback runs before this method returns when
     * there is no flag file. In the dialog path it runs later, from the item click, and never runs
     * if the dialog is dismissed without a pick.
     */
    public static void selectService(Context mContext, final CallBack callBack){
        // Used as a plain string prefix, so each file name below is appended with no separator
        // added.
        final String mapPath = Utils.getPersonalPath();
        File file = new File(mapPath + "GPS-Parameter.flag");
        // Read once, before the dialog opens, so each branch compares against the choice stored
        // when this method was called, not when the user clicks.
        final int service = SettingUtil.getInstance().getSelectService();
        // The flag name starts with "Parameter" and the ini names with "parameter"; on a
        // case-sensitive file system these are different names.
        if (file.exists()){
            File parameterFile=new File(mapPath+"GPS-parameter.ini");
                if (parameterFile.exists()){
                    // Deleted before any pick. Only options 1 to 3 copy a new one in, so options 0
                    // and 4, or a dismissed dialog, leave no GPS-parameter.ini.
                    parameterFile.delete();
                }
            AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
            builder.setTitle("选择要连接的服务器");
            // The position of each label is the which value handled in onClick, so reordering
            // labels means reordering the cases.
            String[] items = {"正式服务器",
                    "内部连接236", "外部连接236","开发者甲服务器","开发者乙服务器"};
            builder.setItems(items, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    switch (which){
                        // Option 0 reassigns no VersionDef fields, so any values set by an earlier
                        // pick in the same process stay in place. Only the stored MQTT host is
                        // refreshed from the current MQTT_TEST_HOST.
                        case 0:SettingUtil.getInstance().setMqttHost(VersionDef.MQTT_TEST_HOST);
                            SettingUtil.getInstance().setIsCompanyTest(false);
                            // Stale moments are cleared only when the selection changes. For
                            // example, stored 2 and pick 0 stores 0 and empties the table, while
                            // stored 0 and pick 0 deletes nothing.
                            if (service !=0){
                                SettingUtil.getInstance().setSelectService(0);
                                try {
                                    DbUtilDao.getDb().deleteAll(SendMomentBean.class);
                                } catch (DbException e) {
                                    // A failed delete is only logged, and the callback below still
                                    // runs.
                                    e.printStackTrace();
                                }
                            }
                            callBack.callback();
                            break;
                        // These are static fields, so the new endpoints hold for the whole
                        // process. They are not persisted here and return to their initial values
                        // in a new process unless this method runs again.
                        case 1: VersionDef.SERVICEURL = "http://192.168.16.236:8086/TravelAction/outer/";
                            VersionDef.UPLOADFILEURL="http://192.168.16.236:8001/FileServer/";
                            VersionDef.UPLOADSERVICEURL = "http://192.168.16.236:6001/SocialAction/";
                            VersionDef.bCompanyPushServerTest = true;
                            VersionDef.MQTT_TEST_HOST = "192.168.16.236";
                            VersionDef.SERVICEURL_STATISTIC = "http://192.168.16.236:7001/Statistics/outer/";
                            VersionDef.DOWNLOADURL= "http://192.168.16.231/";
                            VersionDef.VERSION_FILE_URL = "http://192.168.16.231/Version_12.json";
                            VersionDef.MQTT_DOMAIN="";
                            VersionDef.MQTT_DOMAIN_DEFAULT_IP = "";
                            VersionDef.MAPPURCHASEURL = "http://192.168.16.236:7001/MapPurchaseService/mapPurchase/";
                            VersionDef.XMPP_HOST="192.168.16.181";
                            VersionDef.XMPP_SERVICE_NAME="local.cluster.openfire";
                            VersionDef.XMPP_PORT=5222;
                            // Must come after MQTT_TEST_HOST is assigned above; in the other order
                            // the previous host would be stored.
                            SettingUtil.getInstance().setMqttHost(VersionDef.MQTT_TEST_HOST);
                            SettingUtil.getInstance().setIsCompanyTest(true);

                            if (service != 1){
                                SettingUtil.getInstance().setSelectService(1);
                                try {
                                    DbUtilDao.getDb().deleteAll(SendMomentBean.class);
                                } catch (DbException e) {
                                    e.printStackTrace();
                                }
                            }
                            try {
                                // Replaces the just-deleted parameter file with this option's
                                // variant. If the copy throws, it is only logged and the option
                                // still completes.
                                com.synoria.worldlist.cityinfo.FileUtils.copyFile(new File(mapPath+"GPS-Parameter-CompanyWifi.ini"),new File(mapPath+"GPS-parameter.ini"));
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                            callBack.callback();
                            break;
                        // This option leaves UPLOADFILEURL, VERSION_FILE_URL and the XMPP fields
                        // untouched, so they keep whatever values they already had.
                        case 2: VersionDef.SERVICEURL = "http://203.0.113.106:8086/TravelAction/outer/";
                            VersionDef.UPLOADSERVICEURL = "http://203.0.113.106:6001/SocialAction/";
                            VersionDef.bCompanyPushServerTest = true;
                            VersionDef.MQTT_TEST_HOST = "203.0.113.106";
                            VersionDef.DOWNLOADURL= "http://mdownload.example/zip/";
                            VersionDef.MQTT_DOMAIN="";
                            VersionDef.MQTT_DOMAIN_DEFAULT_IP = "";
                            VersionDef.SERVICEURL_STATISTIC = "http://203.0.113.106/Statistics/outer/";
                            VersionDef.MAPPURCHASEURL = "http://203.0.113.106:7001/MapPurchaseService/mapPurchase/";
                            SettingUtil.getInstance().setMqttHost(VersionDef.MQTT_TEST_HOST);
                            SettingUtil.getInstance().setIsCompanyTest(true);

                            if (service != 2){
                                SettingUtil.getInstance().setSelectService(2);
                                try {
                                    DbUtilDao.getDb().deleteAll(SendMomentBean.class);
                                } catch (DbException e) {
                                    e.printStackTrace();
                                }
                            }
                            try {
                                com.synoria.worldlist.cityinfo.FileUtils.copyFile(new File(mapPath+"GPS-Parameter-Company4G.ini"),new File(mapPath+"GPS-parameter.ini"));
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                            callBack.callback();
                            break;
                        // Each endpoint field is set on its own, so different fields in this
                        // option may point at different hosts.
                        case 3: VersionDef.SERVICEURL = "http://192.168.16.238:8086/TravelAction/outer/";
                            VersionDef.UPLOADSERVICEURL = "http://192.168.16.238:6001/SocialAction/";
                            VersionDef.bCompanyPushServerTest = true;
                            VersionDef.MQTT_TEST_HOST = "192.168.16.238";
                            VersionDef.SERVICEURL_STATISTIC = "http://192.168.16.238:7001/Statistics/outer/";
                            VersionDef.DOWNLOADURL= "http://192.168.16.231/";
                            VersionDef.VERSION_FILE_URL = "http://192.168.16.231/Version_12.json";
                            VersionDef.MQTT_DOMAIN="";
                            VersionDef.MQTT_DOMAIN_DEFAULT_IP = "";
                            VersionDef.MAPPURCHASEURL = "http://192.168.16.236:8086/MapPurchaseService/mapPurchase/";
                            VersionDef.UPLOADFILEURL="http://192.168.16.236:8001/FileServer/";
                            VersionDef.XMPP_HOST="192.168.16.236";
                            VersionDef.XMPP_SERVICE_NAME="192.168.16.236";
                            VersionDef.XMPP_PORT=5222;
                            SettingUtil.getInstance().setMqttHost(VersionDef.MQTT_TEST_HOST);
                            SettingUtil.getInstance().setIsCompanyTest(true);

                            if (service != 3){
                                SettingUtil.getInstance().setSelectService(3);
                                try {
                                    DbUtilDao.getDb().deleteAll(SendMomentBean.class);
                                } catch (DbException e) {
                                    e.printStackTrace();
                                }
                            }
                            try {
                                com.synoria.worldlist.cityinfo.FileUtils.copyFile(new File(mapPath+"GPS-Parameter-DebugDeveloperA.ini"),new File(mapPath+"GPS-parameter.ini"));
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                            callBack.callback();
                            break;
                        // This option copies no parameter file, so none exists after it runs.
                        case 4: VersionDef.SERVICEURL = "http://192.168.16.222:8080/TravelAction/outer/";
                            VersionDef.UPLOADFILEURL="http://192.168.16.236:8001/FileServer/";
                            VersionDef.UPLOADSERVICEURL = "http://192.168.16.236:6001/SocialAction/";
                            VersionDef.bCompanyPushServerTest = true;
                            VersionDef.MQTT_TEST_HOST = "192.168.16.28";
                            VersionDef.SERVICEURL_STATISTIC = "http://192.168.16.28:7001/Statistics/outer/";
                            VersionDef.DOWNLOADURL= "http://192.168.16.231/";
                            VersionDef.VERSION_FILE_URL = "http://192.168.16.231/Version_12.json";
                            VersionDef.MQTT_DOMAIN="";
                            VersionDef.MQTT_DOMAIN_DEFAULT_IP = "";
                            VersionDef.MAPPURCHASEURL = "http://192.168.16.28:7001/MapPurchaseService/mapPurchase/";
                            VersionDef.XMPP_HOST="192.168.16.28";
                            VersionDef.XMPP_SERVICE_NAME="local.cluster.openfire";
                            VersionDef.XMPP_PORT=5222;
                            SettingUtil.getInstance().setMqttHost(VersionDef.MQTT_TEST_HOST);
                            SettingUtil.getInstance().setIsCompanyTest(true);
                            if (service != 5){
                                SettingUtil.getInstance().setSelectService(5);
                                try {
                                    DbUtilDao.getDb().deleteAll(SendMomentBean.class);
                                } catch (DbException e) {
                                    e.printStackTrace();
                                }
                            }
                            callBack.callback();
                            break;
                    }
                }
            });
            // show() returns at once, so this method returns before the user picks anything.
            builder.create().show();
        } else {
            // The host stored here is whatever MQTT_TEST_HOST currently holds, and the
            // company-test setting is left as it was.
            SettingUtil.getInstance().setMqttHost(VersionDef.MQTT_TEST_HOST);
            if (service !=0){
                SettingUtil.getInstance().setSelectService(0);
                try {
                    DbUtilDao.getDb().deleteAll(SendMomentBean.class);
                } catch (DbException e) {
                    e.printStackTrace();
                }
            }
            // Here the callback runs before selectService returns.
            callBack.callback();
        }

    }

    /**
     * The callback takes no arguments, so implementers must read the chosen endpoints from
     * VersionDef or SettingUtil themselves.
     */
    public interface CallBack {
        void callback();
    }
}
