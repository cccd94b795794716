/*
 * Full-screen pager for previewing gallery items and choosing which to send, with the choice kept
 * in the shared Bimp.tempSelectBitmap list. The intent picks the source list (a copy of the
 * current selection, LocalImageListActivity.dataList or ShowAllPhotoActivity.dataList), the start
 * position, and whether the full-size-photo option applies. initData builds the pager and sets the
 * select and full-photo buttons for the visible item, and the page listener repeats that for each
 * new page. onClick adds or removes items under the total, photo and video caps. isShowOkBt keeps
 * the send button's state and label in step with the selection count, and send returns RESULT_OK
 * and closes.
 */
package com.synoria.map;

import android.content.Intent;
import android.content.res.TypedArray;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.RequiresApi;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.synoria.map.adapters.PicturePreviewAdapter;
import com.synoria.map.bean.ImageItem;
import com.synoria.map.logics.ThemeChangeLogic;
import com.synoria.trip.R;
import com.synoria.utils.Bimp;
import com.synoria.utils.FileUtils;
import com.synoria.utils.Tools;

import java.util.ArrayList;
import java.util.List;

public class AlbumPreviewActivity extends BaseActivity implements View.OnClickListener {
    private ViewPager mViewPager;
    private PicturePreviewAdapter mAdapter;
    private TextView indicateTv;
    private Button sendTv;
    /**
     * Size of mList, used as the denominator in the page indicator.
     */
    private int count;
    private List<ImageItem> mList;
    /**
     * isPreview shows only the selected items; when not previewing, isAll chooses between the two
     * gallery lists.
     */
    private boolean isPreview, isAll;
    private int position;
    private Button selectBtn;
    private View topLayout, bottomLayout,selectLayout;
    private TypedArray typedArray;

    private View fullPhotoLayout;
    private Button fullPhotoSelectBtn;
    private TextView fullPhotoTipTv;
    /**
     * Set from the isChat extra. It turns on the full-photo option and the plain Send label.
     */
    private boolean bFullPhoto = false;

    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        //全屏显示
        Window window = getWindow();
        // The flag is set before setContentView, so the layout is built without the status bar.
        window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_album_preview);
        // initView must come before initData, which touches the buttons. getIntentData must also
        // come before it, because initData reads the flags and the position.
        initView();
        getIntentData();
        initData();
    }

    private void initView() {
        topLayout = findViewById(R.id.layout_title);
        bottomLayout = findViewById(R.id.layout_bottom);
        mViewPager = (ViewPager) findViewById(R.id.viewpager);
        indicateTv = (TextView) findViewById(R.id.textview_indicate);
        sendTv = (Button) findViewById(R.id.btn_send);
        sendTv.setOnClickListener(this);
        findViewById(com.common.utils.R.id.btnBack).setOnClickListener(this);
        selectBtn = (Button) findViewById(R.id.btn_select);
        selectBtn.setOnClickListener(this);
        findViewById(R.id.textview_select).setOnClickListener(this);

        fullPhotoLayout = findViewById(R.id.layout_full_photo);
        selectLayout = findViewById(R.id.layout_select);
        fullPhotoSelectBtn = (Button)findViewById(R.id.btn_full_photo_select);
        fullPhotoSelectBtn.setOnClickListener(this);
        fullPhotoLayout.setOnClickListener(this);
        selectLayout.setOnClickListener(this);
        fullPhotoTipTv = (TextView)findViewById(R.id.textview_full_photo);

    }

    /**
     * JELLY_BEAN is required because View.setBackground exists only from API 16.
     */
    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
    private void initData() {
        typedArray = ThemeChangeLogic.getViewTyped(this);
        if (bFullPhoto){
            sendTv.setText(com.common.utils.R.string.sSend);
        }
        // A preview works on a copy, so deselecting an item here does not remove its page. The
        // other two sources are the gallery screens' own static lists, shared rather than copied.
        if (isPreview) {
            mList = new ArrayList<>();
            mList.addAll(Bimp.tempSelectBitmap);
        } else if (isAll) {
            mList = LocalImageListActivity.dataList;
        } else {
            mList = ShowAllPhotoActivity.dataList;
        }
        // The intent's position must be a valid index into mList.
        ImageItem imageItem = mList.get(position);
        // The full-photo control appears only in chat mode and only for non-video items; its tip
        // shows the item's size through FileUtils.getFormatSize.
        if(imageItem.isVideo() || !bFullPhoto)
            fullPhotoLayout.setVisibility(View.GONE);
        else {
            fullPhotoLayout.setVisibility(View.VISIBLE);
            fullPhotoTipTv.setText(String.format(getString(com.common.utils.R.string.sOriginalPicture), FileUtils.getFormatSize(imageItem.getLength())));
        }
        // The full-photo state is read from the matching entry in tempSelectBitmap, found by
        // indexOf. That entry may be a different object that merely equals the list item.
        if (Bimp.tempSelectBitmap.contains(imageItem)) {
            ImageItem selectedItem = Bimp.tempSelectBitmap.get(Bimp.tempSelectBitmap.indexOf(imageItem));
            selectBtn.setBackground(getResources().getDrawable(com.common.utils.R.drawable.gallery_selected));
            if(selectedItem.isbSendFullPhoto()){
                fullPhotoSelectBtn.setBackground(getResources().getDrawable(com.common.utils.R.drawable.gallery_selected));
            }else{
                fullPhotoSelectBtn.setBackground(getResources().getDrawable(com.common.utils.R.drawable.gallery_unselected));
            }
        } else {
            selectBtn.setBackground(getResources().getDrawable(com.common.utils.R.drawable.gallery_unselected));
            fullPhotoSelectBtn.setBackground(getResources().getDrawable(com.common.utils.R.drawable.gallery_unselected));
        }
        count = mList.size();
        mAdapter = new PicturePreviewAdapter(this, mList,null);
        mAdapter.setOnItemClickListener(new PicturePreviewAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int postion , boolean bDouble) {
                // A single tap shows or hides the top and bottom bars together; double taps are
                // ignored here.
                if(!bDouble) {
                    if (topLayout.getVisibility() == View.VISIBLE) {
                        topLayout.setVisibility(View.GONE);
                        bottomLayout.setVisibility(View.GONE);
                    } else {
                        topLayout.setVisibility(View.VISIBLE);
                        bottomLayout.setVisibility(View.VISIBLE);
                    }
                }
            }
        });
        mViewPager.setAdapter(mAdapter);
        // The indicator is 1-based: opening at position 2 of 10 items shows 3/10.
        mViewPager.setCurrentItem(position);
        indicateTv.setText(position + 1 + "/" + count);
        mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
            @Override
            public void onPageSelected(int position) {
                indicateTv.setText(position + 1 + "/" + count);
                // Changing page brings the bottom bar back even if a tap had hidden it. The
                // buttons are then refreshed for the new item in the same way initData does.
                bottomLayout.setVisibility(View.VISIBLE);
                ImageItem imageItem = mList.get(position);
                if(imageItem.isVideo() || !bFullPhoto){
                    fullPhotoLayout.setVisibility(View.GONE);
                }else{
                    fullPhotoLayout.setVisibility(View.VISIBLE);
                    fullPhotoTipTv.setText(String.format(getString(com.common.utils.R.string.sOriginalPicture), FileUtils.getFormatSize(imageItem.getLength())));
                }
                if (Bimp.tempSelectBitmap.contains(imageItem)) {
                    imageItem = Bimp.tempSelectBitmap.get(Bimp.tempSelectBitmap.indexOf(imageItem));
                    if(imageItem.isbSendFullPhoto()){
                        fullPhotoSelectBtn.setBackground(getResources().getDrawable(com.common.utils.R.drawable.gallery_selected));
                    }else{
                        fullPhotoSelectBtn.setBackground(getResources().getDrawable(com.common.utils.R.drawable.gallery_unselected));
                    }
                    selectBtn.setBackground(getResources().getDrawable(com.common.utils.R.drawable.gallery_selected));
                } else {
                    selectBtn.setBackground(getResources().getDrawable(com.common.utils.R.drawable.gallery_unselected));
                    fullPhotoSelectBtn.setBackground(getResources().getDrawable(com.common.utils.R.drawable.gallery_unselected));
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        // Sets the send button before any user action, so an empty selection starts disabled.
        isShowOkBt();
    }

    private void getIntentData() {
        Intent preIntent = getIntent();
        isPreview = preIntent.getBooleanExtra("isPreview", false);
        position = preIntent.getIntExtra("position", 0);
        // isAll defaults to true, so with no flags the pager uses LocalImageListActivity.dataList;
        // isPreview takes precedence over isAll.
        isAll = preIntent.getBooleanExtra("isAll", true);
        bFullPhoto = preIntent.getBooleanExtra("isChat", false);
    }

    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case com.common.utils.R.id.btnBack:
                finish();
                break;
            case R.id.btn_send:
                // No data intent is returned; the chosen items stay in the shared
                // Bimp.tempSelectBitmap.
                setResult(RESULT_OK, null);
                finish();
                break;
            case R.id.layout_full_photo:
            case R.id.btn_full_photo_select:{
                ImageItem imageItem = mList.get(mViewPager.getCurrentItem());
                // For an item already selected, the full-photo flag simply toggles. For an
                // unselected one, ticking full photo also selects it, so selection caps apply
                // first.
                if(Bimp.tempSelectBitmap.contains(imageItem)) {
                    imageItem.toggleBSendFullPhoto();
                    if(imageItem.isbSendFullPhoto()){
                        fullPhotoSelectBtn.setBackground(getResources().getDrawable(com.common.utils.R.drawable.gallery_selected));
                    }else{
                        fullPhotoSelectBtn.setBackground(getResources().getDrawable(com.common.utils.R.drawable.gallery_unselected));
                    }
                }else{
                    // Two caps apply: total entries against CAN_ADD_MAX_COUNT, then photos only
                    // (size minus videos) against MAX_PHOTO_COUNT. For example, with 5 entries of
                    // which 1 is a video, 4 photos count toward the photo cap.
                    if(Bimp.tempSelectBitmap.size() >= Bimp.CAN_ADD_MAX_COUNT){
                        Tools.showToast(com.common.utils.R.string.sMaxPicture);
                        return;
                    }
                    if(Bimp.tempSelectBitmap.size() - Bimp.includeVideoCount(Bimp.tempSelectBitmap) >= Bimp.MAX_PHOTO_COUNT) {
                        Tools.showToast(com.common.utils.R.string.sMaxPicture);
                        return;
                    }
                    fullPhotoSelectBtn.setBackground(getResources().getDrawable(com.common.utils.R.drawable.gallery_selected));
                    imageItem.setbSendFullPhoto(true);
                    Bimp.tempSelectBitmap.add(imageItem);
                    selectBtn.setBackground(getResources().getDrawable(com.common.utils.R.drawable.gallery_selected));
                    isShowOkBt();
                }
            }
            break;
            case R.id.layout_select:
            case R.id.btn_select:
            case R.id.textview_select: {
                ImageItem imageItem = mList.get(mViewPager.getCurrentItem());
                if (Bimp.tempSelectBitmap.contains(imageItem)) {
                    // Deselecting also clears the full-photo flag, so a later selection starts at
                    // normal size.
                    imageItem.setbSendFullPhoto(false);
                    Bimp.tempSelectBitmap.remove(imageItem);
                    selectBtn.setBackground(getResources().getDrawable(com.common.utils.R.drawable.gallery_unselected));
                    isShowOkBt();
                } else {
                    // Caps are checked in order: total, then the type cap (videos against
                    // MAX_VIDEO_COUNT, photos against MAX_PHOTO_COUNT), then video length. The
                    // first check that fails shows its toast, and nothing is added.
                    if (Bimp.tempSelectBitmap.size() >= Bimp.CAN_ADD_MAX_COUNT) {
                        Tools.showToast(com.common.utils.R.string.sMaxPicture);
                        return;
                    }
                        int videoCount = Bimp.includeVideoCount(Bimp.tempSelectBitmap);
                        if (imageItem.isVideo()) {
                            if (videoCount >= Bimp.MAX_VIDEO_COUNT) {
                                Tools.showToast(String.format(getString(com.common.utils.R.string.sOnlyOneVideo), Bimp.MAX_VIDEO_COUNT));
                                return;
                            }
                        } else {
                            if((Bimp.tempSelectBitmap.size() - videoCount) >= Bimp.MAX_PHOTO_COUNT) {
                                Tools.showToast(com.common.utils.R.string.sMaxPicture);
                                return;
                            }
                        }
                    // Videos whose getVideoDuration is above 121000 are refused, with the toast
                    // naming 120 as the limit.
                    if (imageItem.isVideo() && imageItem.getVideoDuration() > 121000) {
                        Tools.showToast(String.format(getString(com.common.utils.R.string.sLessThanSecond), "120"));
                        return;
                    }
                    Bimp.tempSelectBitmap.add(imageItem);
                    selectBtn.setBackground(getResources().getDrawable(com.common.utils.R.drawable.gallery_selected));
                    isShowOkBt();
                }
            }
            break;
        }
    }

    /**
     * With anything selected the button is clickable and tinted blue_night; with nothing selected
     * it is white, unpressed and unclickable.
     */
    public void isShowOkBt() {
        if (Bimp.tempSelectBitmap.size() > 0) {
            sendTv.setClickable(true);
            sendTv.setTextColor(getResources().getColor(com.common.utils.R.color.blue_night));
        } else {
            sendTv.setTextColor(getResources().getColor(com.common.utils.R.color.white));
            sendTv.setPressed(false);
            sendTv.setClickable(false);
        }
        // The conditional covers the whole concatenation: chat mode shows just Send, and otherwise
        // Done with a count. For example, 2 selected gives Done (2/N), with N from
        // Bimp.CAN_ADD_MAX_COUNT.
        sendTv.setText(bFullPhoto ? getString(com.common.utils.R.string.sSend) : getString(com.common.utils.R.string.sDone) + " (" + Bimp.tempSelectBitmap.size() + "/" + Bimp.CAN_ADD_MAX_COUNT + ")");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // typedArray is obtained from ThemeChangeLogic in initData, so initData must have run
        // before this point, or typedArray is still null.
        typedArray.recycle();
    }
}
