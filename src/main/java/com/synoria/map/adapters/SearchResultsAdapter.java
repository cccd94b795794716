/*
 * Builds the rows of a search results list with four row kinds chosen by each item's category
 * code: a map-download row, a normal result row, a "more results" row and a divider.
 * getItemViewType maps a category to a kind, and getView hands the row to one builder per kind,
 * which reuses the recycled view's tagged holder or inflates a fresh layout, then calls that
 * holder's fillView. Normal rows decode a small picture on a pool thread and post it to mHandler,
 * which sets it only if the image view's position tag still matches. Tapping a map-download row
 * opens the download screen or shows a toast.
 */
package com.synoria.map.adapters;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.common.utils.R;
import com.synoria.bean.SearchResultItem;
import com.synoria.map.Utils;
import com.synoria.map.logics.DialogShowLogic;
import com.synoria.map.logics.SearchLogic;
import com.synoria.map.logics.ThemeChangeLogic;
import com.synoria.utils.Constant;
import com.synoria.utils.DateUtils;
import com.synoria.utils.ImageLoadZipUtils;
import com.synoria.utils.Tools;
import com.synoria.utils.UnitConvert;
import com.synoria.worldlist.NewMapDownloadActivity;
import com.synoria.worldlist.cityinfo.DownloadInfo;
import com.synoria.worldlist.download.DownloadUtils;

import java.io.Serializable;
import java.util.List;

public class SearchResultsAdapter extends BaseAdapter {
	
	/**
	 * The list view sizes its recycling pools from this count, so it must stay equal to the number
	 * of distinct values getItemViewType returns, which must lie in 0 to TYPE_COUNT - 1.
	 */
	private final int TYPE_COUNT = 4;
	private final int TYPE_NEED_DOWNLOAD_MAP = 0;
	private final int TYPE_NORMAL_SEARCH_RESULT = 1;
	private final int TYPE_MORE_SEARCH_RESULT = 2;
	private final int SEARCH_HOTEL_DIVIDER = 3;
	/**
	 * The only message code mHandler handles; background picture loads send it.
	 */
	private final int GET_IMGE = 1;
	private LayoutInflater mInflate;
	private Context context;
	private List<SearchResultItem> mList;
	/**
	 * When true the icon uses the plain begin image name; when false non-sponsor items use the
	 * "_w" variant of the name.
	 */
	private boolean isDayNight;

	/**
	 * Created without a looper argument, so it is bound to the looper of the thread that builds
	 * the adapter; the adapter must be built on the UI thread for setImageBitmap to run there.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
				case GET_IMGE:
					Bitmap bitmap = (Bitmap) msg.obj;
					Bundle bundle = msg.getData();
					NormalResultViewHolder holderView = (NormalResultViewHolder) bundle.getSerializable("holderview");
					// Row views are recycled, so by the time a picture arrives its holder may show
					// another position; the bitmap is used only if the position tag still matches,
					// for example a load started for position 3 is dropped once the view has been
					// reused and tagged 12.
					if (holderView.left_image.getTag() != null && holderView.left_image.getTag().equals(bundle.getInt("position"))) {
						holderView.left_image.setImageBitmap(bitmap);
					}
					break;
			}
		};
	};

	public SearchResultsAdapter(Context context, List<SearchResultItem> list, boolean isDayNight) {
		mList = list;
		this.context = context;
		mInflate = LayoutInflater.from(context);
		this.isDayNight = isDayNight;
	}

	public void setData(List<SearchResultItem> list) {
		mList = list;
		notifyDataSetChanged();
	}

	/**
	 * Appends to the current list in place, so mList must be non-null and mutable, and the
	 * caller's list object changes too.
	 */
	public void addData(List<SearchResultItem> list) {
		mList.addAll(list);
		notifyDataSetChanged();
	}

	@Override
	public int getViewTypeCount() {
		return TYPE_COUNT;
	}

	@Override
	public int getItemViewType(int position) {
		// Category 101 gives the download row, -2 the divider, any of the listed 5xx codes the
		// "more" row, and every other code a normal row; for example 505 and 555 give
		// TYPE_MORE_SEARCH_RESULT, while 1 gives TYPE_NORMAL_SEARCH_RESULT.
		SearchResultItem item = (SearchResultItem) getItem(position);
		if (item.m_eItemCategory == 101) {
			return TYPE_NEED_DOWNLOAD_MAP;
		} else if (item.m_eItemCategory == -2) {
			return SEARCH_HOTEL_DIVIDER;
		} else if (item.m_eItemCategory != 501
				&& item.m_eItemCategory != 502
				&& item.m_eItemCategory != 504
				&& item.m_eItemCategory != 505
				&& item.m_eItemCategory != 506
				&& item.m_eItemCategory != 507
				&& item.m_eItemCategory != 508
				&& item.m_eItemCategory != 509
				&& item.m_eItemCategory != 510
				&& item.m_eItemCategory != 551
				&& item.m_eItemCategory != 552
				&& item.m_eItemCategory != 554
				&& item.m_eItemCategory != 555
				&& item.m_eItemCategory != 556
				&& item.m_eItemCategory != 557
				&& item.m_eItemCategory != 558
				&& item.m_eItemCategory != 559
				&& item.m_eItemCategory != 560
				&& item.m_eItemCategory != 561
				&& item.m_eItemCategory != 511
				&& item.m_eItemCategory != 512
				&& item.m_eItemCategory != 563
				&& item.m_eItemCategory != 562
				&& item.m_eItemCategory != 513
				&& item.m_eItemCategory != 514
				&& item.m_eItemCategory != 515
				&& item.m_eItemCategory != 516
				&& item.m_eItemCategory != 564
				&& item.m_eItemCategory != 565
				&& item.m_eItemCategory != 566) {
			return TYPE_NORMAL_SEARCH_RESULT;
		} else {
			return TYPE_MORE_SEARCH_RESULT;
		}
	}

	@Override
	public int getCount() {
		return mList == null ? 0 : mList.size();
	}

	@Override
	public Object getItem(int arg0) {
		return mList.get(arg0);
	}

	@Override
	public long getItemId(int arg0) {
		return arg0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		int type = getItemViewType(position);
		switch (type) {
			case TYPE_NEED_DOWNLOAD_MAP:
				convertView = createNoMapItemView(convertView, position);
				break;
			case TYPE_NORMAL_SEARCH_RESULT:
				convertView = createNormalResultItemView(convertView, position);
				break;
			case TYPE_MORE_SEARCH_RESULT:
				convertView = createMoreSearchItemView(convertView, position);
				break;
			case SEARCH_HOTEL_DIVIDER:
				// Passing parent with attachToRoot false lets the divider take its layout params
				// from the list without being added to it here.
				convertView = mInflate.inflate(R.layout.search_divider, parent, false);
				break;
			default:
				break;
		}
		return convertView;
	}

	private View createNormalResultItemView(View convertView, int position) {
		NormalResultViewHolder holderView = null;
		// The list only passes back views of the same view type, so a non-null tag is always this
		// kind of holder; a view without a tag is replaced by a fresh one.
		if (convertView != null && convertView.getTag() != null) {
			holderView = (NormalResultViewHolder) convertView.getTag();
		} else {
			holderView = new NormalResultViewHolder();
			convertView = mInflate.inflate(com.synoria.trip.R.layout.search_result_item, null);
			holderView.resultItem = convertView.findViewById(com.synoria.trip.R.id.result_item);
			holderView.result_text = (TextView) convertView.findViewById(com.synoria.trip.R.id.result_text);
			// Same as TextUtils.TruncateAt.END: long result text is cut at its end.
			holderView.result_text.setEllipsize(TextUtils.TruncateAt.valueOf("END"));
			holderView.left_image = (ImageView) convertView.findViewById(R.id.left_image);
			holderView.distanceValue = (TextView) convertView.findViewById(com.synoria.trip.R.id.distance_value);
			convertView.setTag(holderView);
		}
		// Set before fillView starts a picture load, so the handler compares against the position
		// this row now shows.
		holderView.left_image.setTag(position);
		holderView.fillView(mList.get(position), position);
		return convertView;
	}

	private View createNoMapItemView(View convertView, int position) {
		NoMapViewHolder holderView = null;
		if (convertView != null && convertView.getTag() != null) {
			holderView = (NoMapViewHolder) convertView.getTag();
		} else {
			holderView = new NoMapViewHolder();
			convertView = mInflate.inflate(com.synoria.trip.R.layout.search_result_no_map_item, null);
			holderView.resultItemView = convertView.findViewById(com.synoria.trip.R.id.result_item_view);
			holderView.simpleNameTv = (TextView) convertView.findViewById(com.synoria.trip.R.id.city_name);
			holderView.contentTv = (TextView) convertView.findViewById(com.synoria.trip.R.id.city_list_info);
			holderView.sizeValueTv = (TextView) convertView.findViewById(com.synoria.trip.R.id.map_size_text);
			holderView.downloadImg = (ImageView) convertView.findViewById(com.synoria.trip.R.id.download_map_btn);
			holderView.cityIcon = (ImageView) convertView.findViewById(com.synoria.trip.R.id.city_icon);
			holderView.dividerView = convertView.findViewById(R.id.divider_view);
			convertView.setTag(holderView);
		}
		SearchResultItem searchResultItem = mList.get(position);
		holderView.fillView(searchResultItem, position);
		return convertView;
	}

	private View createMoreSearchItemView(View convertView, int position) {
		MoreSearchHolder holderView = null;
		if (convertView != null && convertView.getTag() != null) {
			holderView = (MoreSearchHolder) convertView.getTag();
		} else {
			holderView = new MoreSearchHolder();
			convertView = mInflate.inflate(com.synoria.trip.R.layout.item_search_result_more, null);
			holderView.tipTv = (TextView) convertView.findViewById(com.synoria.trip.R.id.textview_search);
			holderView.viewMoreView = (TextView) convertView.findViewById(com.synoria.trip.R.id.textview_view_more);
			holderView.iconImg = (ImageView) convertView.findViewById(com.synoria.trip.R.id.imageview_icon);
			convertView.setTag(holderView);
		}
		SearchResultItem searchResultItem = mList.get(position);
		holderView.fillView(searchResultItem);
		return convertView;
	}

	public class NormalResultViewHolder implements Serializable {
		public View resultItem;
		public TextView result_text = null;
		public ImageView left_image = null;
		public TextView distanceValue;

		@SuppressWarnings("deprecation")
		public void fillView(final SearchResultItem item, final int position) {
			// Category 1 shows the item's distance string, 103 and 104 show fixed labels, and any
			// other category hides the field so a recycled row drops old text.
			if (1 == item.m_eItemCategory) {
				distanceValue.setVisibility(View.VISIBLE);
				distanceValue.setText(item.m_strDistance);
			} else if (103 == item.m_eItemCategory) {
				distanceValue.setVisibility(View.VISIBLE);
				distanceValue.setText(R.string.sTravelBook);
			} else if (104 == item.m_eItemCategory) {
				distanceValue.setVisibility(View.VISIBLE);
				distanceValue.setText(R.string.sMenuTours);
			} else {
				distanceValue.setVisibility(View.GONE);
			}
			// The cast requires the context to be an Activity; the highlight colour comes from
			// theme attribute 181, defaulting to Color.BLUE.
			TypedArray themeTyped = ThemeChangeLogic.getViewTyped((Activity) context);
			result_text.setText(SearchLogic.getInstance().highLight(item.m_strResultText, item.m_arrHighLightPos,
					themeTyped.getColor(181, Color.BLUE)));
			themeTyped.recycle();
			// A loading placeholder is set first for the current day or night mode, then replaced
			// by the named icon if there is one, and later by the decoded picture if one arrives.
			if (DateUtils.isDayNight()) {
				left_image.setImageResource(R.drawable.poiphoto_loading_s);
			} else {
				left_image.setImageResource(R.drawable.poiphoto_loading_s_night);
			}
			if (item.m_strBeginImageName != null && item.m_strBeginImageName.length() > 0) {
				if (isDayNight) {
					int iconId = context.getResources().getIdentifier(Tools.convertPicName(item.m_strBeginImageName), "drawable", context.getPackageName());
					left_image.setImageResource(iconId);
				} else {
					String imageName;
					if (!Constant.isSponsorType(item.m_poiSponsorType)) {
						// Every ".png" in the name becomes "_w.png", so "hotel.png" is looked up
						// as "hotel_w.png".
						imageName = item.m_strBeginImageName.replace(".png", "_w.png");
					} else {
						imageName = item.m_strBeginImageName;
					}
					int iconId = context.getResources().getIdentifier(Tools.convertPicName(imageName), "drawable", context.getPackageName());
					left_image.setImageResource(iconId);
				}
			}
			// A nonzero small picture id starts a decode on the shared pool; the density is
			// truncated to an int, so 2.75 becomes 2 and 1.5 becomes 1. A null bitmap sends
			// nothing and leaves the placeholder or icon.
			if (item.m_lSmallPicId != 0) {
				ImageLoadZipUtils.getInstance().getThreadPool().execute(new Runnable() {
					public void run() {
						Bitmap imgBitmap = Tools.getZipPicByZipPath(item.m_lSmallPicId, item.m_sZipFullPath, (int) context.getResources().getDisplayMetrics().density);
						if (imgBitmap != null) {
							Message message = new Message();
							message.obj = imgBitmap;
							Bundle bundle = new Bundle();
							message.what = GET_IMGE;
							bundle.putInt("position", position);
							// The holder travels in the bundle so the handler can reach this row's
							// image view and compare its tag.
							bundle.putSerializable("holderview", NormalResultViewHolder.this);
							message.setData(bundle);
							mHandler.sendMessage(message);
						}
					}
				});
			}
		}
	}

	public class NoMapViewHolder {
		public View resultItemView;
		public TextView sizeValueTv;
		public TextView simpleNameTv;
		public TextView contentTv;
		public ImageView downloadImg;
		public ImageView cityIcon;
		public View dividerView;
		

		public void fillView(final SearchResultItem item, final int position) {
			TypedArray themeTyped = ThemeChangeLogic.getViewTyped((Activity) context);
			// The download button background is the theme drawable at index 300.
			downloadImg.setBackgroundDrawable(themeTyped.getDrawable(300));
			simpleNameTv.setText(SearchLogic.getInstance().highLight(item.m_strResultText, item.m_arrHighLightPos,
					themeTyped.getColor(181, Color.BLUE)));
			themeTyped.recycle();
			contentTv.setText(item.m_strSimpleName);
			DownloadInfo info = DownloadUtils.getDownloadInfoById(item.m_nPackageId);
			if (info != null) {
				// The country icon is set only when download info is found for the item's package
				// id.
				DownloadUtils.addCountryIcon(context, cityIcon, DownloadUtils.getCountryIcon(info.getCityId()));
			}
			// Cleared first so a recycled row does not keep the previous size when this item has
			// none.
			sizeValueTv.setText("");
			if (info != null && info.getCityItemInfo() != null) {
				try {
					// The size is read as kilobytes: "2048" becomes 2097152 bytes before
					// formatting. A null or non-numeric size throws, the exception is ignored and
					// the text is left empty.
					long sizeValue = Long.parseLong(info.getCityItemInfo().getNavSize());
					String str = UnitConvert.getFileSizeStr(sizeValue * 1024, false);
					sizeValueTv.setText(str);
				} catch (Exception e) {
				}
			}
			// The divider shows only when a next item exists and is not another download row; for
			// categories [101, 101, 1], position 0 hides it, position 1 shows it, and the last row
			// always hides it.
			if(position < mList.size() - 1) {
				SearchResultItem nextItem = mList.get(position + 1);
				if(nextItem.m_eItemCategory != 101) {
					dividerView.setVisibility(View.VISIBLE);
				}else {
					dividerView.setVisibility(View.GONE);
				}
			}else {
				dividerView.setVisibility(View.GONE);
			}
			// Set on every fill so the listener holds this row's current item. Tapping an already
			// downloaded map only toasts; with no network an error toast shows; otherwise the
			// download screen opens with the map id and the search flag, after a confirm dialog
			// when Utils.isMobileOk() is true.
			resultItemView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (!DownloadUtils
							.isMapDownloaded(item.m_nPackageId)) {
						if (Tools.isNetworkConnected()) {
							if (Utils.isMobileOk()) {
								DialogShowLogic
										.showUse4GDialog(
												R.string.sUsing4G,
												context,
												new ClickCallBack() {
													@Override
													public void onCallBack(
															int pp) {
														Intent intent = new Intent(
																context,
																NewMapDownloadActivity.class);
														intent.putExtra(
																"mapId",
																item.m_nPackageId);
														intent.putExtra(
																"isSearchDownload",
																true);
														context.startActivity(intent);
													}
												});
							} else {
								Intent intent = new Intent(
										context,
										NewMapDownloadActivity.class);
								intent.putExtra(
										"isSearchDownload",
										true);
								intent.putExtra(
										"mapId",
										item.m_nPackageId);
								context.startActivity(intent);
							}
						} else {
							Toast.makeText(
									context,
									R.string.sAlertNetError,
									Toast.LENGTH_SHORT)
									.show();
						}
					} else {
						Toast.makeText(context, R.string.downloaded,
								Toast.LENGTH_SHORT).show();
					}
				}
			});
		}
	}

	public class MoreSearchHolder {
		public ImageView iconImg;
		public TextView tipTv;
		public TextView viewMoreView;

		public void fillView(SearchResultItem item) {
			// Kept in a copy so it can be shifted for the tip lookup without changing the item.
			int category = item.m_eItemCategory;
			// These codes show a fixed "view more" label and keep their category; every other code
			// shows a count and has 50 subtracted, so 555 looks up "sMore505".
			if(item.m_eItemCategory == 501
					|| item.m_eItemCategory == 502
					|| item.m_eItemCategory == 504
					|| item.m_eItemCategory == 505
					|| item.m_eItemCategory == 506
					|| item.m_eItemCategory == 507
					|| item.m_eItemCategory == 508
					|| item.m_eItemCategory == 509
					|| item.m_eItemCategory == 510
					|| item.m_eItemCategory == 511
					|| item.m_eItemCategory == 512
					|| item.m_eItemCategory == 513
					|| item.m_eItemCategory == 514
					|| item.m_eItemCategory == 515
					|| item.m_eItemCategory == 516){
				viewMoreView.setVisibility(View.VISIBLE);
				viewMoreView.setText(R.string.sViewMore);
			}else {
				// A count of 0 hides the label, 1 uses the single-result string, and any other
				// count is formatted in, so 7 gives the plural text with 7.
				if(item.m_nViewMoreCount == 0) {
					viewMoreView.setVisibility(View.GONE);
				}else if(item.m_nViewMoreCount == 1) {
					viewMoreView.setVisibility(View.VISIBLE);
					viewMoreView.setText(R.string.s1Result);
				}else {
					viewMoreView.setVisibility(View.VISIBLE);
					viewMoreView.setText(String.format(context.getString(R.string.sMoreResults), item.m_nViewMoreCount));
				}
				category -= 50;
			}
			try{
				// getIdentifier returns 0 for a missing name, and setting that id throws; the
				// exception is swallowed and the tip keeps whatever text it had.
				int tipId = context.getResources().getIdentifier("sMore" + category, "string", context.getPackageName());
				tipTv.setText(tipId);
			}catch (Exception e) {
			}

		}
	}
}
