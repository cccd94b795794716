/*
 * Lets a logged-in user replace their profile picture with a camera shot or an image from the
 * local picker. Either source goes through startPhotoZoom, which launches a square crop that
 * returns the bitmap in the result Intent. getImageToView compresses that bitmap to the user
 * header crop path and calls send, which shows a dialog and uploads it through GuideUserLogic. The
 * upload result is posted to a Handler, which dismisses the dialog and, on success, reloads the
 * avatar from UserOperDb and broadcasts "user_info_change". A negative user id blocks the buttons
 * with a login toast.
 */
package com.synoria.taxi.fragments;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.synoria.db.UserOperDb;
import com.synoria.map.LocalImageListActivity;
import com.synoria.map.logics.DialogShowLogic;
import com.synoria.taxi.bean.UserInfoBean;
import com.synoria.taxi.logic.GalleryUtils;
import com.synoria.taxi.logic.GuideUserLogic;
import com.synoria.taxi.logic.UserLogic;
import com.synoria.trip.R;
import com.synoria.utils.Bimp;
import com.synoria.utils.BitmapUtils;
import com.synoria.utils.SynoriaApplication;
import com.synoria.utils.FileUtils;
import com.synoria.utils.ImageFactory;
import com.synoria.utils.SettingUtil;
import com.synoria.utils.Tools;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.fresco.helper.ImageLoader;

import java.io.File;
import java.io.IOException;

public class GuideUploadHeaderFragment extends Fragment implements View.OnClickListener{
    private View txt_camera;
    private View txt_photo;
    /**
     * Shows the stored avatar, or the no-photo drawable; it is reloaded after a successful upload.
     */
    private SimpleDraweeView header;

    private final int HANDLER_UPLOADHEADER_SUCCESS = 101;
    private final int HANDLER_UPLOADHEADER_FAILURE = 102;
    /**
     * Must be set before an upload succeeds, since it is invoked without a null check.
     */
    private UploadHeaderSuccessCallBack uploadHeaderSuccessCallBack;
    public void setUploadHeaderSuccessCallBack(UploadHeaderSuccessCallBack uploadHeaderSuccessCallBack) {
		this.uploadHeaderSuccessCallBack = uploadHeaderSuccessCallBack;
	}

	public GuideUploadHeaderFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    	View view = inflater.inflate(R.layout.fragment_upload_header, null);
    	initView(view);
        return view;
    }
    
    private void initView(View view) {
        txt_camera = view.findViewById(R.id.txt_camera);
        txt_photo = view.findViewById(R.id.txt_photo);
        header = (SimpleDraweeView) view.findViewById(R.id.userHead);
        setHeader();
        clickListener();
	}
    

    
    public void setHeader()
    {
        // Looks up the current user id in the local database. A null user or an empty image URL
        // falls back to the placeholder drawable.
        UserInfoBean user = UserOperDb.getInstance().getUserInfo(SettingUtil.getInstance().getUserId());
        if(user != null && !TextUtils.isEmpty(user.getImage())){
    		ImageLoader.loadImage(header, user.getImage());
        }else{
    		ImageLoader.loadDrawable(header, com.common.utils.R.drawable.login_nophoto);
        }
    }
    private void clickListener()
    {
        txt_camera.setOnClickListener(this);
        txt_photo.setOnClickListener(this);
    }
    
	/**
	 * The dialog shown here is dismissed by the handler on both outcomes. On success the host
	 * callback is also invoked directly inside the listener, not through the handler.
	 */
	public void send(String headerCropPath)
	{
		DialogShowLogic.showDialog(getActivity(), getActivity().getString(com.common.utils.R.string.sAlertPhotoUploading), true);

	
		GuideUserLogic.upLoadUserHeader(SettingUtil.getInstance().getUserId(), headerCropPath, getActivity(), new GuideUserLogic.UpLoadUserHeaderListener() {
			
			@Override
			public void uploadUserHeader(boolean result) {
				if(result)
				{
					Message message = handler.obtainMessage(HANDLER_UPLOADHEADER_SUCCESS);
					handler.sendMessage(message);
					uploadHeaderSuccessCallBack.uploadHeaderSuccess();
				}
				else
				{
					Message message = handler.obtainMessage(HANDLER_UPLOADHEADER_FAILURE);
					handler.sendMessage(message);
				}
			}
		});
	}
	
    /**
     * Request codes that onActivityResult uses to tell each activity's result apart.
     */
    private final int LOCAL_IMG = 305;
    private final int KITKAT_LESS = 301;
    private final int KITKAT_ABOVE = 302;
    private final int CAMERA_REQUEST_CODE = 303;
    private final int RESULT_REQUEST_CODE = 304;
	private void noLoginClick()
	{
    	Tools.showToast(com.common.utils.R.string.sFriendLogin);
	}
    @Override
    public void onClick(View view) 
    {
		// A negative id means no user is logged in. An id of 0 passes this check, but
		// getImageToView uploads only when the id is greater than 0.
		if (SettingUtil.getInstance().getUserId()<0)
		{
			noLoginClick();
		}
		else
		{
			switch(view.getId())
			{
	            case R.id.txt_camera:
	                Intent intentFromCapture = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);  
	                // The camera is told to write to the camera path only when external storage is
	                // present. The CAMERA_REQUEST_CODE branch reads that path under the same
	                // check.
	                if(Tools.isExitsSdcard()){
	                   intentFromCapture.putExtra(MediaStore.EXTRA_OUTPUT,  
	                                Uri.fromFile(new File(UserLogic.getCameraPath(getActivity()))));  
	                  }  
	                    startActivityForResult(intentFromCapture,CAMERA_REQUEST_CODE);
	                break;
	            case R.id.txt_photo:
	            	 Intent intent = new Intent(getActivity(),LocalImageListActivity.class);
	            	 intent.putExtra("type", 1);
	                 // Limits the picker to one image; the LOCAL_IMG result restores the limit to
	                 // 4 and clears the shared selection.
	                 Bimp.CAN_ADD_MAX_COUNT = 1;
					startActivityForResult(intent, LOCAL_IMG);
	                break;
	        }
    	}
    }

    @Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		getActivity();
		// A resultCode of 0 (RESULT_CANCELED) ignores the result of every request.
		if(resultCode != 0)
		{			
			
			switch(requestCode)
			{
			case KITKAT_LESS:
				startPhotoZoom(data.getData());
				break;
	        case KITKAT_ABOVE:
	            String thePath = GalleryUtils.getInstance().getPath(getActivity(), data.getData());
	            if(!TextUtils.isEmpty(thePath)){
	                
	                startPhotoZoom(Uri.fromFile(new File(thePath)));
	          }  
	            break;
	        case CAMERA_REQUEST_CODE:
	            if (Tools.isExitsSdcard()){
	              File tempFile = new File(UserLogic.getCameraPath(getActivity()));
	                 // Source and target are the same path, so the captured file is rewritten in
	                 // place before cropping.
	                 BitmapUtils.generateMiddleBmp(tempFile.getAbsolutePath(), tempFile.getAbsolutePath(), 1024, 70);
	                  startPhotoZoom(Uri.fromFile(tempFile));  
	          }  
	              break;  
	        case RESULT_REQUEST_CODE:
	            if(data != null){  
	                getImageToView(data);  
	          }  
	            break;
	        case LOCAL_IMG:
				// Expects the picker to have left at least one selected item; an empty list makes
				// get(0) throw.
				String imgPath = Bimp.tempSelectBitmap.get(0).getSourcePath();
				if(!TextUtils.isEmpty(imgPath)){
					startPhotoZoom(Uri.fromFile(new File(imgPath)));
				}
				Bimp.CAN_ADD_MAX_COUNT = 4;
				Bimp.tempSelectBitmap.clear();
	        	break;
			default:
				break;
			}
		}
	}	
    
	public void startPhotoZoom(Uri uri) {  
	    Intent intent = new Intent("com.android.camera.action.CROP");  
	    intent.setDataAndType(uri, "image/*");  
	     // crop为true是设置在开启的intent中设置显示的view可以剪裁  
	    intent.putExtra("crop", "true");  
	      
	     // aspectX aspectY 是宽高的比例 
	    intent.putExtra("aspectX", 1);  
	    intent.putExtra("aspectY", 1);  
	      
	     // outputX,outputY 是剪裁图片的宽高  
	    intent.putExtra("outputX", 200);  
	    intent.putExtra("outputY", 200);   
	    // The crop activity returns the cropped bitmap inline in the "data" extra, which
	    // getImageToView reads.
	    intent.putExtra("return-data", true);  
	       
	    // If no activity handles the crop action, the exception is caught and a failure toast is
	    // shown instead.
	    try {
			startActivityForResult(intent, RESULT_REQUEST_CODE);
		} catch (Exception e) {
			Tools.showToast(com.common.utils.R.string.sAlertModifyFail);
		}
	} 
	/**  
	 * 保存裁剪之后的图片数据  
	 * @param data  
	 */   
	private void getImageToView(Intent data) {  
	    Bundle extras = data.getExtras();  
	    if (extras != null) {  
	        Bitmap photo = extras.getParcelable("data");  
	            ImageFactory  factory = new ImageFactory();
	            try {
	                // Stamps the application-wide cropheaderName with the current time in
	                // milliseconds before the file is written.
	                SynoriaApplication.cropheaderName = ""+System.currentTimeMillis();
	                factory.compressAndGenImage(photo, FileUtils.getUserHeaderCropPath(), 15);
	                // Only a positive user id uploads; otherwise the saved file stays local and a
	                // login toast appears.
	                if(SettingUtil.getInstance().getUserId() > 0)
            		  send(FileUtils.getUserHeaderCropPath());
	            	  else
	            	  Tools.showToast(com.common.utils.R.string.sFriendLogin);
	            } catch (IOException e) {
	                e.printStackTrace();
	                Tools.showToast(com.common.utils.R.string.sAlertModifyFail);
	            }  
	    }

	}
    /**
     * Success reloads the avatar, dismisses the dialog and sends "user_info_change" through the
     * application context; failure only dismisses the dialog.
     */
    private Handler handler = new Handler(){
    	public void handleMessage(Message msg) {
    		super.handleMessage(msg);
    		switch(msg.what){
    		
    		case HANDLER_UPLOADHEADER_SUCCESS:
    			setHeader();
    			DialogShowLogic.dimissDialog();
				Intent intent = new Intent("user_info_change");
				SynoriaApplication.getInstance().getApplicationContext().sendBroadcast(intent);
    			break;
    		case HANDLER_UPLOADHEADER_FAILURE:
			DialogShowLogic.dimissDialog();
    			break;
    		}
    	}

    };
	/**
	 * Implemented by the host to learn that an upload succeeded.
	 */
	public interface  UploadHeaderSuccessCallBack{
		 public void uploadHeaderSuccess();
	}
}
