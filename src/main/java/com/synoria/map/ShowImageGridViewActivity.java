/*
 * Shows a grid of photos and opens a full-screen preview of the tapped one. onCreate binds the
 * views, copies the launching Intent's extras into fields, then picks an adapter: TripImageAdapter
 * with the trip beans when isMyTrip is set, otherwise ImageAdapter fed with local ids, line photos
 * and the path arrays. A tap forwards the same extras plus the clicked position to
 * ImgPreviewActivity, so both screens must agree on every extra key. The extras must be read
 * before initData builds the adapter.
 */
package com.synoria.map;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import com.synoria.bean.TripPhotoBean;
import com.synoria.map.adapters.ImageAdapter;
import com.synoria.map.adapters.TripImageAdapter;
import com.synoria.map.bean.PhotoInfo;
import com.synoria.trip.R;
import com.synoria.views.SwipeBackActivity;

import java.io.Serializable;
import java.util.List;

public class ShowImageGridViewActivity extends SwipeBackActivity implements AdapterView.OnItemClickListener,View.OnClickListener {
	GridView imageGridView;
	private TextView titleTv;
	private long[] localPictures;
	private List<PhotoInfo> linePictures;
	private int packageId;
	private String zipFullPath;
	private String titleStr;
	private String OnlineRelativePath;
	private String[] onlinePaths;
	private String []paths;
	private boolean isMyTrip;
	private List<TripPhotoBean> tripPhotoBeans;
	private String[] photoUrls;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_show_image);
		initView();
		// Must run before initData, which only reads the fields filled here; reversed, isMyTrip
		// would still be false and the grid would get an ImageAdapter built from null sources.
		getIntetData();
		initData();
	}
	
	private void initData() {
		if (isMyTrip) {
			TripImageAdapter adapter = new TripImageAdapter(this,tripPhotoBeans);
			imageGridView.setAdapter(adapter);
		}else {
			// The order of the setters does not matter here, but all of them run before setAdapter
			// so the adapter has every source when the grid first asks for items.
			ImageAdapter adapter = new ImageAdapter(this, localPictures, linePictures, packageId);
			adapter.setPaths(paths);
			adapter.setZipFullPath(zipFullPath);
			adapter.setOnlineRelativePathString(OnlineRelativePath);
			adapter.setOnlinePaths(onlinePaths);
			imageGridView.setAdapter(adapter);
		}
		
	}
	
	private void initView() {
		imageGridView = (GridView) findViewById(R.id.image_gridView);
		titleTv = (TextView) findViewById(com.common.utils.R.id.top_bar_title);
		titleTv.setText(com.common.utils.R.string.sOnlyPhoto);
		imageGridView.setOnItemClickListener(this);
		findViewById(com.common.utils.R.id.btnBack).setOnClickListener(this);
	}
	
	private void getIntetData() {
		Intent intent = getIntent();
		// Missing extras leave packageId at 0 and isMyTrip false, while the array, string and list
		// fields stay null.
		packageId = getIntent().getIntExtra("packageId", 0);
		localPictures = intent.getLongArrayExtra("localPictures");
		// The cast is unchecked, so a list of another element type only fails later, when an
		// element is read.
		linePictures = (List<PhotoInfo>) intent.getSerializableExtra("linePictures");
		zipFullPath = intent.getStringExtra("zipFullPath");
		titleStr = intent.getStringExtra("title");
		isMyTrip = intent.getBooleanExtra("isMyTrip", false);
		tripPhotoBeans = (List<TripPhotoBean>) intent.getSerializableExtra("tripBeans");
		paths = intent.getStringArrayExtra("paths");
		onlinePaths = intent.getStringArrayExtra("onlinePaths");
		OnlineRelativePath = intent.getStringExtra("OnlineRelativePath");
	}

	@Override
	public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
		Intent intent = new Intent(this,ImgPreviewActivity.class);
		// The trip branch forwards only the beans, title and position; the other branch forwards
		// every source so the preview can resolve the same item by its position.
		if (isMyTrip) {
			intent.putExtra("clickPos", position);
			intent.putExtra("title", titleStr);
			intent.putExtra("isMyTrip", true);
			intent.putExtra("tripBeans", (Serializable)tripPhotoBeans);
		}else {
			intent.putExtra("clickPos", position);
			intent.putExtra("linePictures", (Serializable)linePictures);
			intent.putExtra("packageId", packageId);
			intent.putExtra("localPictures", localPictures);
			intent.putExtra("title", titleStr);
			intent.putExtra("zipFullPath", zipFullPath);
			intent.putExtra("onlinePaths", onlinePaths);
			// paths is only added when it was supplied.
			if (paths != null) {
				intent.putExtra("paths", paths);
			}
			intent.putExtra("OnlineRelativePath", OnlineRelativePath);
		}
		startActivity(intent);
	}

	 @Override
     public void onClick(View view) {
         // Only the back button is handled, and it closes the grid.
         switch (view.getId()) {
             case com.common.utils.R.id.btnBack:
                 finish();
                 break;
         }
     }
}
