/*
 * Shows nearby points of interest as swipeable tabs, one NearFragment per POI type, each tab with
 * a normal and a highlighted icon. The types come from the launching Intent, as types with
 * matching brand ids and optional names and pictures. When those extras are missing or mismatched,
 * the types are fetched from CTopWnd by category on SynoriaApplication.zorroHandler, and the list
 * comes back through mHandler. Every CTopWnd call runs on zorroHandler, and view updates return as
 * mHandler messages. Selecting a tab swaps its icons and records its type in PoiHistoryLogic. The
 * map button opens MapActivity with the visible tab's results.
 */
package com.synoria.map;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;

import com.common.utils.R;
import com.synoria.CTopWnd;
import com.synoria.bean.MPoint;
import com.synoria.bean.SearchResultItem;
import com.synoria.map.bean.InfoBarItem;
import com.synoria.map.fragments.BaseSlideTabFragmentActivity;
import com.synoria.map.fragments.NearFragment;
import com.synoria.map.logics.PoiHistoryLogic;
import com.synoria.map.logics.PoiLogic;
import com.synoria.map.logics.SearchLogic;
import com.synoria.utils.Constant;
import com.synoria.utils.DateUtils;
import com.synoria.utils.SynoriaApplication;
import com.synoria.utils.SettingUtil;
import com.synoria.utils.Tools;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class NewNearbyFragmentActivity extends BaseSlideTabFragmentActivity implements View.OnClickListener {
	private ImageView localImg;
	/**
	 * Category id from the Intent, used for the title text and, when no type list was passed, to
	 * fetch the types from CTopWnd.
	 */
	private int mCategory;
	/**
	 * subType and subBrandType choose the tab shown first; see getPoiPos.
	 */
	private int subType;
	private int subBrandType = 0;
	private int mPoiType;
	/**
	 * Per-tab icon arrays, all sized to the tab count in fillFragment: imgIds holds normal icons,
	 * lightimgIds highlighted ones, and tempImgIds the set currently shown, with the selected
	 * tab's entry highlighted.
	 */
	private int[] imgIds;
	private int[] lightimgIds;
	private int[] tempImgIds;
	/**
	 * Index of the highlighted tab; starts at 0, matching the first tab that fillFragment
	 * highlights.
	 */
	private int lastPos;
	/**
	 * Set on zorroHandler in onResume and read when mHandler handles LOCAL_IMAGE.
	 */
	private boolean isShowLocalButton;
	private List<Fragment> fragmentList;
	/**
	 * Stays null unless getIntentData accepted the Intent's arrays; initView takes null as the
	 * signal to fetch types by category.
	 */
	private List<Integer> poiTypeList = null;
	/**
	 * Message codes for mHandler; LOAD_POI_TYPE_DATA carries the List<Integer> of types and
	 * SET_NEARBY_TITLE carries a String.
	 */
	private final int SET_NEARBY_TITLE = 1;
	private final int LOAD_POI_TYPE_DATA = 2;
	private final int LOCAL_IMAGE = 3;
	private final int LOCAL = 4;
	
	/**
	 * Created without a Looper argument, so it delivers on the thread that constructs the
	 * activity; runnables on zorroHandler send their results here before touching views.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case SET_NEARBY_TITLE:
				setNearTitleText((String) msg.obj);
				break;
			case LOAD_POI_TYPE_DATA:
				// The category title is left unchanged when no text resource is found (id 0).
				int typeText = Tools.getPoiTypeTextId(getResources(), mCategory, getPackageName());
				if(typeText!=0){
					setTitleText(typeText);
				}
				// Builds tabs from the fetched types with no brands, names or pictures, so each
				// tab gets resource text and type-based icons.
				fillFragment((List<Integer>) msg.obj, null, null, null);
				break;
			case LOCAL_IMAGE:
				// Shows the switch in the on or off state stored in SettingUtil, or hides it when
				// CTopWnd reports that the button is not wanted.
				if (isShowLocalButton) {
					localImg.setVisibility(View.VISIBLE);
					if (SettingUtil.getInstance().getShowLocalNameState()) {
						localImg.setImageResource(R.drawable.assist_setting_switcher_on);
					} else {
						localImg.setImageResource(R.drawable.assist_setting_switcher_off);
					}
				} else {
					localImg.setVisibility(View.GONE);
				}
				break;
			case LOCAL:
				if (fragmentList == null || fragmentList.size() == 0) {
					break;
				}
				for (Fragment f : fragmentList) {
					if(f!=null){
						// The cast holds because fillFragment adds only NearFragment instances;
						// each one resets its data after the local-name preference changes.
						NearFragment fragment = (NearFragment) f;
						fragment.resetDate();
					}
				}
				break;
			}
		}
	};
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The listener is registered before getIntentData, which may already build the tabs.
        setPagerSlidingPageChangeListener(onPageChangeListener);
        // getIntentData must run before initView: it fills poiTypeList when the Intent carries
        // valid arrays, and initView fetches types only while that list is still null.
        getIntentData();
        initView();
    	// Centres search and the current admin area on the current position, on zorroHandler
    	// rather than the UI thread.
    	SynoriaApplication.zorroHandler.post(new Runnable() {
			@Override
			public void run() {
				MPoint pos = CTopWnd.GetPosition();
				CTopWnd.SetSearchCenter(pos.x, pos.y);
				CTopWnd.SetCurAdmin(pos.x, pos.y);
			}
		});
    }
    
	private void getIntentData() {
		Intent intent = getIntent();
		mCategory = intent.getIntExtra("category", 0);
		subType = intent.getIntExtra("subType", 0);
		subBrandType = intent.getIntExtra("brandId", 0);
		mPoiType = intent.getIntExtra("poitype", 0);
		
		int[] poiTypes = intent.getIntArrayExtra("poitypes");
		int[] brandIds = intent.getIntArrayExtra("brandIds");
		// A missing or empty array, or two arrays of different lengths, leaves poiTypeList null so
		// the types are loaded by category instead; for example, 3 poitypes with 2 brandIds falls
		// back.
		if(poiTypes == null || poiTypes.length <= 0)
			return;
		if(brandIds == null || brandIds.length != poiTypes.length)
			return;
		poiTypeList = new ArrayList<Integer>();
		List<Integer> brandList = new ArrayList<Integer>();
		for(int poiType : poiTypes){
			poiTypeList.add(poiType);
		}
		for(int brandId: brandIds){
			brandList.add(brandId);
		}
		int typeText = Tools.getPoiTypeTextId(getResources(), mCategory, getPackageName());
		if(typeText!=0){
			setTitleText(typeText);
		}

		// brandNames and brandPics may be absent, and fillFragment then uses resource text and
		// type-based icons. When brandNames is present it is indexed per tab, so it needs at least
		// as many entries as poitypes.
		String[] strArray = intent.getStringArrayExtra("brandNames");
		int[] brandPics = intent.getIntArrayExtra("brandPics");
		
		fillFragment(poiTypeList, brandList, strArray, brandPics);
	}
	
	private ViewPager.OnPageChangeListener onPageChangeListener = new ViewPager.OnPageChangeListener() {

		@Override
		public void onPageSelected(int arg0) {
			// Restores the old tab's normal icon and highlights the new one. Example: with lastPos
			// 0 and page 2 selected, tempImgIds[0] becomes imgIds[0], tempImgIds[2] becomes
			// lightimgIds[2], then lastPos becomes 2.
			tempImgIds[lastPos] = imgIds[lastPos];
			tempImgIds[arg0] = lightimgIds[arg0];
			changeTabIcon(tempImgIds, lastPos, arg0);
			lastPos = arg0;
			// Each selection records the tab's POI type in history.
			PoiHistoryLogic.insertPoiHistory(poiTypeList.get(arg0));
		}
		
		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
			
		}
		
		@Override
		public void onPageScrollStateChanged(int arg0) {
			
		}
	};

	@Override
	protected void onResume() {
		super.onResume();
		SynoriaApplication.zorroHandler.post(new Runnable() {
			@Override
			public void run() {
				// Queried on zorroHandler; the view change is sent to mHandler as LOCAL_IMAGE.
				isShowLocalButton = CTopWnd.IsShowLocalAddressBtn();
				mHandler.sendEmptyMessage(LOCAL_IMAGE);
			}
		});
	}
	
	private void initView() {
		localImg = (ImageView) findViewById(R.id.local_img);
		localImg.setOnClickListener(this);
		// Runs only when getIntentData left no list: the types are fetched by category off the UI
		// thread, and the list goes to mHandler, which builds the tabs.
		if(poiTypeList == null){
			SynoriaApplication.zorroHandler.post(new Runnable() {
				@Override
				public void run() {
					int[] arrys = CTopWnd.GetPoiTypesByCategory(mCategory);
					poiTypeList = new ArrayList<Integer>();
					for(int type: arrys){
						poiTypeList.add(type);
					}
					mHandler.sendMessage(mHandler.obtainMessage(LOAD_POI_TYPE_DATA, poiTypeList));
				}
			});
		}
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.btnBack:
			finish();
			break;
		case R.id.local_img:
			// Toggles the stored show-local-name state and updates the switch icon at once. It
			// then pushes the new value (1 for on, 0 for off) to CTopWnd on zorroHandler and sends
			// LOCAL so that every tab resets.
			if (SettingUtil.getInstance().getShowLocalNameState()) {
				SettingUtil.getInstance().saveShowLocalNameState(false);
				localImg.setImageResource(R.drawable.assist_setting_switcher_off);
				SynoriaApplication.zorroHandler.post(new Runnable() {
					@Override
					public void run() {
						boolean IsReload = false;
						CTopWnd.setPrefValue(4, 0 , IsReload);
						mHandler.sendEmptyMessage(LOCAL);
					}
				});
			} else {
				SettingUtil.getInstance().saveShowLocalNameState(true);
				localImg.setImageResource(R.drawable.assist_setting_switcher_on);
				SynoriaApplication.zorroHandler.post(new Runnable() {
					@Override
					public void run() {
						boolean IsReload = false;
						CTopWnd.setPrefValue(4, 1 , IsReload);
						mHandler.sendEmptyMessage(LOCAL);
					}
				});
			}
			break;
		case R.id.map_btn:
			// Uses the results of the tab in view; nothing happens when that tab has no results.
			NearFragment nearFragment = (NearFragment) fragmentList.get(getCurrItem());
			List<SearchResultItem> itemList = nearFragment.getNearbyList();
			if(itemList.size() > 0){
				Intent intent = new Intent(NewNearbyFragmentActivity.this, MapActivity.class);
				intent.setAction("search_result");
				// The first result becomes the single InfoBarItem, while the list passed on is the
				// one SearchLogic trims.
				List<SearchResultItem> tempList = SearchLogic.getInstance().getTrimList(itemList);
				InfoBarItem item = PoiLogic.getInstance().searchResult2Inforbar(itemList.get(0), 0L, "");
				intent.putExtra("InfoBarItem", item);
				intent.putExtra("InfoBarList", (Serializable) PoiLogic.getInstance().searchResult2InforbarList(tempList, 0L, ""));
				intent.putExtra("mode", 1);
				intent.putExtra("poiHighLight", 2);
				intent.putExtra("clickMapBtn", true);
				startActivity(intent);
			}
			break;
		}
	}	
 
	/**
	 * Rebuilds fragmentList and the three icon arrays for the given types; brandList, strArray and
	 * brandPics are optional per-tab extras matched by index.
	 */
	private void fillFragment(List<Integer> poiTypeList, List<Integer> brandList, String[] strArray, int[] brandPics){
		fragmentList = new ArrayList<Fragment>();
		int length = poiTypeList.size();
		lightimgIds = new int[length];
		imgIds = new int[length];
		tempImgIds = new int[length];
		int[] typeTextArray = new int[length];
		NearFragment nearFragment;
		for(int i=0;i<length;i++){
			int poiType = poiTypeList.get(i);
			int typeText = 0;
			// Resource text is looked up only when no names were passed; a type without text keeps
			// 0 in typeTextArray.
			if (strArray==null) {
				typeText = Tools.getPoiTypeTextId(getResources(), poiType, getPackageName());
				if(typeText!=0){
					typeTextArray[i] = typeText;
				}
			}
			int imgId = 0;
			int lightId = 0;
			// Sponsor types use the same unsuffixed icon for normal and highlighted. Other types
			// choose suffixes by DateUtils.isDayNight(): "" and "_b" when it is true, "_w" and
			// "_lb" otherwise.
			if (Constant.isSponsorType(poiType)) {
				imgId = Tools.getPoiTypeImgId(getResources(), poiType, getPackageName(),"");
				lightId = Tools.getPoiTypeImgId(getResources(), poiType, getPackageName(),"");
			}else {
				int nPictureType = poiType;
				// A brand picture given for this index replaces the type as the icon source.
				if (brandPics != null && i < brandPics.length) {
					nPictureType = brandPics[i];
				}
				if (DateUtils.isDayNight()) {
					imgId = Tools.getPoiTypeImgId(getResources(), nPictureType, getPackageName(), "");
					lightId = Tools.getPoiTypeImgId(getResources(), nPictureType, getPackageName(),"_b");
				}else {
					imgId = Tools.getPoiTypeImgId(getResources(), nPictureType, getPackageName(), "_w");
					lightId = Tools.getPoiTypeImgId(getResources(), nPictureType, getPackageName(), "_lb");
				}
			}
			// Tab 0 starts highlighted in tempImgIds; an icon lookup that returns 0 leaves the
			// slot at 0.
			if(imgId!=0){
				imgIds[i] = imgId;
				if(i == 0){
					tempImgIds[i] = lightId ;
				}else{tempImgIds[i] = imgId ;}
			}
			if(lightId!=0){
				lightimgIds[i] = lightId;
			}
			nearFragment = new NearFragment();
			nearFragment.setPoiType(poiType);
			if(brandList!=null&&i<brandList.size()){
				nearFragment.setBrandId(brandList.get(i));
			}
			// The tab name is the passed name when strArray is given, otherwise the resource text
			// if one was found.
			if(typeText!=0 && strArray==null){
				nearFragment.setCategoryName(getString(typeText));
			}else if (strArray != null) {
				nearFragment.setCategoryName(strArray[i]);
			}
			fragmentList.add(nearFragment);
		}
		setFragmentTabs(fragmentList, tempImgIds, typeTextArray, strArray, 0);
		// The first tab is shown initially, so its type is recorded in history here.
		if(poiTypeList!=null&&poiTypeList.size()>0){
			PoiHistoryLogic.insertPoiHistory(poiTypeList.get(0));
		}
		// Jumps to the requested tab; position 0 is already showing and needs no change.
		int pos = getPoiPos(subType, subBrandType, poiTypeList, brandList);
		if(pos > 0){
			setCurrItem(pos);
		}
	}
	/**
	 * Returns the index of the last matching entry, or 0 when nothing matches. A positive
	 * subBrandType with a brand list searches the brand ids; otherwise subType is matched against
	 * the types. Example: brandList [5, 7, 5] with subBrandType 5 gives 2.
	 */
	private int getPoiPos(int subType, int subBrandType, List<Integer> poiTypeList, List<Integer> brandList){
		int pos = 0;
		if (subBrandType > 0 && brandList != null) {
			for (int i = 0; i < brandList.size(); i++) {
				if(subBrandType == brandList.get(i)){
					pos = i;
				}
			}
		}else {
			for (int i = 0; i < poiTypeList.size();i++) {
				if (subType == poiTypeList.get(i)) {
					pos = i;
				}
			}
		}
		return pos;
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back closes the activity; the event still goes to super.
		if(keyCode == KeyEvent.KEYCODE_BACK){
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}
}
