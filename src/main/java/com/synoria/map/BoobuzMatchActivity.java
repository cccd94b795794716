/*
 * Shows a match between the signed-in user and another user whose userId and nickName come from
 * intent extras. Both avatars load through Tools.fillUserInfo, and the two texts are formatted
 * with the nickname. The match button opens that user's contact page and then closes this screen.
 * The finish button and the back key close it through dismiss().
 */
package com.synoria.map;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.synoria.chat.logic.ContactLogic;
import com.synoria.trip.R;
import com.synoria.utils.SettingUtil;
import com.synoria.utils.Tools;
import com.synoria.views.CircleImageView;

public class BoobuzMatchActivity extends BaseActivity {

    private CircleImageView mineAvtar;
    private CircleImageView userAvatr;
    private TextView matchText;
    private TextView matchBtnText;

    private long userId;
    private String nickName;
    private View viewMatchUser;
    private Context mContext;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_boobuz_match);
        mContext = this;
        getIntentData();
        initView();
    }

    private void getIntentData(){
        Intent intent = getIntent();
        if (intent != null) {
            // A missing userId defaults to 0, so the check at 325 skips loading the other avatar.
            userId = intent.getLongExtra("userId", 0);
            nickName = intent.getStringExtra("nickName");
        }
    }

    private void initView(){
        mineAvtar = findViewById(R.id.mine_avtar);
        userAvatr = findViewById(R.id.user_avtar);

        matchText = findViewById(R.id.match_text);
        matchBtnText = findViewById(R.id.matchBtn);
        matchText.setText(String.format(getString(com.common.utils.R.string.sNewMatchContent),nickName));
        matchBtnText.setText(String.format(getString(com.common.utils.R.string.sNewMatchButton),nickName));
        matchBtnText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The contact page starts before this screen finishes, so the user lands on it
                // instead of the screen underneath.
                ContactLogic.getInstance().jump2contactInfoPage(mContext, userId, "", "", 0);
                dismiss();
            }
        });
        if (userId > 0){
            Tools.fillUserInfo(this, userId, null, userAvatr, null);
        }
        // The signed-in user's avatar loads only when settings hold a positive id.
        long currentUserId = SettingUtil.getInstance().getUserId();
        if (currentUserId > 0) {
            Tools.fillUserInfo(this, currentUserId, null, mineAvtar, null);
        }
        findViewById(R.id.btn_finish).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
    }

    /**
     * Single exit path, shared by both buttons and by the back key.
     */
    public void dismiss()
    {
        finish();
    }

    @Override
    public void onBackPressed(){
        dismiss();
    }
}
