/*
 * Moves the app's map data between internal storage and a second storage volume from
 * StorageManager.paths, and shows each volume's free and total space and which one is selected. A
 * tap on the unselected volume opens a confirm dialog. On confirm, the source folder's size is
 * checked against the target's free space. Then one thread copies with FileUtils.copyMap while a
 * second polls the target folder's size and posts progress to copyHandler. The static
 * SynoriaApplication.isChangeStoragePosition flag and a marker saved through SettingUtil mark a
 * move in progress; success, failure or cancel clears both, which also ends the polling loop.
 */
package com.synoria.worldlist;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.StatFs;
import android.view.View;
import android.widget.TextView;

import com.common.utils.R;
import com.synoria.map.StorageManager;
import com.synoria.map.Utils;
import com.synoria.utils.SynoriaApplication;
import com.synoria.utils.SettingUtil;
import com.synoria.utils.Tools;
import com.synoria.utils.UnitConvert;
import com.synoria.views.ChangeStorageDialog;
import com.synoria.views.ConfirmChangeStorageDialog;
import com.synoria.views.SwipeBackActivity;
import com.synoria.worldlist.cityinfo.FileUtils;

import java.io.File;
import java.io.IOException;
import java.text.NumberFormat;

public class ChangeStorageActivity extends SwipeBackActivity implements
        View.OnClickListener {

    /**
     * These are the markers saved with putChangeStorageInfo while a move runs: outside2Inside for
     * a move to paths[0] and inside2Outside for a move to paths[1]. An empty string clears the
     * marker.
     */
    public static String outside2Inside = "outSide2Inside";
    public static String inside2Outside = "inside2Outside";
    private View sdCradImg;
    private View innerImg;
    private TextView innerSizeText;
    private TextView sdCaredSizeText;
    private View innerStorageView;
    private View sdCardView;
    private Context mContext;
    private String[] paths;
    private TextView innerStoragePath;
    private TextView sdCardStoragePath;
    /**
     * Holds -1 until fillData reads the saved choice. Any value other than 0 or 1 leaves both
     * check marks as the layout set them.
     */
    private int selectPos = -1;// 0 - internal storage , 1 - sdcard
    ConfirmChangeStorageDialog confirmDialog;
    ChangeStorageDialog dialog;
    /**
     * Free bytes on each volume, measured once in fillData and used as the space limit by the copy
     * methods. sdCardSpaceSize stays 0 when there is only one path.
     */
    private long sdCardSpaceSize = 0;
    private long innerSpaceSize = 0;
    /**
     * Size of the folder being moved: resource in bytes, which is the progress denominator and
     * stays 0 until a copy measures its source, and resourceSize as formatted text.
     */
    String resourceSize = "";
    long resource = 0;

    /**
     * Cancel from the progress dialog clears the saved marker and the in-progress flag, which ends
     * the polling thread. It then deletes the partial copy at targetPathProgress with isSuccess
     * false, so no COPY_SUCCESS is posted.
     */
    ChangeStorageDialog.ChangeStorageCallBack callBack = new ChangeStorageDialog.ChangeStorageCallBack() {
        @Override
        public void cancel() {
            if (dialog != null) {
                dialog.dismiss();
            }
            SettingUtil.getInstance().putChangeStorageInfo("");
            SynoriaApplication.isChangeStoragePosition = false;
            deleteMapDirectory(targetPathProgress, false);
            Tools.showToast(R.string.sCanceled);
        }
    };

    /**
     * Target folder of the current copy. copyFile sets it before its threads start, so the poller
     * and the cancel callback know which folder to measure or remove.
     */
    private String targetPathProgress = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(com.synoria.trip.R.layout.activity_change_storage);
        mContext = this;
        initView();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // This runs only when the activity handles the change itself, so any existing dialog is
        // kept and gets setWindow applied again.
        super.onConfigurationChanged(newConfig);
        if (dialog != null) {
            dialog.setWindow(mContext);
        }
        if (confirmDialog != null) {
            confirmDialog.setWindow(mContext);
        }
    }

    /**
     * init some view
     */
    private void initView() {
        TextView topTitle = (TextView) findViewById(com.common.utils.R.id.top_bar_title);
        topTitle.setText(com.common.utils.R.string.sStoragePosition);
        innerStorageView = findViewById(com.synoria.trip.R.id.innerstorage_layout);
        innerStorageView.setOnClickListener(this);
        sdCardView = findViewById(com.synoria.trip.R.id.sd_storage_layout);
        sdCardView.setOnClickListener(this);
        innerSizeText = (TextView) findViewById(com.synoria.trip.R.id.innner_storage_size);
        sdCaredSizeText = (TextView) findViewById(com.synoria.trip.R.id.sd_storage_size);
        innerImg = findViewById(com.synoria.trip.R.id.inner_select_img);
        sdCradImg = findViewById(com.synoria.trip.R.id.sd_select_img);
        innerStoragePath = (TextView) findViewById(com.synoria.trip.R.id.inner_storage_path);
        sdCardStoragePath = (TextView) findViewById(com.synoria.trip.R.id.sdcard_storage_path);
        fillData();
    }

    /**
     * Index 0 of StorageManager.paths is the internal volume and index 1, if present, is the
     * second volume. Byte counts are divided by 1024 before formatting; for example,
     * 68,719,476,736 total bytes become 67,108,864. With no paths, the method returns before any
     * text is set.
     */
    private void fillData() {
        selectPos = SettingUtil.getInstance().getSelectPos();
        paths = StorageManager.paths;
        if (paths == null || paths.length == 0)
            return;

        innerStoragePath.setText(paths[0] + "/Android/data/"
                + Utils.getPackageName(mContext) + "/");
        innerSpaceSize = Utils.getAvailableSpaceBytes(paths[0]);
        File internalPath = new File(paths[0]);
        String innerStorageTotalSize = UnitConvert.getFileSizeStr(
                (int) (getMemoryInfo(internalPath) / 1024), true);
        String innerStorageRemained = (innerSpaceSize / 1024) + "";
        innerStorageRemained = UnitConvert.getFileSizeStr(
                Long.valueOf(innerStorageRemained), true);
        innerSizeText.setText(innerStorageRemained + "/"
                + innerStorageTotalSize);
        // The second row is shown only when there are at least two paths. This keeps copy2SdCard,
        // which reads paths[1], out of reach otherwise.
        if (paths.length > 1) {
            sdCardStoragePath.setText(paths[1] + "/Android/data/"
                    + Utils.getPackageName(mContext) + "/");
            sdCardView.setVisibility(View.VISIBLE);
            sdCardSpaceSize = Utils.getAvailableSpaceBytes(paths[1]);
            File sdCardPath = new File(paths[1]);
            String sdCardTotalSize = getMemoryInfo(sdCardPath) / 1024 + "";
            sdCardTotalSize = UnitConvert.getFileSizeStr(
                    Long.valueOf(sdCardTotalSize), true);
            String sdCardSize = (sdCardSpaceSize / 1024) + "";
            sdCardSize = UnitConvert.getFileSizeStr(Long.valueOf(sdCardSize),
                    true);
            sdCaredSizeText.setText(sdCardSize + "/" + sdCardTotalSize);

        } else {
            sdCardView.setVisibility(View.GONE);
        }

        if (selectPos == 0) {
            innerImg.setVisibility(View.VISIBLE);
            sdCradImg.setVisibility(View.GONE);
        } else if (selectPos == 1) {
            innerImg.setVisibility(View.GONE);
            sdCradImg.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Handles the confirm dialog for the internal-storage row. Both buttons dismiss the dialog;
     * only confirm starts copy2InnerSotrage.
     */
    ConfirmChangeStorageDialog.ConfirmDialogCallBack confirmCallBack = new ConfirmChangeStorageDialog.ConfirmDialogCallBack() {

        @Override
        public void onClick(int id) {
            switch (id) {
                case com.synoria.trip.R.id.cancel:
                    confirmDialog.dismiss();
                    break;
                case com.synoria.trip.R.id.confirm:
                    confirmDialog.dismiss();
                    copy2InnerSotrage();
                    break;
            }
        }
    };

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            case com.synoria.trip.R.id.innerstorage_layout:
                // A tap does nothing when this volume is already selected or a move is running, so
                // a second copy cannot start while the flag is set.
                if (selectPos != 0 && !SynoriaApplication.isChangeStoragePosition) {
                    confirmDialog = new ConfirmChangeStorageDialog(mContext,
                            mContext.getString(R.string.sInternalStorageNoColon),
                            confirmCallBack);
                    confirmDialog.show();
                }
                break;
            case com.synoria.trip.R.id.sd_storage_layout:
                if (selectPos != 1 && !SynoriaApplication.isChangeStoragePosition) {
                    confirmDialog = new ConfirmChangeStorageDialog(mContext,
                            mContext.getString(R.string.sOuterStorageNoColon),
                            confirmCallBack2);
                    confirmDialog.show();
                }
                break;
            default:
                break;
        }
    }

    /**
     * Same as confirmCallBack, but confirm leads to copy2SdCard.
     */
    ConfirmChangeStorageDialog.ConfirmDialogCallBack confirmCallBack2 = new ConfirmChangeStorageDialog.ConfirmDialogCallBack() {

        @Override
        public void onClick(int id) {
            switch (id) {
                case com.synoria.trip.R.id.cancel:
                    confirmDialog.dismiss();
                    break;
                case com.synoria.trip.R.id.confirm:
                    confirmDialog.dismiss();
                    copy2SdCard();
                    break;

            }

        }
    };

    /**
     * Copies data from the folder under the configured storageDiskTrip volume to paths[0]. Nothing
     * happens if that source folder is missing. The check uses free space measured when the screen
     * was filled: a 3,000,000,000-byte folder against 2,500,000,000 free bytes only shows the
     * not-enough-space toast.
     */
    public void copy2InnerSotrage() {
        String[] paths = StorageManager.paths;
        String resourcePath = Utils.getConfig("storageDiskTrip") + "/Android/data/"
                + Utils.getPackageName(mContext) + "/";
        if (paths == null || paths.length == 0)
            return;

        File file = new File(resourcePath);
        if (file.exists()) {
            resource = Tools.getMapFileSize(file);
            if (resource > innerSpaceSize) {
                Tools.showToast(R.string.sNotEnoughSpace);
            } else {
                resourceSize = UnitConvert.getFileSizeStr(resource / 1024, true);
                String targetPath = paths[0] + "/Android/data/"
                        + Utils.getPackageName(mContext) + "/";
                copyFile(targetPath, resourcePath);
                // The flag is raised only after copyFile has started its threads. The poller's 500
                // ms sleep is what lets it see true here instead of exiting at once.
                SynoriaApplication.isChangeStoragePosition = true;
                SettingUtil.getInstance().putChangeStorageInfo(outside2Inside);
                dialog = new ChangeStorageDialog(mContext, callBack);
                dialog.show();
            }
        }
    }

    /**
     * Same steps as copy2InnerSotrage, but the target is paths[1], the limit is sdCardSpaceSize
     * and the saved marker is inside2Outside.
     */
    public void copy2SdCard() {
        String[] paths = StorageManager.paths;
        String resourcePath = Utils.getConfig("storageDiskTrip") + "/Android/data/"
                + Utils.getPackageName(mContext) + "/";
        if (paths == null || paths.length == 0)
            return;
        File file = new File(resourcePath);
        if (file.exists()) {
            resource = Tools.getMapFileSize(file);
            if (resource > sdCardSpaceSize) {
                Tools.showToast(R.string.sNotEnoughSpace);
            } else {
                resourceSize = UnitConvert.getFileSizeStr(resource / 1024, true);
                String targetPath = paths[1] + "/Android/data/"
                        + Utils.getPackageName(mContext) + "/";
                copyFile(targetPath, resourcePath);
                SynoriaApplication.isChangeStoragePosition = true;
                SettingUtil.getInstance().putChangeStorageInfo(inside2Outside);
                dialog = new ChangeStorageDialog(mContext, callBack);
                dialog.show();
            }
        }

    }

    /**
     * Starts a copier thread and a progress poller and returns at once. The copier's success
     * callback deletes the source with isSuccess true, and its cancel callback deletes the target.
     * An IOException is logged to copyDataLog.txt and posted as COPY_FAILED.
     */
    public void copyFile(final String targetPath, final String resourcePath) {
        targetPathProgress = targetPath;
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    FileUtils.copyMap(resourcePath, targetPath,
                            new FileUtils.CopyMapCallBack() {
                                @Override
                                public void copySuccess() {
                                    deleteMapDirectory(resourcePath, true);
                                }

                                @Override
                                public void copyCancel() {
                                    deleteMapDirectory(targetPath, false);
                                }
                            });
                } catch (IOException e) {
                    // This reads the activity's paths field set in fillData, not the local array
                    // in the copy methods.
                    String path = paths[0] + "/Android/data/";
                    Utils.writeLog("Copy Failed-"+Tools.getTime()+"-->"+e.toString(), "copyDataLog.txt",path);
                    e.printStackTrace();
                    copyHandler.sendEmptyMessage(COPY_FAILED);
                }
            }
        }).start();
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Thread.sleep(500);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                // Loops until COPY_SUCCESS, COPY_FAILED or the cancel callback clears the flag.
                // Each pass measures the whole target folder and posts its byte count as COPYING
                // once the folder exists.
                while (SynoriaApplication.isChangeStoragePosition) {
                    File file = new File(targetPathProgress);
                    long fileSize = Tools.getMapFileSize(file);
                    if (file.exists()) {
                        copyHandler.sendMessage(copyHandler.obtainMessage(COPYING, fileSize));
                    }
                }
            }
        }).start();
    }

    /*
     * delete map folder
     */
    public void deleteMapDirectory(final String sPath,
                                   final boolean isSuccess) {
        // A missing path returns at once. The deletion itself runs on its own thread, so the
        // caller does not wait for it.
        File file = new File(sPath);
        if (!file.exists()) {
            return;
        }
        new Thread(new Runnable() {// register another Thread to
                    // delete the folder
                    public void run() {
                        boolean flag = true;
                        String sPath2 = sPath;
                        if (!sPath2.endsWith(File.separator)) { // make sure the path ends with a separator
                            sPath2 = sPath2 + File.separator;
                        }
                        File dirFile = new File(sPath2);

                        if (!dirFile.exists() || !dirFile.isDirectory()) {
                            return;
                        }
                        // traversal, and delete everything under the folder except the "files" folder
                        File[] files = dirFile.listFiles();
                        // Only the top level is walked, and the first failed deletion stops the
                        // loop. A null listing returns here, before any success message is posted.
                        if (files != null) {
                            for (int i = 0; i < files.length; i++) {
                                if (files[i].isFile()) {
                                    flag = FileUtils.deleteFile(files[i].getAbsolutePath());
                                    if (!flag) {
                                        break;
                                    }
                                } else if (files[i].getName().equals("files")) {
                                    continue;
                                } else {
                                    flag = FileUtils.deleteDirectory(files[i].getAbsolutePath());
                                    if (!flag) {
                                        break;
                                    }
                                }
                            }
                        } else {
                            return;
                        }

                        // COPY_SUCCESS is sent once the loop ends, even if it stopped early. Only
                        // the call from copySuccess passes isSuccess true.
                        if (isSuccess)
                            copyHandler.sendEmptyMessage(COPY_SUCCESS);
                    }
                }).start();

    }

    /**
     * Message codes for copyHandler. They are posted from worker threads and handled on the
     * handler's thread.
     */
    public final int COPY_SUCCESS = 1;
    public final int COPY_FAILED = 2;
    public final int COPYING = 3;

    /**
     * The no-argument Handler is built while the activity is constructed, so it is bound to the
     * main looper. Updates to the dialog and the flag therefore run on the UI thread.
     */
    Handler copyHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case COPY_SUCCESS: {

                    // Clearing the flag here also stops the polling loop in copyFile. Any
                    // exception in these steps is caught and ignored.
                    try {
                        if (dialog!= null) {
                            dialog.setProgress("Success");
                        }
                        SettingUtil.getInstance().putChangeStorageInfo("");

                        SynoriaApplication.isChangeStoragePosition = false;
                    } catch (Exception e) {

                    }
                    break;
                }
                case COPY_FAILED: {

                    try {
                        if (dialog != null) {
                            dialog.setProgress("Failed");
                        }
                        SettingUtil.getInstance().putChangeStorageInfo("");
                        SynoriaApplication.isChangeStoragePosition = false;
                    } catch (Exception e) {
                    }
                    break;
                }
                case COPYING: {
                    // Progress is shown only once resource, the source size in bytes, is non-zero.
                    // The displayed value comes from two Tools.operFloat steps that combine the
                    // polled size, resource and 100.
                    long size = (Long) msg.obj;
                    if (resource != 0) {
                        NumberFormat nf = NumberFormat.getInstance();
                        nf.setMaximumFractionDigits(0);
                        float percent = Tools.operFloat(size, resource, 4);
                        percent = Tools.operFloat(percent, 100.0F, 3);
                        String copyProgress = "" + percent;
                        if (dialog != null) {
                            dialog.setProgress(copyProgress);
                        }
                    }
                }
            }
        }
    };

    /**
     * Returns the total capacity in bytes of the volume holding path; for example, 1,000,000
     * blocks × 4,096 bytes = 4,096,000,000.
     */
    private long getMemoryInfo(File path) {
        StatFs stat = new StatFs(path.getPath());
        long blockSize = stat.getBlockSize();
        long totalBlocks = stat.getBlockCount();
        return totalBlocks * blockSize;
    }
}
