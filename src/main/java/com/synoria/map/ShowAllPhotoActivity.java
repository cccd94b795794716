package com.synoria.map;

import android.content.Intent;
import android.view.View;

import com.synoria.map.bean.ImageItem;

import java.util.ArrayList;

/**
 * The pictures of one album (dataList, set by the album list, and the "folderName" extra) to
 * pick from. Back returns 29 so the album list stays open; Done returns RESULT_OK.
 */
public class ShowAllPhotoActivity extends LocalImageListActivity {
	public static ArrayList<ImageItem> dataList = new ArrayList<ImageItem>();

	@Override
	protected void initPage() {
		String name = getIntent().getStringExtra("folderName");
		SetTitleText(name == null ? "" : name);
		findViewById(com.synoria.trip.R.id.map_image_folder).setVisibility(View.GONE);
		findViewById(com.synoria.trip.R.id.map_image_loading).setVisibility(View.GONE);
		images = dataList == null ? new ArrayList<ImageItem>() : dataList;
		showDone();
	}

	@Override
	protected void preview(int position) {
		Intent intent = new Intent(this, AlbumPreviewActivity.class);
		intent.putExtra("position", position);
		intent.putExtra("isAll", false);
		intent.putExtra("isChat", isChat);
		startActivityForResult(intent, REQUEST_PREVIEW);
	}

	@Override
	protected void goBack() {
		setResult(RESULT_BACK);
		finish();
	}
}
