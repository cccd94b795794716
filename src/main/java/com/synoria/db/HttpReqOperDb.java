package com.synoria.db;

import com.synoria.utils.Debuglog;
import com.synoria.utils.SynoriaApplication;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.exception.DbException;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * How often each server request was sent in this run of the app: one counter row per request
 * name. The counters are emptied at start and written to a log file on the external storage when
 * the app closes. Every method catches DbException and only prints it.
 */
public class HttpReqOperDb {

    private static HttpReqOperDb instance;

    private HttpReqOperDb() {
    }

    public static HttpReqOperDb getInstance() {
        if (instance == null) {
            syncInit();
        }
        return instance;
    }

    private static synchronized void syncInit() {
        if (instance == null) {
            instance = new HttpReqOperDb();
        }
    }

    /** One counter row. */
    public static class ReqCountBean {
        private int id;
        private String reqName;
        private int count;
        private long lastTime;

        public String getReqName() {
            return reqName;
        }

        public int getCount() {
            return count;
        }
    }

    /** Counts one more sending of request reqName. */
    public synchronized void addReqCount(String reqName) {
        try {
            ReqCountBean bean = DbUtilDao.getDb().findFirst(Selector.from(ReqCountBean.class).where("reqName", "=", reqName));
            if (bean == null) {
                bean = new ReqCountBean();
                bean.reqName = reqName;
            }
            bean.count++;
            bean.lastTime = System.currentTimeMillis();
            DbUtilDao.getDb().saveOrUpdate(bean);
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    /** Empties the counters. */
    public void delReqCountTab() {
        try {
            DbUtilDao.getDb().deleteAll(ReqCountBean.class);
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    /**
     * Appends the counters, one "name count" line each under a dated header, to
     * log/http_request.log in the app's external files folder. Nothing is written when no request
     * was counted.
     */
    public void writeLog2Sd() {
        List<ReqCountBean> list = null;
        try {
            list = DbUtilDao.getDb().findAll(Selector.from(ReqCountBean.class).orderBy("count", true));
        } catch (DbException e) {
            e.printStackTrace();
        }
        if (list == null || list.size() == 0) {
            return;
        }
        File root = SynoriaApplication.getInstance().getExternalFilesDir(null);
        if (root == null) {
            return;
        }
        File dir = new File(root, "log");
        if (!dir.exists() && !dir.mkdirs()) {
            return;
        }
        Writer writer = null;
        try {
            writer = new OutputStreamWriter(new FileOutputStream(new File(dir, "http_request.log"), true), "UTF-8");
            writer.write(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date()) + "\n");
            for (ReqCountBean bean : list) {
                writer.write(bean.reqName + " " + bean.count + "\n");
            }
        } catch (IOException e) {
            Debuglog.i("HttpReqOperDb", "log not written: " + e);
        } finally {
            if (writer != null) {
                try {
                    writer.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
