/*
 * Has no layout of its own: onCreate copies the place's current online profile from the intent
 * into extras and opens BoobuzInfoActivity at once, and onActivityResult carries out what the
 * editor returned. Removed online photos go in one delete request, while the new picks held in
 * Bimp.tempSelectBitmap and the texts go in a second, update request. Only the update's callback
 * sets the result and closes the screen. The shared pick list is emptied before the editor opens
 * and again after the update answers.
 */
package com.synoria.taxi.activitys;

import android.content.Intent;
import android.os.Bundle;

import com.common.utils.R;
import com.synoria.map.BaseActivity;
import com.synoria.map.bean.ImageItem;
import com.synoria.map.bean.PhotoInfo;
import com.synoria.map.bean.PoiFlushBean;
import com.synoria.map.bean.PoiOnlineInfoBean;
import com.synoria.map.bean.ProfileBean;
import com.synoria.map.logics.DialogShowLogic;
import com.synoria.map.logics.POIOnlineDataLogic;
import com.synoria.utils.Bimp;
import com.synoria.utils.HttpServicesImp;
import com.synoria.utils.SocketServiceImp;
import com.synoria.utils.Tools;
import com.lidroid.xutils.exception.HttpException;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * The owner of a place edits what the place shows online: its summary, its description and its
 * photos, in the information editor (BoobuzInfoActivity, submit style). The edits are then sent:
 * new photos and texts, and the removed photos. The caller gets back the summary and the place's
 * first photo.
 */
public class OwnPlaceEditActivity extends BaseActivity {
    /** Online poi type of a claimed place (3 is a user's own page). */
    private static final int POI_TYPE_PLACE = 1;
    /** BoobuzInfoActivity shows "submit" for this style. */
    private static final int STYLE_SUBMIT = 4;
    private static final int REQUEST_INFO = 1;
    /**
     * Place id from the intent; 0 when absent or not a number.
     */
    private long poiId;
    /**
     * Id of the online profile record, used to delete its photos; stays 0 when the intent carries
     * no profile.
     */
    private long inforId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        // Read as a plain extra and checked against Number, so an id put as int or long both work.
        Object id = intent.getExtras() == null ? null : intent.getExtras().get("poiId");
        poiId = id instanceof Number ? ((Number) id).longValue() : 0;
        // Empty defaults let the editor open blank for a place with no online profile yet.
        String detail = "", brief = "";
        List<PhotoInfo> photos = new ArrayList<PhotoInfo>();
        PoiOnlineInfoBean online = (PoiOnlineInfoBean) intent.getSerializableExtra("poiOnlineInfo");
        ProfileBean profile = online == null ? null : online.getProfile();
        if (profile != null) {
            detail = profile.getContent();
            brief = profile.getSummary();
            inforId = profile.getInforId();
            if (profile.getPhotos() != null) {
                photos.addAll(profile.getPhotos());
            }
        }
        String poiName = intent.getStringExtra("poiName");
        // Emptied so the editor starts with no picks; whatever is picked there is what the update
        // later sends.
        Bimp.tempSelectBitmap.clear();
        Intent info = new Intent(this, BoobuzInfoActivity.class);
        info.putExtra("detail", detail);
        info.putExtra("brief", brief);
        info.putExtra("onlinePhotos", (Serializable) photos);
        // Falls back to staticPoiName when the caller passed no poiName.
        info.putExtra("poiName", poiName == null ? intent.getStringExtra("staticPoiName") : poiName);
        info.putExtra("poiId", (int) poiId);
        info.putExtra("style", STYLE_SUBMIT);
        startActivityForResult(info, REQUEST_INFO);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the editor's result is handled here.
        if (requestCode != REQUEST_INFO) {
            return;
        }
        // Backing out of the editor also closes this screen, with no result, since it has nothing
        // else to show.
        if (resultCode != RESULT_OK || data == null) {
            finish();
            return;
        }
        final String brief = data.getStringExtra("brief");
        String detail = data.getStringExtra("detail");
        List<PhotoInfo> removed = (List<PhotoInfo>) data.getSerializableExtra("data");
        if (removed != null && !removed.isEmpty()) {
            // Deletion runs apart from the update; its success is ignored and only a failure is
            // reported, by toast.
            HttpServicesImp.getInstance().deleteOnlinePoiInforPhoto(removed, inforId, POI_TYPE_PLACE, new HttpServicesImp.HttpRequestCallBack2() {
                @Override
                public void onSuccess(String result, boolean isSuccess) {
                }

                @Override
                public void onFailure(HttpException exception, String msg) {
                    Tools.showToast(R.string.sDeleteFail);
                }
            });
        }
        // Progress dialog stays up until the update callback dismisses it.
        DialogShowLogic.showDialog(this, getString(R.string.sProcessing), false);
        // A copy of the picks is sent, so clearing the shared list in the callback does not change
        // the list the request holds.
        HttpServicesImp.getInstance().updateOnlinePoiInfor(new ArrayList<ImageItem>(Bimp.tempSelectBitmap), poiId, POI_TYPE_PLACE,
                detail, brief, new SocketServiceImp.SendServiceCallBack2() {
                    @Override
                    public void callback(String result, List<PhotoInfo> photos) {
                        DialogShowLogic.dimissDialog();
                        Bimp.tempSelectBitmap.clear();
                        // A null result means the update failed; the screen closes without
                        // RESULT_OK, so the caller keeps its old values.
                        if (result == null) {
                            Tools.showToast(R.string.sFailed);
                            finish();
                            return;
                        }
                        Intent back = new Intent();
                        // The summary handed back is the one sent, not read back; the photo is the
                        // first of those the callback received.
                        back.putExtra("summary", brief);
                        if (photos != null && !photos.isEmpty()) {
                            back.putExtra("photo", photos.get(0));
                        }
                        PoiFlushBean flushBean = new PoiFlushBean();
                        flushBean.setbPoiInfoModify(true);
                        // Notifies listeners of online POI data that place info changed.
                        POIOnlineDataLogic.getInstance().notifyChange(flushBean);
                        setResult(RESULT_OK, back);
                        finish();
                    }
                });
    }
}
