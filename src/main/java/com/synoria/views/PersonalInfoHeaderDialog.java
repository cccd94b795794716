/*
 * Bottom-anchored, full-width dialog with a title, two choice rows and a cancel row. The
 * constructor sizes the window and inflates the content. showDialog sets the title and callback
 * and shows the dialog. Each row click is passed to that callback with the clicked view's id.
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
import android.widget.TextView;

import com.synoria.trip.R;

public class PersonalInfoHeaderDialog extends Dialog implements View.OnClickListener {
    private View view  ;
    private HeaderDialogCallback headerCallback;
    private TextView titleTv;

    public PersonalInfoHeaderDialog(Context context) {
        super(context, R.style.customDialog);
        init(context);
        initView(context);
    }



    public void init(Context context) {
        // 取屏幕宽度
        Window window = getWindow(); // 得到对话框的窗口
        window.setGravity(Gravity.BOTTOM);
        window.getDecorView().setPadding(0, 0, 0, 0);
        window.setWindowAnimations(R.style.dialogAnim);
        // The context must be an Activity, because it is cast to one here to read the display.
        WindowManager m = ((Activity) context).getWindowManager();
        Display d = m.getDefaultDisplay(); // 取屏幕宽度
        WindowManager.LayoutParams p = getWindow().getAttributes(); // 获取对话框当前的参数值
        // The full display width, together with the zero decor padding, makes the sheet span the
        // screen edge to edge.
        p.width = d.getWidth(); // 宽度设置成全屏
        getWindow().setAttributes(p); // 设置生效
    }


    public void setSelectString(String[] sValue) {
        // Only an array of exactly two labels is used. A null second label hides the
        // header_selectlocal row instead of setting its text.
        if(sValue!=null && sValue.length==2){
            TextView textview1 = (TextView) view.findViewById(R.id.textview1);
            textview1.setText(sValue[0]);
            TextView textview2 = (TextView) view.findViewById(R.id.textview2);
            if(sValue[1]==null){
                view.findViewById(R.id.header_selectlocal).setVisibility(View.GONE);
            }else{
                textview2.setText(sValue[1]);
            }

        }
    }

    private void initView(Context context) {
        view = LayoutInflater.from(context).inflate(
                R.layout.personal_info_dialog_header, null);
        this.setContentView(view);
        titleTv = (TextView) view.findViewById(R.id.title_tv);


        view.findViewById(R.id.header_selectlocal).setOnClickListener(this);
        view.findViewById(R.id.header_camera).setOnClickListener(this);
        view.findViewById(R.id.header_cancel).setOnClickListener(this);
    }

    /**
     * 显示弹出框.
     *
     * @param title
     *            要显示的内容
     */
    public void showDialog(String title, HeaderDialogCallback headerCallback) {
        // Replaces any earlier callback; before the first call, row clicks are dropped.
        this.headerCallback = headerCallback;
        titleTv.setText(title);
        this.show();
    }

    public interface HeaderDialogCallback {
        public void onClickBack(int pos, View view);
    }

    @Override
    public void onClick(View v) {
        // Only forwards the id and view; dismissing the dialog, also for header_cancel, is left to
        // the callback.
        if (headerCallback != null) {
            headerCallback.onClickBack(v.getId(), v);
        }
    }
}
