/*
 * Shows the screen for an ended session, which the user can only leave through the button handled
 * in onClick. On creation it broadcasts "user_info_change". It swallows the back key and consumes
 * touches that land outside its window. onClick resets the stored user type, certification and
 * login id, clears the default user and the map mode, and broadcasts notification and chat
 * changes. It then opens GuideLoginActivity and finishes.
 */
package com.synoria.map;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.Window;

import com.synoria.db.UserOperDb;
import com.synoria.map.logics.MapLogic;
import com.synoria.taxi.activitys.GuideLoginActivity;
import com.synoria.trip.R;
import com.synoria.utils.SynoriaApplication;
import com.synoria.utils.SettingUtil;
import com.synoria.utils.Tools;

public class ForceLogoutActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_forocelogout);
        Intent intent = new Intent("user_info_change");
        sendBroadcast(intent);
    }
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        final int action = event.getAction();
        // A down touch outside the window and its slop margin is consumed here and never reaches
        // the default handling, so tapping outside does nothing.
        if (action == MotionEvent.ACTION_DOWN && isOutOfBounds(this, event)) {
            return true;
        }
        return super.onTouchEvent(event);
    }
    private boolean isOutOfBounds(Activity context, MotionEvent event) {
        final int x = (int) event.getX();
        final int y = (int) event.getY();
        // The slop widens the bounds on every side. For example, with a width of 600 and a slop of
        // 16, x = 610 still counts as inside and x = 620 counts as outside.
        final int slop = ViewConfiguration.get(context).getScaledWindowTouchSlop();
        final View decorView = context.getWindow().getDecorView();
        return (x < -slop) || (y < -slop)
                || (x > (decorView.getWidth()+slop))
                || (y > (decorView.getHeight()+slop));
    }
    public void onClick(View v) {
        SettingUtil.getInstance().saveUserType(0);
        SettingUtil.getInstance().saveUserCertify(0);
        SettingUtil.getInstance().saveLoginId("");
        UserOperDb.getInstance().clearDefaultUser();
        MapLogic.subway2normal(true);
        Tools.loginoutSetting(SynoriaApplication.getInstance());
        clearAllExcepterLastMap();
        //notification change
        Intent notificationIntent = new Intent();
        notificationIntent.setAction("db.notification.action.change");
        SynoriaApplication.getInstance().sendBroadcast(notificationIntent);
        //chat notify change
        Intent chatIntent = new Intent();
        chatIntent.setAction("db.chat.action.unread.msg");
        SynoriaApplication.getInstance().sendBroadcast(chatIntent);

        // The login screen is started before finish(), so the user lands on it and cannot come
        // back here.
        Intent loginIntent =  new Intent(SynoriaApplication.getInstance(),GuideLoginActivity.class);
        loginIntent.putExtra("showPos",0);
        startActivity(loginIntent);
        finish();
    }
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key is swallowed, so the only way out is through onClick.
        if(keyCode == KeyEvent.KEYCODE_BACK) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

}
