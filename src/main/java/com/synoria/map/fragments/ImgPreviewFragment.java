/*
 * Shows one zoomable full-screen picture, decoded either from a file path or from an entry of a
 * zip archive, and closes its host activity when the picture is tapped. A caller builds it through
 * one of the two static factories, which put the source into the arguments bundle, and must call
 * setImageType before onActivityCreated runs, because that flag alone picks the decode path.
 * onCreate copies the arguments into fields, onCreateView wraps the image view in a
 * PhotoViewAttacher, and onActivityCreated decodes the bitmap and hands it to the view.
 */
package com.synoria.map.fragments;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.synoria.trip.R;
import com.synoria.utils.Tools;

import uk.co.senab.photoview.PhotoViewAttacher;

public class ImgPreviewFragment extends Fragment {

	private Integer picId;
	private ImageView imageView;
	private PhotoViewAttacher mAttacher;
	private Bitmap sourceBitmap;
	/**
	 * Defaults to false, so without a setImageType(true) call the zip path is taken even for a
	 * fragment built by createShowNative.
	 */
	private boolean isNativePic;
	private String nativeDir;
	private int packageId;
	private String zipFullPath;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		picId = getArguments().getInt("current_selected");
		nativeDir = getArguments().getString("current_select_dir");
		zipFullPath = getArguments().getString("zipFullPath");
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_show_image, container, false);
		imageView = (ImageView) view.findViewById(R.id.fragment_show_image);
		imageView.setAdjustViewBounds(false);
		mAttacher = new PhotoViewAttacher(imageView);
		mAttacher.setOnPhotoTapListener(new PhotoViewAttacher.OnPhotoTapListener() {

			@Override
			public void onPhotoTap(View tappedView, float x, float y) {
				// a tap on the photo closes the preview
				getActivity().finish();
			}
		});
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		if (isNativePic) {
			if (!TextUtils.isEmpty(nativeDir)) {
				// An empty or null path leaves sourceBitmap null, so the view is cleared rather
				// than given an image.
				sourceBitmap = BitmapFactory.decodeFile(nativeDir);
			}
		} else {
			// The density is truncated to an int, so a 1.5 screen passes 1 and a 3.0 screen passes
			// 3.
			sourceBitmap = Tools.getZipPicByZipPath(picId.intValue(), zipFullPath, (int) getResources().getDisplayMetrics().density);
		}
		imageView.setImageBitmap(sourceBitmap);
		// The attacher has to recompute its scaling after the drawable changes, or zoom and fit
		// stay based on the previous drawable.
		mAttacher.update();
	}

	public static Fragment create(Integer PicId, String zipFullPath) {
		ImgPreviewFragment fragment = new ImgPreviewFragment();
		Bundle args = new Bundle();
		args.putInt("current_selected", PicId);
		args.putString("zipFullPath", zipFullPath);
		fragment.setArguments(args);
		return fragment;
	}

	public static ImgPreviewFragment createShowNative(String dir, String zipFullPath) {
		ImgPreviewFragment fragment = new ImgPreviewFragment();
		Bundle args = new Bundle();
		args.putString("current_select_dir", dir);
		args.putString("zipFullPath", zipFullPath);
		fragment.setArguments(args);
		return fragment;
	}

	public void setImageType(boolean isNative) {
		this.isNativePic = isNative;
	}

}
