/*
 * Products and nearby places are copied field by field into the beans the detail screens show.
 * List pictures load on the shared three-thread pool and reach the view on the main thread only
 * while its tag still names that request. Speech uses one lazily created engine with static
 * readiness, pending text and pending id. finished and stopInformationTTS both clear
 * informationTTSPlayId and tell InformationTTSLogic.
 */
package com.synoria.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.speech.tts.TextToSpeech;
import android.speech.tts.UtteranceProgressListener;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.lidroid.xutils.BitmapUtils;
import com.synoria.bean.DetailInfoBean;
import com.synoria.bean.POIDetailBookInfoBean;
import com.synoria.jnibean.RecommendPOIBean;
import com.synoria.map.logics.InformationTTSLogic;
import com.synoria.taxi.bean.ProductDetail;
import com.synoria.taxi.bean.ProductInfoBean;

import java.util.ArrayList;
import java.util.List;

/**
 * Places: products of a place as booking entries, nearby places as detail rows, list
 * pictures, and the spoken introduction of a place (Android's text to speech in the app
 * language; its state goes to InformationTTSLogic and SynoriaApplication.informationTTSPlayId).
 */
public class PoiUtils {

	/**
	 * Shared by all requests; set back to null when its engine fails to start, so the next request
	 * builds a new one.
	 */
	private static TextToSpeech tts;
	private static boolean ttsReady = false;
	/**
	 * Waits for the engine to start; stopInformationTTS clears it, so a request stopped during
	 * start-up is never spoken.
	 */
	private static String pendingText;
	private static int pendingId;
	/**
	 * Speech callbacks arrive off the main thread, so status changes and view updates are posted
	 * here.
	 */
	private static final Handler main = new Handler(Looper.getMainLooper());

	// ---------------------------------------------------------------- products

	/** The owner's products of a place as booking entries, one per product. */
	public static POIDetailBookInfoBean[] getProductOptions2(List<ProductInfoBean> products) {
		// Empty array rather than null, so callers can always take its length.
		if (products == null) return new POIDetailBookInfoBean[0];
		List<POIDetailBookInfoBean> list = new ArrayList<POIDetailBookInfoBean>();
		for (ProductInfoBean p : products) {
			if (p == null) continue;
			POIDetailBookInfoBean b = new POIDetailBookInfoBean();
			b.m_bIsProduct = true;
			b.isOnLine = true;
			b.m_lProductId = p.getId();
			b.m_Summary = p.getProductName();
			b.m_Detailinfo = p.getDescription();
			b.m_strDescption = p.getDescription();
			b.m_url = p.getUrl();
			b.m_strOnlineUrl = p.getPhotos();
			b.m_nUnit = UnitConvert.getCurrentCurrency();
			List<ProductDetail> details = p.getProductDetails();
			if (details != null && !details.isEmpty()) {
				b.m_priceInfoBeans = details.toArray(new ProductDetail[details.size()]);
				b.m_bHasMultiPrice = details.size() > 1;
				// Picks the cheapest row, keeping the first on ties: prices 30, 20, 20 give low =
				// 1.
				int low = 0;
				for (int i = 1; i < details.size(); i++) {
					if (details.get(i).getPrice() < details.get(low).getPrice()) low = i;
				}
				b.m_nLowPricePosition = low;
				// With no detail rows, the price, count and coupon fields keep their defaults.
				b.m_fPrice = details.get(low).getPrice();
				b.m_nCount = details.get(low).getCount();
				int discount = details.get(low).getDiscount();
				// A discount of 1 to 99 is stored as 100 minus it, so 20 gives 80; 0, negative or
				// 100 and above give 100.
				b.m_nCoupon = discount > 0 && discount < 100 ? 100 - discount : 100;
			}
			list.add(b);
		}
		return list.toArray(new POIDetailBookInfoBean[list.size()]);
	}

	// ---------------------------------------------------------------- nearby rows

	/** Nearby places as rows of the given view type; the place itself (id) is left out. */
	public static List<DetailInfoBean> placeNearby2DetailInfoBean(RecommendPOIBean[] places, int viewType, long selfId) {
		List<DetailInfoBean> rows = new ArrayList<DetailInfoBean>();
		if (places == null) return rows;
		for (RecommendPOIBean p : places) {
			// A selfId of 0 keeps every place.
			if (p == null || (selfId != 0 && p.m_lItemId == selfId)) continue;
			DetailInfoBean d = new DetailInfoBean();
			d.viewType = viewType;
			d.m_strTitle = p.m_strTitle;
			d.m_strSummary = p.m_strSummary;
			d.m_fPtX = p.m_fPtX;
			d.m_fPtY = p.m_fPtY;
			d.m_fRank = p.m_fRank;
			d.m_lDateTime = p.m_lDateTime;
			// m_lPicId wins; m_nPicId is used only when it is 0.
			d.m_lPicId = p.m_lPicId != 0 ? p.m_lPicId : p.m_nPicId;
			d.m_nCoupon = p.m_nCoupon;
			d.m_nLikeNumber = p.m_nLikeNumber;
			d.m_nReadNumber = p.m_nReadNumber;
			d.m_nReviewNumber = p.m_nReviewNumber;
			d.m_nPrice = p.m_nPrice;
			d.m_nUnit = p.m_nUnit;
			d.m_OrigPoitype = p.m_OrigPoitype;
			d.m_poiRecommendedType = p.m_poiRecommendedType;
			d.m_poiSponsorType = p.m_poiSponsorType;
			d.m_sOnlineRelativePath = p.m_sOnlineRelativePath;
			d.m_sZipFullPath = p.m_sZipFullPath;
			rows.add(d);
		}
		return rows;
	}

	// ---------------------------------------------------------------- list pictures

	/**
	 * The picture of a list row: from the map data zip when the place has one there, else the
	 * online picture in netImageView.
	 */
	public static void setPoiListImage(Context context, BitmapUtils bitmapUtils, int position, final RecommendPOIBean bean,
									   final ImageView imgView, ImageView netImageView) {
		// Zero means no picture; if neither branch applies, both views keep their current
		// visibility and content.
		final long picId = bean.m_lPicId != 0 ? bean.m_lPicId : bean.m_nPicId;
		if (!TextUtils.isEmpty(bean.m_sZipFullPath) && picId != 0) {
			imgView.setVisibility(View.VISIBLE);
			netImageView.setVisibility(View.GONE);
			// Truncated, so a density of 2.75 becomes 2.
			final int density = (int) context.getResources().getDisplayMetrics().density;
			final Object tag = bean.m_sZipFullPath + "#" + picId;
			// A recycled row gets a new tag, so a late bitmap for its old place fails the check at
			// the post and is dropped.
			imgView.setTag(tag);
			// Cleared so a recycled row shows no earlier place's picture while this one loads.
			imgView.setImageDrawable(null);
			ImageLoadZipUtils.getInstance().getThreadPool().execute(new Runnable() {
				@Override
				public void run() {
					final Bitmap bitmap = Tools.getZipPicByZipPath(picId, bean.m_sZipFullPath, density);
					if (bitmap == null) return;
					main.post(new Runnable() {
						@Override
						public void run() {
							if (tag.equals(imgView.getTag())) imgView.setImageBitmap(bitmap);
						}
					});
				}
			});
		} else if (!TextUtils.isEmpty(bean.m_sOnlineRelativePath) && picId != 0 && bitmapUtils != null) {
			imgView.setVisibility(View.GONE);
			netImageView.setVisibility(View.VISIBLE);
			String rel = bean.m_sOnlineRelativePath;
			// Small pictures sit in a folder with "s" appended: "a/b/" and "a/b" both become
			// "a/bs/".
			String small = rel.endsWith("/") ? rel.substring(0, rel.length() - 1) + "s/" : rel + "s/";
			bitmapUtils.display(netImageView, Tools.getOnlinePicUrl(small, String.valueOf(picId), false));
		}
	}

	// ---------------------------------------------------------------- spoken introduction

	/** Speaks a place's introduction; a running one is stopped first. */
	public static void startInformationTTS(final int id, final String text) {
		// Runs first so the previous play id is cleared and reported before the new id is set.
		stopInformationTTS();
		if (TextUtils.isEmpty(text)) return;
		SynoriaApplication.informationTTSPlayId = id;
		// Reported as playing before the engine is ready, so the screen reacts at once.
		InformationTTSLogic.getInstance().notifyTTSStatus(id, true, false);
		if (tts == null) {
			pendingId = id;
			pendingText = text;
			tts = new TextToSpeech(SynoriaApplication.getInstance(), new TextToSpeech.OnInitListener() {
				@Override
				public void onInit(int status) {
					ttsReady = status == TextToSpeech.SUCCESS;
					if (!ttsReady) {
						main.post(new Runnable() {
							@Override
							public void run() {
								// Shutting down and nulling the engine makes the next request
								// create a new one.
								if (tts != null && !ttsReady) {
									tts.shutdown();
									tts = null;
								}
							}
						});
						// Uses pendingId, the latest request made while starting, which may differ
						// from the id that created the engine.
						finished(pendingId);
						return;
					}
					tts.setOnUtteranceProgressListener(new UtteranceProgressListener() {
						@Override
						public void onStart(String utteranceId) {
						}

						@Override
						public void onDone(String utteranceId) {
							// The utterance id is the place id written by speak, so parsing it
							// gives that id back.
							finished(Integer.parseInt(utteranceId));
						}

						@Override
						public void onError(String utteranceId) {
							finished(Integer.parseInt(utteranceId));
						}
					});
					// Null when the request was stopped during start-up.
					if (pendingText != null) {
						speak(pendingId, pendingText);
						pendingText = null;
					}
				}
			});
		} else if (ttsReady) {
			speak(id, text);
		} else {
			// Only the last request made before start-up finishes is kept and spoken.
			pendingId = id;
			pendingText = text;
		}
	}

	private static void speak(int id, String text) {
		// Set on every call, so a change of app language applies to the next introduction.
		tts.setLanguage(Tools.getAppLocale());
		// QUEUE_FLUSH cuts off whatever is playing; the place id travels as the utterance id.
		tts.speak(text, TextToSpeech.QUEUE_FLUSH, null, String.valueOf(id));
	}

	private static void finished(final int id) {
		main.post(new Runnable() {
			@Override
			public void run() {
				// A done or error callback of an earlier, flushed utterance leaves a newer play
				// untouched.
				if (SynoriaApplication.informationTTSPlayId == id) {
					SynoriaApplication.informationTTSPlayId = 0;
					InformationTTSLogic.getInstance().notifyTTSStatus(id, false, true);
				}
			}
		});
	}

	public static void stopInformationTTS() {
		pendingText = null;
		long id = SynoriaApplication.informationTTSPlayId;
		// Before start-up ends there is nothing to stop; clearing pendingText is enough.
		if (tts != null && ttsReady) {
			tts.stop();
		}
		if (id != 0) {
			SynoriaApplication.informationTTSPlayId = 0;
			// The third flag is false here and true from finished, so a stop and a natural end
			// reach the listener differently.
			InformationTTSLogic.getInstance().notifyTTSStatus((int) id, false, false);
		}
	}
}
