/*
 * A progress dialog for moving app storage, driven by status strings passed to setProgress. The
 * string "Success" marks the copy done, clears the global
 * SynoriaApplication.isChangeStoragePosition flag and restyles the restart button. "Failed" shows
 * the failure text, and any other string is shown as a percentage. The restart button acts only
 * after success: it quits the top window and relaunches the app's launch intent. The back key
 * notifies the callback while the global flag is set, and is held back once the copy has
 * succeeded.
 */
package com.synoria.views;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.synoria.map.logics.ThemeChangeLogic;
import com.synoria.trip.R;
import com.synoria.utils.SynoriaApplication;

public class ChangeStorageDialog extends Dialog implements View.OnClickListener{
    private Context mContext;
    private TextView progressText;
    private TextView restartMap;
    private ChangeStorageCallBack callBack;
    /**
     * Set only by a "Success" status; it gates the restart button and the back key.
     */
    private boolean isCopySuccess = false;

    public ChangeStorageDialog(Context context, ChangeStorageCallBack callBack) {
        super(context, R.style.customDialog);
        mContext = context;
        initView();
        this.callBack = callBack;
    }
    private void initView(){
        View view = LayoutInflater.from(mContext).inflate(R.layout.change_storage_dialog_layout,null);
        Window window = getWindow();
        window.setGravity(Gravity.CENTER);
        // Pads the window content by 50 px on each side so it sits inside the full-width window
        // set below.
        window.getDecorView().setPadding(50, 0, 50, 0);
        window.setWindowAnimations(R.style.dialogAnim);

        // The context must be an Activity, or the cast throws.
        WindowManager windowManager = ((Activity) mContext).getWindowManager();
        Display display = windowManager.getDefaultDisplay();
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.width = display.getWidth(); // 设置宽度
        getWindow().setAttributes(lp);

        progressText = (TextView)view.findViewById(R.id.progress_text);
        progressText.setText(mContext.getString(com.common.utils.R.string.sCompleted) + " 0%");
        restartMap = (TextView) view.findViewById(R.id.restart_map);
        restartMap.setOnClickListener(this);

        setCanceledOnTouchOutside(false);
        setContentView(view);

    }

    public void setProgress(String progress){
        // The progress string must not be null. "100" is ignored, so 100% appears only with
        // "Success". Any other value, such as "42", shows as "sCompleted 42%".
        if (progress.equals("Success")){
            isCopySuccess = true;
            SynoriaApplication.isChangeStoragePosition = false;
            progressText.setText(mContext.getString(com.common.utils.R.string.sCompleted) + " 100%");
            // Drawable index 3 of the theme's typed array becomes the restart background; the
            // array is recycled afterwards.
            TypedArray typeArrayed = ThemeChangeLogic.getViewTyped((Activity) mContext);
            restartMap.setBackgroundDrawable(typeArrayed.getDrawable(3));
            typeArrayed.recycle();
        }else if (progress.equals("Failed")){
            progressText.setText(mContext.getString(com.common.utils.R.string.sFailed));
        }else if (!progress.equals("100")){
            progressText.setText(mContext.getString(com.common.utils.R.string.sCompleted) + " " + progress + "%");
        }
    }

    /**
     * Applies the same full-width layout as initView but with 100 px padding; any exception leaves
     * the window unchanged.
     */
    public void setWindow(Context context) {
        try {
            Window window = getWindow();
            window.getDecorView().setPadding(100, 0, 100, 0);
            window.setWindowAnimations(R.style.dialogAnim);

            WindowManager windowManager = ((Activity) context)
                    .getWindowManager();
            Display display = windowManager.getDefaultDisplay();
            WindowManager.LayoutParams lp = getWindow().getAttributes();
            lp.width = display.getWidth(); // 设置宽度
            getWindow().setAttributes(lp);
        } catch (Exception e) {
        }

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.restart_map:
                if (isCopySuccess)
                    restartApplication();
                break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean isOver = false;
        if (keyCode == event.KEYCODE_BACK) {
            // While a copy is in progress, backing out tells the callback to cancel and clears the
            // global flag. It returns false without running the superclass handling, as it also
            // does after success.
            if (SynoriaApplication.isChangeStoragePosition) {
                if (callBack != null){
                    callBack.cancel();
                }
                SynoriaApplication.isChangeStoragePosition = false;
                return isOver;
            } else {
                if (isCopySuccess){
                    return isOver;
                }
            }
        }
        // Otherwise, for example after a failure, the superclass handles the key.
        return isOver = super.onKeyDown(keyCode, event);
    }

    private void restartApplication() {
        // The top window is told to quit and the static reference is cleared before the new
        // launch.
        if (SynoriaApplication.m_topWnd != null) {
            SynoriaApplication.m_topWnd.QuitApplication();
            SynoriaApplication.m_topWnd = null;
        }
        Intent intent = mContext.getPackageManager()
                .getLaunchIntentForPackage(
                        mContext.getPackageName());
        // CLEAR_TOP makes the relaunch remove activities above the launch activity if it is
        // already in the task.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        mContext.startActivity(intent);

    }
    /**
     * Told when the user backs out while the storage move is still running.
     */
    public interface ChangeStorageCallBack{
        void cancel();
    }
}
