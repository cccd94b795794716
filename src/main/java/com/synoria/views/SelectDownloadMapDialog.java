/*
 * A full-width dialog, anchored to the bottom of the screen, that offers actions for one map
 * download entry. The caller picks showDownloadedDialog or showDownloadingDialog. Each one decides
 * which action rows are visible and what their labels read, then shows the dialog. In both, a TTS
 * city id cuts the sheet down to a delete row. Otherwise the entry's presence in the DownloadUtils
 * queue chooses between pause, continue and cancel rows or update, delete and buy rows. Clicks are
 * not acted on here: onClick hands the clicked view id to the callback stored by the latest show
 * call, so the caller compares it with the layout ids.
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
import android.widget.ImageView;
import android.widget.TextView;

import com.synoria.trip.R;
import com.synoria.worldlist.cityinfo.DownloadInfo;
import com.synoria.worldlist.download.DownloadUtils;

public class SelectDownloadMapDialog extends Dialog implements View.OnClickListener{

	private View tourView;
	private View  navView;
	private View  updateView;
	private TextView titleTv;
	private View cancelView;
	/**
	 * downloaded interface need display
	 */
	private View  deleteView;
	private View  viewMap;
	private View  buyView;
	/**
	 * Replaced on every show call and null until the first one; while null, row clicks are
	 * dropped.
	 */
	private DelDialogCallback delCallback;
	
	private View pauseStartView;
	private View cancelDownloadView;
	private TextView pauseStartTextView;
	private TextView updateTextView;
	private TextView countryTitle;
	/**
	 * Kept for string lookups and the flag icon after construction.
	 */
	private Context mContext;
	private TextView downloadTipsView;
	private View    switchStorage;
	private TextView cancelText;
    private ImageView countryFlag;
	/**
	 * The layout is built at once, so either show method can be called right after construction.
	 */
	public SelectDownloadMapDialog(Context context) {
		super(context, R.style.customDialog);
		mContext = context;
		this.init(context);
	}

	/**
	 * The context must be an Activity, because its window manager is reached by casting it to read
	 * the screen width.
	 */
	public void init(Context context) {
		final View myView = LayoutInflater.from(context).inflate(
				R.layout.select_download_map_layout, null);
		
		countryTitle = (TextView) myView.findViewById(R.id.country_title);
		Window mWindow = getWindow();
		// Bottom gravity, zero decor padding and a width equal to the default display's width in
		// pixels make the sheet run edge to edge along the bottom.
		mWindow.setGravity(Gravity.BOTTOM);
		mWindow.getDecorView().setPadding(0, 0, 0, 0);
		mWindow.setWindowAnimations(R.style.dialogAnim);
		WindowManager m = ((Activity) (context)).getWindowManager();
		Display defaultDisplay = m.getDefaultDisplay();
		android.view.WindowManager.LayoutParams p = getWindow()
				.getAttributes();
		p.width = defaultDisplay.getWidth();
		getWindow().setAttributes(p);
		setContentView(myView);
		titleTv = (TextView) myView.findViewById(R.id.title_tv);
		tourView =  myView.findViewById(R.id.tour_view);
		tourView.setOnClickListener(this);
		navView =  myView.findViewById(R.id.nav_view);
		navView.setOnClickListener(this);
		cancelView =  myView.findViewById(R.id.cancel_view);
		cancelView.setOnClickListener(this);
		cancelText = (TextView)myView.findViewById(R.id.cancel_text);
		buyView =   myView.findViewById(R.id.buy_view);
		
		viewMap=    myView.findViewById(R.id.view_map);
		updateView = myView.findViewById(R.id.update_view);
		updateTextView = (TextView)myView.findViewById(R.id.update_textview);
		deleteView =   myView.findViewById(R.id.delete_view);
		
		// These rows, plus tour, nav, cancel, pause/start and cancel-download, all report to
		// onClick; the title, tips and storage views get no listener.
		deleteView.setOnClickListener(this);
		buyView.setOnClickListener(this);
		updateView.setOnClickListener(this);
		viewMap.setOnClickListener(this);
		
		pauseStartView = myView.findViewById(R.id.pause_start_view);
		cancelDownloadView = myView.findViewById(R.id.cancel_download_view);
		pauseStartView.setOnClickListener(this);
		cancelDownloadView.setOnClickListener(this);
		pauseStartTextView=(TextView)myView.findViewById(R.id.pause_start_textview);
		downloadTipsView = (TextView)myView.findViewById(R.id.download_tips_view);
		switchStorage = myView.findViewById(R.id.switch_storage);
		
		countryFlag = (ImageView)myView.findViewById(R.id.country_flag);	
	}

	/**
	 * Visibility is only switched, never reset, so a dialog instance reused for another entry
	 * keeps whatever an earlier call made visible, such as the country line.
	 */
	public void showDownloadedDialog(DownloadInfo aDownloadInfo,DelDialogCallback delCallback){
		this.delCallback=delCallback;
		titleTv.setText(aDownloadInfo.getCityItemInfo().getmTitle());
		downloadTipsView.setVisibility(View.GONE);
		
		// For a TTS id only the delete row is forced visible, and the view-map row is left as it
		// was.
		if(DownloadUtils.isTTSId(aDownloadInfo.getCityId())){
			updateView.setVisibility(View.GONE);
			deleteView.setVisibility(View.VISIBLE);
		    tourView.setVisibility(View.GONE);
		    navView.setVisibility(View.GONE);
		    buyView.setVisibility(View.GONE);
		}else{
			// The country line appears only when the country name differs from the title, so an
			// entry titled with its own country shows one heading.
			if(!aDownloadInfo.getCountryName().equals("" +aDownloadInfo.getCityItemInfo().getmTitle())){
				countryTitle.setVisibility(View.VISIBLE);
				countryTitle.setText(aDownloadInfo.getCountryName());
			}
			
			if(countryFlag != null && aDownloadInfo != null){
				DownloadUtils.addCountryIcon(mContext, countryFlag, DownloadUtils.getCountryIcon(aDownloadInfo.getCityId()));
			}
			// When the city is queued, the queued DownloadInfo from DownloadUtils, not
			// aDownloadInfo, supplies the update flag and state that pick the labels.
			boolean isExist = DownloadUtils.isDownloadQueueExist(aDownloadInfo.getCityId());
			
			if(isExist){
				DownloadInfo downloadInfo=DownloadUtils.getDownloadInfo(aDownloadInfo.getCityId());
				// A queued update relabels the cancel row as cancelling the update and hides the
				// update row; otherwise the cancel row cancels the download.
				if (downloadInfo.isUpdateMap()) {
					cancelText.setText(mContext.getString(com.common.utils.R.string.sCancelUpdate));
					updateView.setVisibility(View.GONE);
				}
				else
					cancelText.setText(mContext.getString(com.common.utils.R.string.sCancelDownload));
			// States 1 and 3 offer pause and state 2 offers continue, each worded for an update or
			// a download by the queued entry's flag. States 5, 7, 8 and all others hide the row.
			switch (downloadInfo.getDownloadState()) {
			case 1:
			case 3:
				pauseStartView.setVisibility(View.VISIBLE);
				if (downloadInfo.isUpdateMap()) 
					pauseStartTextView.setText(mContext.getString(com.common.utils.R.string.sPauseUpdate));
				else
				pauseStartTextView.setText(mContext.getString(com.common.utils.R.string.sPauseDownload));
				break;
			case 2:
				pauseStartView.setVisibility(View.VISIBLE);
				if (downloadInfo.isUpdateMap()) 
					pauseStartTextView.setText(mContext.getString(com.common.utils.R.string.sContinueUpdate));
				else
				pauseStartTextView.setText(mContext.getString(com.common.utils.R.string.sContinueDownload));
				break;
			case 5:
			case 7:
			case 8:
				pauseStartView.setVisibility(View.GONE);
				break;
			default:
				pauseStartView.setVisibility(View.GONE);
				break;
			}
				// A queued entry always gets the cancel-download row and never the tour or nav
				// rows.
				cancelDownloadView.setVisibility(View.VISIBLE);
				tourView.setVisibility(View.GONE);
				navView.setVisibility(View.GONE);
			}else{
				// For an entry that is not queued and not the new version, the update label is
				// chosen in order. A tour size of "0" gives the general label with the nav size,
				// so a nav size of 120 reads as the label plus " 120M". Otherwise a downloaded
				// tour map gives the tour label with the tour size, and otherwise a downloaded nav
				// map gives the nav label with the nav size. If none match, the label keeps its
				// previous text.
				if(!aDownloadInfo.isNewVersion()){
					if(aDownloadInfo.getTourMapSize().equals("0"))
					{
						String strSize=aDownloadInfo.getNavMapSize()+"M";
						updateTextView.setText(mContext.getString(com.common.utils.R.string.sUpdatemap)+" "+strSize);
					}
					else if(aDownloadInfo.isTravelDownloaded())
					{
						String strSize=aDownloadInfo.getTourMapSize()+"M";
						updateTextView.setText(mContext.getString(com.common.utils.R.string.sUpdateTourMap)+" "+strSize);
					}
					else if(aDownloadInfo.isNavDownloaded()){
						String strSize=aDownloadInfo.getNavMapSize()+"M";
						updateTextView.setText(mContext.getString(com.common.utils.R.string.sUpdateNavMap)+" "+strSize);
					}
					updateView.setVisibility(View.VISIBLE);
				}
				deleteView.setVisibility(View.VISIBLE);
				buyView.setVisibility(View.VISIBLE);
			}
			// Every non-TTS entry, queued or not, gets the view-map row.
			viewMap.setVisibility(View.VISIBLE);
		}
		show();
	}
	
	/**
	 * Mirrors showDownloadedDialog, but it hides the view-map row up front, always shows delete
	 * for non-TTS entries, words the pause row for downloads only, and leaves the update, buy and
	 * cancel-download rows untouched outside the TTS branch.
	 */
	public void showDownloadingDialog(DownloadInfo aDownloadInfo,DelDialogCallback delCallback){
		this.delCallback=delCallback;
		titleTv.setText(aDownloadInfo.getCityItemInfo().getmTitle());
		downloadTipsView.setVisibility(View.GONE);
		viewMap.setVisibility(View.GONE);
		if(DownloadUtils.isTTSId(aDownloadInfo.getCityId())){
			updateView.setVisibility(View.GONE);
			deleteView.setVisibility(View.VISIBLE);
		    tourView.setVisibility(View.GONE);
		    navView.setVisibility(View.GONE);
		    buyView.setVisibility(View.GONE);
		}else{
			if(countryFlag != null && aDownloadInfo != null){
				DownloadUtils.addCountryIcon(mContext, countryFlag, DownloadUtils.getCountryIcon(aDownloadInfo.getCityId()));
			}
			deleteView.setVisibility(View.VISIBLE);
			// City id -1 hides the flag and skips the country-name check.
			if(aDownloadInfo.getCityId()==-1){
				countryFlag.setVisibility(View.GONE);
			}else if(!aDownloadInfo.getCountryName().equals("" +aDownloadInfo.getCityItemInfo().getmTitle())){
				countryTitle.setVisibility(View.VISIBLE);
				countryTitle.setText(aDownloadInfo.getCountryName());
			}
			boolean isExist = DownloadUtils.isDownloadQueueExist(aDownloadInfo.getCityId());
			
			if(isExist){
				DownloadInfo downloadInfo=DownloadUtils.getDownloadInfo(aDownloadInfo.getCityId());
		    	// Same state mapping as in showDownloadedDialog: 1 and 3 pause, 2 continue, all
		    	// others hide the row.
		    	switch(downloadInfo.getDownloadState()){
		    	case 1:
		    	case 3:
					pauseStartView.setVisibility(View.VISIBLE);
					pauseStartTextView.setText(mContext.getString(com.common.utils.R.string.sPauseDownload));
		    		break;
		    	case 2:
					pauseStartView.setVisibility(View.VISIBLE);
					pauseStartTextView.setText(mContext.getString(com.common.utils.R.string.sContinueDownload));
		    		break;
		    	case 5:
		    	case 7:
		    	case 8:
		    		pauseStartView.setVisibility(View.GONE);
		    		break;
		    	default:
		    		pauseStartView.setVisibility(View.GONE);
		    		break;
		    	}
				tourView.setVisibility(View.GONE);
				navView.setVisibility(View.GONE);
			}
		}
		this.show();
	}
	
	@Override
	public void onClick(View v) {
		if(delCallback!=null)
			delCallback.onClickBack(v.getId());
	}
	
	public static interface DelDialogCallback{
		public void onClickBack(int id);
	}



}
