/*
 * A centred call-choice dialog with a video button and a voice button. Each tap forwards the
 * tapped view's id to the OnDialogClickListener set through setOnDialogClickListener. If no
 * listener is set, taps do nothing. The dialog never dismisses itself, so closing it is up to the
 * listener or the caller. The constructor's context must be an Activity, because its display width
 * sizes the window.
 */
package com.synoria.views;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.synoria.trip.R;

public class ChatCallDialog extends Dialog implements View.OnClickListener {

    private OnDialogClickListener onDialogClickListener;

    public ChatCallDialog(Context context) {
        super(context, R.style.customDialog);
        init(context);

    }

    /**
     * The window is set to the display width with 100 px side padding, and then the content and
     * click wiring are applied.
     */
    public void init(Context context) {
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_chat_call_view, null);

        Window window = getWindow();
        window.setGravity(Gravity.CENTER);
        window.getDecorView().setPadding(100, 0, 100, 0);
        window.setWindowAnimations(R.style.dialogAnim);

        WindowManager windowManager = ((Activity) context).getWindowManager();
        Display display = windowManager.getDefaultDisplay();
        WindowManager.LayoutParams lp = getWindow().getAttributes();

        lp.width = display.getWidth(); // 设置宽度
        getWindow().setAttributes(lp);
        setContentView(view);
        initView(view);
    }

    private void initView(View view) {
        clickListener(view);
    }

    private void clickListener(View view) {
        view.findViewById(R.id.video_call).setOnClickListener(this);
        view.findViewById(R.id.voice_call).setOnClickListener(this);
    }

    public void setOnDialogClickListener(OnDialogClickListener onDialogClickListener) {
        this.onDialogClickListener = onDialogClickListener;
    }

    /**
     * Passes along R.id.video_call or R.id.voice_call, the only two views wired to this handler.
     */
    @Override
    public void onClick(View v) {
        if (onDialogClickListener != null)
            onDialogClickListener.onClick(v.getId());
    }

    public interface OnDialogClickListener {
        void onClick(int viewId);
    }
}
