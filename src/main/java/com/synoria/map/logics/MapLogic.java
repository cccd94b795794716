/*
 * Helpers that drive the native map view CTopWnd: camera presets for the default, navigation and
 * point-selection views, flag placement, rotation and a retrying redraw loop, plus queuing of
 * offline map and TTS downloads and showing recommended POIs with hotel prices fetched from the
 * network. Most map calls are posted to SynoriaApplication.zorroHandler so they run in the order
 * they were posted, but some setters run at once on the caller's thread and only a follow-up step
 * is posted. Visible changes are committed with CTopWnd.Apply() followed by
 * m_topWnd.JavaUpdate(0). Download state is shared through static lists and queues on
 * SynoriaApplication, and redraw and request state through the static isRunn and loadOnMapFlag
 * fields.
 */
package com.synoria.map.logics;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.widget.ImageView;

import com.common.utils.R;
import com.synoria.CTopWnd;
import com.synoria.bean.MPoint;
import com.synoria.db.FilterOperDb;
import com.synoria.jnibean.PoiIdPosBean;
import com.synoria.jnibean.RecommendPOIBean;
import com.synoria.map.HotelInfoBean;
import com.synoria.map.MapActivity;
import com.synoria.map.Utils;
import com.synoria.map.bean.DBFilterBean;
import com.synoria.map.bean.HotelListBean;
import com.synoria.map.bean.HotelSummary;
import com.synoria.map.bean.InfoBarItem;
import com.synoria.taxi.logic.PositionLogic;
import com.synoria.utils.Constant;
import com.synoria.utils.DateUtils;
import com.synoria.utils.Debuglog;
import com.synoria.utils.SynoriaApplication;
import com.synoria.utils.HttpServicesImp;
import com.synoria.utils.SettingUtil;
import com.synoria.utils.Tools;
import com.synoria.utils.UnitConvert;
import com.synoria.worldlist.cityinfo.DownloadInfo;
import com.synoria.worldlist.cityinfo.ParseJson;
import com.synoria.worldlist.download.DownloadTTSService;
import com.synoria.worldlist.download.DownloadUtils;
import com.google.gson.Gson;
import com.lidroid.xutils.exception.HttpException;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONObject;

/**
 * Most members are static; LoadRecommendedPoiOnMap is the only instance method and is reached
 * through getInstance.
 */
public class MapLogic {
	private static MapLogic instance;

	/**
	 * Creates the instance on the first call and returns that same object on every later call.
	 */
	public static MapLogic getInstance() {
		if (instance == null)
			instance = new MapLogic();
		return instance;
	}

	/**
	 * Recentres the map on the car and resets the camera: position style 1, compass mode 1,
	 * centred anchor, angle 0. The work is posted, so it runs after map calls that are already
	 * queued.
	 */
	public static void backToDefaultStyle() {
		SynoriaApplication.zorroHandler.post(new Runnable() {
			@Override
			public void run() {
				MPoint point = CTopWnd.GetCarPosition();
				CTopWnd.SetPosition(point.x, point.y);
				CTopWnd.SetPosStyle(1);
				CTopWnd.SetCompassMode(1);
				CTopWnd.SetCenterRatio(0.5f, 0.5f);
				CTopWnd.SetAngle((float) 0);
				// The zoom level comes from Constant.getZoomLevelForPoiJump for the map package
				// that contains the car, so the level depends on which package covers that point.
				MPoint pt = CTopWnd.GetCarPosition();
				int mapPackgeId = CTopWnd.GetPackageIdByPt(pt.x, pt.y);
				CTopWnd.SetLevel(Constant.getZoomLevelForPoiJump(mapPackgeId));
				// Apply comes after all the setters and before JavaUpdate(0), the same order the
				// other redraw paths in this class use.
				CTopWnd.Apply();
				SynoriaApplication.m_topWnd.JavaUpdate(0);
			}
		});
	}

	/**
	 * Navigation view that keeps the current zoom: compass mode 0, with the centre point placed
	 * 86% of the way down the view in portrait or 80% in landscape.
	 */
	public static void backToDefaultNaiStyle(final boolean isPort) {
		SynoriaApplication.zorroHandler.post(new Runnable() {
			@Override
			public void run() {
				CTopWnd.SetPosStyle(1);
				CTopWnd.SetCompassMode(0);
				if (isPort) {
					CTopWnd.SetCenterRatio(0.5f, 0.86f);
				} else {
					CTopWnd.SetCenterRatio(0.5f, 0.8f);
				}
				CTopWnd.Apply();
				SynoriaApplication.m_topWnd.JavaUpdate(0);
			}
		});
	}

	/**
	 * Same as backToDefaultNaiStyle except that the compass mode is left unchanged.
	 */
	public static void walkBackToDefaultNaiStyle(final boolean isPort) {
		SynoriaApplication.zorroHandler.post(new Runnable() {
			@Override
			public void run() {
				CTopWnd.SetPosStyle(1);
				if (isPort) {
					CTopWnd.SetCenterRatio(0.5f, 0.86f);
				} else {
					CTopWnd.SetCenterRatio(0.5f, 0.8f);
				}
				CTopWnd.Apply();
				SynoriaApplication.m_topWnd.JavaUpdate(0);
			}
		});
	}

	/**
	 * Sets the navigation presets at once on the calling thread (mode 1 for 3D, otherwise 0; fixed
	 * level 6; compass 0; the same portrait and landscape anchors) and does not call Apply or
	 * JavaUpdate. Only enabling route recalculation is posted to the handler.
	 */
	public static void initNaviStyle(boolean isThreeD, boolean isPort) {
		// 1 is 3d
		CTopWnd.SetMode(isThreeD ? 1 : 0);
		CTopWnd.SetLevel(6);
		CTopWnd.SetCompassMode(0);
		CTopWnd.SetPosStyle(1);
		if (isPort) {
			CTopWnd.SetCenterRatio(0.5f, 0.86f);
		} else {
			CTopWnd.SetCenterRatio(0.5f, 0.8f);
		}
		SynoriaApplication.zorroHandler.post(new Runnable() {
			@Override
			public void run() {
				CTopWnd.SetRecalculateAllowed(true);
			}
		});
	}

	/**
	 * Undoes initNaviStyle: level 6, 2D, compass 1, angle 0, position style 2, centred anchor. The
	 * posted block turns recalculation off, exits navigation with the negation of isSimulationNav,
	 * and clears all flags plus flag 8. The avatar is reset to 0 on the caller's thread, before
	 * that block runs.
	 */
	public static void exitNaviStyle(final boolean isSimulationNav) {
		CTopWnd.SetLevel(6);
		// 0 is 2d
		CTopWnd.SetMode(0);
		CTopWnd.SetCompassMode(1);
		CTopWnd.SetAngle((float) 0);
		CTopWnd.SetPosStyle(2);
		CTopWnd.SetCenterRatio(0.5f, 0.5f);
		SynoriaApplication.zorroHandler.post(new Runnable() {
			@Override
			public void run() {
				CTopWnd.SetRecalculateAllowed(false);
				CTopWnd.ExitNaviSimu(!isSimulationNav);
				CTopWnd.RemoveAllFlags();
				CTopWnd.SetFlagValid(8, false);
			}
		});
		PositionLogic.setBoobuzAvatar(0);
	}

	/**
	 * Uses the same camera reset as exitNaviStyle, but takes the zoom from the package at the
	 * current map centre. Only the recalculation switch is posted; navigation and flags are left
	 * alone.
	 */
	public static void enterSelectPointStyle(final boolean isSimulationNav) {
		CTopWnd.SetLevel(Constant.getZoomLevelForPoiJump(CTopWnd.GetMapCenterPackageId()));
		// 0 is 2d
		CTopWnd.SetMode(0);
		CTopWnd.SetCompassMode(1);
		CTopWnd.SetAngle((float) 0);
		CTopWnd.SetPosStyle(2);
		CTopWnd.SetCenterRatio(0.5f, 0.5f);
		SynoriaApplication.zorroHandler.post(new Runnable() {
			@Override
			public void run() {
				CTopWnd.SetRecalculateAllowed(false);
			}
		});
	}

	/**
	 * Set to true at the start of each refreshMap pass. It is cleared only when the renderer is
	 * idle and reports isSuccess false, which ends the retry loop.
	 */
	public static boolean isRunn = true;

	/**
	 * Redraw loop. It commits pending settings and calls JavaUpdate(0) only while the map screen
	 * is active (isMap) and m_topWnd exists. If the renderer is not rendering yet, the loop posts
	 * itself again unless the renderer reports failure, so it keeps retrying until a frame is
	 * rendering.
	 */
	public static void refreshMap() {
		SynoriaApplication.zorroHandler.post(new Runnable() {
			@Override
			public void run() {
				isRunn = true;
				CTopWnd.Apply();
				if (isRunn && SynoriaApplication.isMap && SynoriaApplication.m_topWnd != null) {
					SynoriaApplication.m_topWnd.JavaUpdate(0);
					if (SynoriaApplication.mGLSurfaceview.m_renderer.bRendering == false) {
						if (SynoriaApplication.mGLSurfaceview.m_renderer.isSuccess == false) {
							isRunn = false;
						} else {
							// Each retry goes through two posts (this Runnable, then the one
							// refreshMap posts), so other queued map work can run between tries.
							SynoriaApplication.zorroHandler.post(new Runnable() {

								@Override
								public void run() {
									refreshMap();
								}
							});
						}
					}
				}
			}
		});
	}

	/**
	 * DisableSubway runs later on the handler, but isSubway is cleared at once on the caller's
	 * thread, so readers can see false before the native call has run.
	 */
	public static void subway2normal(final boolean isRefreshMap) {
		SynoriaApplication.zorroHandler.post(new Runnable() {
			@Override
			public void run() {
				CTopWnd.DisableSubway();
				if (isRefreshMap) {
					refreshMap();
				}
			}
		});
		SynoriaApplication.isSubway = false;
	}

	/**
	 * Clears the flags directly on the calling thread, marks flag 8 invalid as well, then starts
	 * the refreshMap loop.
	 */
	public static void removeAllFlags() {
		CTopWnd.RemoveAllFlags();
		CTopWnd.SetFlagValid(8, false);
		refreshMap();
	}

	public static void removeAllFlagsNoRefresh() {
		CTopWnd.RemoveAllFlags();
		CTopWnd.SetFlagValid(8, false);
		refreshMap();
	}

	/**
	 * Acts on flag 8 whatever flagType is passed. It moves that flag to (x, y), shows it only when
	 * onLocation is true, then enters the retrying refreshMap loop, all on the handler.
	 */
	public static void setFlagPosition(final boolean onLocation, int flagType, final float x, final float y) {
		SynoriaApplication.zorroHandler.post(new Runnable() {
			@Override
			public void run() {
				CTopWnd.SetFlagPosition(8, x, y);
				CTopWnd.SetFlagValid(8, onLocation);
				refreshMap();
			}
		});

	}

	/**
	 * Same flag update as setFlagPosition, but it redraws once with Apply and JavaUpdate(0)
	 * instead of the retrying loop.
	 */
	public static void setFlagPositionNoRefresh(final boolean onLocation, int flagType, final float x, final float y) {

		SynoriaApplication.zorroHandler.post(new Runnable() {
			@Override
			public void run() {
				CTopWnd.SetFlagPosition(8, x, y);
				CTopWnd.SetFlagValid(8, onLocation);
				CTopWnd.Apply();
				SynoriaApplication.m_topWnd.JavaUpdate(0);
			}
		});

	}

	/**
	 * Passing -1 to both setters clears the searched POI highlight and the POI show type. No
	 * redraw is requested here.
	 */
	public static void cancelHighLight() {
		SynoriaApplication.zorroHandler.post(new Runnable() {
			@Override
			public void run() {
				CTopWnd.SetSearchedPoiId(-1);
				CTopWnd.SetPoiShowType(-1);
			}
		});

	}

	/**
	 * Passes a tap on the subway route plan to native code on the handler, with both values
	 * unchanged.
	 */
	public static void selectSubway(final int routeIndex, final int clickPostion) {
		SynoriaApplication.zorroHandler.post(new Runnable() {
			@Override
			public void run() {
				CTopWnd.ProcessSubwayClickForRoutePlan(routeIndex, clickPostion);
			}
		});
	}

	/**
	 * Selects the road view at index, then starts the refreshMap loop on the same handler pass.
	 */
	public static void showRoadView(final int index) {
		SynoriaApplication.zorroHandler.post(new Runnable() {
			@Override
			public void run() {
				CTopWnd.ShowRoadViewByIndex(index);
				refreshMap();
			}
		});
	}

	/**
	 * Acts only when degree is non-zero. The compass icon is reset at once on the caller's thread
	 * and the map angle is reset later on the handler. With degree 0 nothing happens.
	 */
	public static void setMapRoate2Zero(int degree, final ImageView commpassImgView) {
		if (degree != 0) {
			Tools.setIconRotate(0, commpassImgView);
			SynoriaApplication.zorroHandler.post(new Runnable() {
				@Override
				public void run() {
					CTopWnd.SetAngle((float) 0);
					CTopWnd.Apply();
					SynoriaApplication.m_topWnd.JavaUpdate(0);
				}
			});
		}
	}

	/**
	 * The map angle is given in radians through Tools.degree2Radia, while the compass icon takes
	 * degrees. The icon turns right away, before the posted map update runs.
	 */
	public static void setMapAndCompassDegree(final int degree, ImageView compassImgView) {
		SynoriaApplication.zorroHandler.post(new Runnable() {
			@Override
			public void run() {
				CTopWnd.SetAngle(Tools.degree2Radia(degree));
				CTopWnd.Apply();
				SynoriaApplication.m_topWnd.JavaUpdate(0);
			}
		});
		Tools.setIconRotate(degree, compassImgView);
	}

	/**
	 * Same map rotation as setMapAndCompassDegree, but the compass icon is not touched.
	 */
	public static void setMapDegree(final int degree) {
		SynoriaApplication.zorroHandler.post(new Runnable() {
			@Override
			public void run() {
				CTopWnd.SetAngle(Tools.degree2Radia(degree));
				CTopWnd.Apply();
				SynoriaApplication.m_topWnd.JavaUpdate(0);
			}
		});
	}

	/**
	 * Sets the camera for a jump to a POI but neither applies nor redraws. It is skipped only when
	 * both coordinates are exactly 0: (0, 0) leaves the camera unchanged, while (0, 5.2) goes
	 * ahead because one non-zero value is enough.
	 */
	public static void poi2MapSet(InfoBarItem infoBarItem, boolean maxmize) {
		if (Float.compare((float) infoBarItem.m_fx, 0) != 0 || Float.compare((float) infoBarItem.m_fy, 0) != 0) {
			CTopWnd.SetPosStyle(2);
			CTopWnd.SetCenterRatio(0.5f, 0.5f);
			// Recommended POI types and trip or travel-book POIs get mode 1, which the comment in
			// initNaviStyle marks as 3D; all others get 2D mode 0.
			boolean isHotoPoi = Constant.IsRecommendedPoiType(infoBarItem.m_poiRecommendedType)
					|| Constant.POI_TYPE_TRIP == infoBarItem.m_OrigPoitype || Constant.POI_TYPE_TRAVELBOOK == infoBarItem.m_OrigPoitype;
			if (isHotoPoi) {
				CTopWnd.SetMode(1);
			} else {
				CTopWnd.SetMode(0);
			}
			// maxmize forces level 15; otherwise the level comes from the package that covers the
			// POI's coordinates.
			if (maxmize) {
				CTopWnd.SetLevel(15);
			} else {
				int poiPackageId = CTopWnd.GetPackageIdByPt((float) infoBarItem.m_fx, (float) infoBarItem.m_fy);
				CTopWnd.SetLevel(Constant.getZoomLevelForPoiJump(poiPackageId));
			}
		}
	}

	/**
	 * contex must be an Activity or the cast throws ClassCastException. The drawable is read from
	 * index 427 of the themed TypedArray, and the array is recycled afterwards, as TypedArray
	 * requires.
	 */
	public static void showItineraryIconImage(int transportation, Context contex, ImageView ivItineraryIcon) {
		TypedArray a = ThemeChangeLogic.getViewTyped((Activity) contex);
		ivItineraryIcon.setImageDrawable(a.getDrawable(427));
		a.recycle();
	}

	/**
	 * Runs only on Wi-Fi and when Synoria TTS is not available. A current TTS id of 0 does
	 * nothing. Otherwise downloadTTS starts only if no TTS entry from
	 * DownloadUtils.getDownloadData has that id; for example, id 5 with a TTS entry whose cityId
	 * is 5 starts nothing.
	 */
	public static void autoDownloadTTS() {
		if (Utils.isWifiOk() && Tools.isSynoriaTTSAvailable(SynoriaApplication.getInstance()) == false) {
			int nTTSId = Tools.getCurrentTTSId();
			boolean bTTSExist = false;
			if (nTTSId != 0) {
				List<DownloadInfo> list = DownloadUtils.getDownloadData();
				if (list != null && list.size() > 0) {
					for (int i = 0; i < list.size(); i++) {
						DownloadInfo info = list.get(i);
						if (info.isTTS()) {
							if (info.getCityId() == nTTSId) {
								bTTSExist = true;
								break;
							}
						}
					}
				}
				if (bTTSExist == false) {
					downloadTTS();
				}
			}
		}
	}

	/**
	 * Needs a downloaded map, TTS that is not yet available and a non-zero current id with a known
	 * DownloadInfo; otherwise nothing happens.
	 */
	public static void downloadTTS() {
		if (DownloadUtils.isExistDownloadMap() && !Tools.isSynoriaTTSAvailable(SynoriaApplication.getInstance())) {
			int ttsId = Tools.getCurrentTTSId();
			if (ttsId != 0) {
				DownloadUtils.initTTSDownloadQueue();
				DownloadInfo info = DownloadUtils.getTTSDownloadInfo(ttsId);
				if (info != null) {
					// If no TTS download is running, the entry starts at once: state 1, a toast,
					// DownloadTTSService started with a "ttsId" extra, the queue updated or
					// appended, the entry added to the downloading list, and the info saved.
					if (SynoriaApplication.ttsDownloadingList.size() == 0) {
						info.setDownloadState(1);
						Tools.showToast(R.string.sWifiAutoDownloadTTS);
						Intent intent = new Intent(SynoriaApplication.getInstance(), DownloadTTSService.class);
						intent.putExtra("ttsId", ttsId);
						SynoriaApplication.getInstance().startService(intent);
						int pos = DownloadUtils.getTTSDownloadPos(ttsId);
						if (pos == -1) {
							DownloadUtils.addTTSDownloadQueue(info);
						} else {
							SynoriaApplication.ttsDownloadQueue.get(pos).setDownloadState(1);
						}
						SynoriaApplication.ttsDownloadingList.add(info);
						DownloadUtils.saveDownloadInfo(info);
					} else {
						// If a different TTS is downloading, this one is marked state 3 in the
						// queue and added to the waiting list once. If the same id is already
						// first in the downloading list, nothing changes.
						if (SynoriaApplication.ttsDownloadingList.get(0).getCityId() != ttsId) {
							info.setDownloadState(3);
							int pos = DownloadUtils.getTTSDownloadPos(ttsId);
							if (pos == -1) {
								DownloadUtils.addTTSDownloadQueue(info);
							} else {
								SynoriaApplication.ttsDownloadQueue.get(pos).setDownloadState(3);
							}
							DownloadUtils.initTTSDownloadQueue();
							if (!DownloadUtils.isTTSWaittingListExist(ttsId)) {
								SynoriaApplication.ttsWaittingList.add(info);
							}
							DownloadUtils.saveDownloadInfo(info);
						}
					}
				}
			}
		}
	}

	/**
	 * Re-queues each city id in deleteMapList with state 2 and saves it, skipping ids that have no
	 * DownloadInfo or no city item info. A null list does nothing.
	 */
	public static void addDeleteMap2Queue() {
		if (SynoriaApplication.deleteMapList != null) {
			for (int i = 0; i < SynoriaApplication.deleteMapList.size(); i++) {
				int cityId = SynoriaApplication.deleteMapList.get(i);
				DownloadInfo info = DownloadUtils.getDownloadInfoById(cityId);
				if (info != null && info.getCityItemInfo() != null) {
					info.setDownloadState(2);
					DownloadUtils.addDownloadQueue(info);
					DownloadUtils.saveDownloadInfo(info);
				}
			}
		}
	}

	public static void downloadMapbyId(List<Integer> list) {
		// For this one package name the whole method does nothing.
		if (!SynoriaApplication.getInstance().getPackageName().equals("com.synoria.wd.sd")) {
			DownloadUtils.initDownloadQueue();
			// The listed cities are downloaded only on Wi-Fi with auto-download on and when
			// apkVersionInfo exists and its version is at least the installed version code. In
			// every other case list is ignored and only the deleteMapList entries are re-queued.
			if (Utils.isWifiOk() && SettingUtil.getInstance().isWifiAutoState()) {
				if (SynoriaApplication.apkVersionInfo != null
						&& SynoriaApplication.apkVersionInfo.getApkVersion() >= Tools.getVersionCode()) {
					for (int i = 0; i < list.size(); i++) {
						download(list.get(i));
					}
				} else {
					addDeleteMap2Queue();
				}
			} else {
				addDeleteMap2Queue();
			}
		}
	}

	/**
	 * Works only for ids whose DownloadInfo has city item info. The info is saved before any
	 * branch, and downloadingList is created lazily so the size checks below can read it.
	 */
	public static void download(int cityId) {
		DownloadInfo info = DownloadUtils.getDownloadInfoById(cityId);
		if (info != null && info.getCityItemInfo() != null) {
			DownloadUtils.saveDownloadInfo(info);
			if (SynoriaApplication.downloadingList == null)
				SynoriaApplication.downloadingList = new LinkedList<DownloadInfo>();

			// With the base package in place, a city starts at once (state 1) if nothing is
			// downloading. Otherwise it waits in state 3, and a "flush_download_state" broadcast
			// carries its cityId.
			if (Tools.isBasePackageDownloaded()) {
				if (SynoriaApplication.downloadingList.size() > 0) {
					info.setDownloadState(3);
					SynoriaApplication.waittingList.add(info);
					// When addDownloadQueue returns a position other than -1, the entry at that
					// position is also set to state 3.
					int pos = DownloadUtils.addDownloadQueue(info);
					if (pos != -1) {
						SynoriaApplication.downloadQueue.get(pos).setDownloadState(3);
					}
					Intent intent = new Intent();
					intent.putExtra("cityId", cityId);
					intent.setAction("flush_download_state");
					SynoriaApplication.getInstance().sendBroadcast(intent);
				} else {
					info.setDownloadState(1);
					DownloadUtils.startDownload(SynoriaApplication.getInstance(), info);
					SynoriaApplication.downloadingList.add(info);
					DownloadUtils.addDownloadQueue(info);
				}
			} else {
				// If the base package archive is present but not yet usable, only the unzip toast
				// is shown and the city is not queued.
				boolean isPackageDownloaded = DownloadUtils.isPackageDownload(-1);
				if (isPackageDownloaded) {
					Tools.showToast(R.string.sUnzipBasePackage);
				} else {
					// Otherwise the base package download starts only when nothing is downloading,
					// and the city is always put on the waiting list in state 3, with a toast
					// showing its title.
					if (SynoriaApplication.downloadingList.size() == 0) {
						DownloadUtils.downloadBasePackage();
					}
					info.setDownloadState(3);
					SynoriaApplication.waittingList.add(info);
					DownloadUtils.addDownloadQueue(info);
					String toastText = String.format(SynoriaApplication.getInstance().getString(R.string.sAddToDownloadList),
							info.getCityItemInfo().getmTitle());
					Tools.showToast(toastText);
				}
			}
		}
	}

	/**
	 * @param mAllList 被展示列表
	 * @param activity 发起跳转的界面
	 * @param nNearbyType 分类类型(为 -2 时不跳转列表)
	 */
	public static void showRecommendedPoiOnMap(final List<RecommendPOIBean> mAllList, final Activity activity,
			final int nNearbyType, final boolean bNearbyKindSort) {
		// A null or empty list only shows the no-result toast. The loading dialog opens on the
		// caller's thread and is closed at the end of the posted task.
		if (mAllList != null && mAllList.size() != 0) {

			DialogShowLogic.showDialog(activity, activity.getString(R.string.sLoading), false);
			SynoriaApplication.zorroHandler.post(new Runnable() {
				@Override
				public void run() {
					int count = mAllList.size();
					// At most 100 markers are drawn; 250 beans give 100 markers. The full list is
					// still converted for the result screen, where limitBeanMost200 limits it.
					if (count > 100) {
						count = 100;
					}

					PoiIdPosBean[] poiIdPosArray = new PoiIdPosBean[count];
					for (int i = 0; i < count; i++) {
						PoiIdPosBean viewItem = new PoiIdPosBean();
						RecommendPOIBean recommendPOIBean = mAllList.get(i);
						viewItem.m_sPrice = recommendPOIBean.GetIntPriceWithUnit();
						viewItem.m_fx = recommendPOIBean.m_fPtX;
						viewItem.m_fy = recommendPOIBean.m_fPtY;
						// The long item id is narrowed to int, so values above Integer.MAX_VALUE
						// wrap around.
						viewItem.m_nPoiId = (int) recommendPOIBean.m_lItemId;
						poiIdPosArray[i] = viewItem;
					}
					// The same flag also goes to ShowMultiPOIonMap as its third argument, next to
					// bNearbyKindSort.
					boolean nearbyCanNext = nNearbyType != -2 ? true : false;
					CTopWnd.ShowMultiPOIonMap(poiIdPosArray, bNearbyKindSort, nearbyCanNext);
					if (nearbyCanNext) {
						specialJumpIntentLogic(activity,
								PoiLogic.getInstance().recommendPOI2InfoBarList(mAllList, null, "", false),
								PoiLogic.getInstance().recommendPOI2InfoBar(mAllList.get(0), null, "", false),
								nNearbyType);
					}
					DialogShowLogic.dimissDialog();
				}
			});

		} else {
			Tools.showToast(R.string.sNoResult);
		}
	}

	/**
	 * Opens MapActivity with action "search_result" and mode 1, passing the first item and the
	 * limited list, each marked isShowRecommendedPoi, plus a title, a special-handling flag and
	 * the type.
	 */
	public static void specialJumpIntentLogic(Activity activity, List<InfoBarItem> recommendPOI2InfoBarList,
			InfoBarItem recommendPOI2InfoBar, int nNearbyType) {
		Intent resultIntent = new Intent(activity, MapActivity.class);
		resultIntent.setAction("search_result");
		resultIntent.putExtra("mode", 1);
		recommendPOI2InfoBar.isShowRecommendedPoi = true;
		// Limits the list starting at offset 0. The result is passed as Serializable, so the cast
		// fails at runtime if the returned list type is not serializable.
		List<InfoBarItem> limitBeanMost200 = SearchLogic.getInstance().limitBeanMost200(recommendPOI2InfoBarList, 0);
		for (int i = 0; i < limitBeanMost200.size(); i++) {
			limitBeanMost200.get(i).isShowRecommendedPoi = true;
		}
		resultIntent.putExtra("InfoBarItem", recommendPOI2InfoBar);
		resultIntent.putExtra("InfoBarList", (Serializable) limitBeanMost200);

		String strTitle = "";
		// Types 7, 3002, 3003 and 3005 use fixed strings, and 15252 reuses the 3002 string. Any
		// other type looks up a text id and leaves the title empty when the id is 0 or the lookup
		// throws.
		switch (nNearbyType) {
		case 7:
			strTitle = activity.getString(R.string.s3001);
			break;
		case 3002:
			strTitle = activity.getString(R.string.s3002);
			break;
		case 3003:
			strTitle = activity.getString(R.string.s3003);
			break;
		case 3005:
			strTitle = activity.getString(R.string.s3005);
			break;
		case 15252:
			strTitle = activity.getString(R.string.s3002);
			break;
		default:
			try {
				int index = Tools.getPoiTypeTextId(activity.getResources(), nNearbyType, activity.getPackageName());
				if (index != 0) {
					strTitle = activity.getString(index);
				}
			} catch (Exception e) {
				// no title for unknown types
			}
			break;
		}
		resultIntent.putExtra("poitypeName", strTitle);
		resultIntent.putExtra("isSpeaclDealPoi", true);
		resultIntent.putExtra("nRecommendType", nNearbyType);
		activity.startActivity(resultIntent);
	}

	/**
	 * Request generation counter. Each LoadRecommendedPoiOnMap call increments it, and callbacks
	 * compare their captured value to drop stale replies: if request A (flag 1) is followed by B
	 * (flag 2), A's reply finds 1 != 2 and is ignored.
	 */
	public static int loadOnMapFlag = 0;

	/**
	 * Reads brief recommended POIs of the given type on the handler and draws them right away with
	 * their own prices. It then asks the hotel service for current rates and redraws with the new
	 * prices if this is still the latest request.
	 */
	public void LoadRecommendedPoiOnMap(final int m_nRecommendedType) {
		loadOnMapFlag++;
		final int flag = loadOnMapFlag;
		SynoriaApplication.zorroHandler.post(new Runnable() {
			@Override
			public void run() {
				MPoint mPoint = CTopWnd.GetPosition();
				// The filter lookup below uses the city at the current map position, not the car
				// position.
				int cityIdByPosition = CTopWnd.GetCityIdByPosition(mPoint.x, mPoint.y);
				RecommendPOIBean[] recommendPOI2InfoBarList = CTopWnd
						.GetBriefRecommendPOIsByType(m_nRecommendedType);
				// Markers are capped at 100, the same limit as in showRecommendedPoiOnMap.
				int count = recommendPOI2InfoBarList.length;
				if (count > 100)
					count = 100;
				String hotelIdList = "";

				PoiIdPosBean[] poiIdPosArray = new PoiIdPosBean[count];
				for (int i = 0; i < count; i++) {
					PoiIdPosBean viewItem = new PoiIdPosBean();
					RecommendPOIBean recommendPOIBean = recommendPOI2InfoBarList[i];
					viewItem.m_sPrice = recommendPOIBean.GetIntPriceWithUnit();
					viewItem.m_fx = recommendPOIBean.m_fPtX;
					viewItem.m_fy = recommendPOIBean.m_fPtY;
					viewItem.m_nPoiId = (int) recommendPOIBean.m_lItemId;

					String bookingId = recommendPOIBean.GetExpediaBookingId();
					viewItem.bookingId = bookingId;
					poiIdPosArray[i] = viewItem;
					// Only non-empty booking ids go into the query, each followed by a comma, so
					// ids 12 and 34 give "12,34,".
					if (!TextUtils.isEmpty(bookingId))
						hotelIdList += bookingId + ",";
				}

				long checkInDate = 0;
				long checkOutDate = 0;
				// A saved filter for this city under key 2 supplies the dates and room group.
				// Without a record, the room group defaults to "2" and the dates fall back below.
				DBFilterBean record = FilterOperDb.getInstance().getRecord(cityIdByPosition, 2);
				String roomGroup = "2";
				if (record != null) {
					checkInDate = record.getCheckIn();
					checkOutDate = record.getCheckOut();
					roomGroup = record.getRoomGroup();
				}
				// no saved filter: default to tomorrow for one night
				if (checkInDate == 0) {
					Date date = new Date();
					Calendar calendar = new GregorianCalendar();
					calendar.setTime(date);
					calendar.add(calendar.DATE, 1);// 把日期往后增加一天.整数往后推,负数往前移动
					date = calendar.getTime();
					checkInDate = date.getTime();

					calendar.add(calendar.DATE, 1);// 把日期往后增加一天.整数往后推,负数往前移动
					date = calendar.getTime();
					checkOutDate = date.getTime();
				}
				// Whole nights, rounded to the nearest day. The default tomorrow to day-after range gives
				// 86,400,000 ms, which is 1 day.
				int days = DateUtils.nights(checkInDate, checkOutDate);
				// Dates are converted from milliseconds to seconds for DateUtils.showDate and
				// formatted as MM/dd/yyyy.
				HttpServicesImp.getInstance().searchExpediaHotelByIdList(Tools.getHotelLocale(),
						Tools.getHotelCurrencyCode(), hotelIdList, DateUtils.showDate(checkInDate / 1000, "MM/dd/yyyy"),
						DateUtils.showDate(checkOutDate / 1000, "MM/dd/yyyy"), 100, roomGroup,
						new HttpServicesImp.HttpRequestCallBack() {
							@Override
							public void onSuccess(String result, boolean finish) {
								try {
									if (flag == loadOnMapFlag) {
										// The raw reply goes through ParseJson.jsonToArray for the
										// HotelSummary, RateInfo, Surcharge and RoomRateDetails
										// keys, then every "@" is removed before JSON parsing.
										result = ParseJson.jsonToArray(
												ParseJson.jsonToArray(
														ParseJson.jsonToArray(
																ParseJson.jsonToArray(result,
																		"\\\"HotelSummary\\\""), "\\\"RateInfo\\\""),
														"\\\"Surcharge\\\""), "\\\"RoomRateDetails\\\"").replaceAll(
												"@", "");
										// The outer JSON holds a "response" string that is parsed
										// again. Only a HotelListResponse with no EanWsError is
										// mapped to HotelInfoBean with Gson. A missing "response"
										// key throws and is caught below.
										JSONObject replyJson = new JSONObject(result);
										String response = replyJson.getString("response");
										if (response != null) {
											JSONObject responseJson = new JSONObject(response);
											JSONObject hotelListResponse = responseJson.optJSONObject("HotelListResponse");
											if (hotelListResponse != null
													&& hotelListResponse.optJSONObject("EanWsError") == null) {
												HotelInfoBean hotelInfoBean = new Gson().fromJson(
														hotelListResponse.toString(), HotelInfoBean.class);
												if (hotelInfoBean != null) {
													HotelListBean hotelList = hotelInfoBean.getHotelList();
													if (hotelList == null) {
														hotelList = new HotelListBean();
													}
													List<HotelSummary> hotelSummarieslist = hotelList.getHotelSummary();
													if (hotelSummarieslist == null) {
														hotelSummarieslist = new ArrayList<HotelSummary>();
													}
													// Each hotel summary gets the number of nights and
													// is matched to the marker whose bookingId equals
													// its hotel id as a string, so hotel id 123 matches
													// "123".
													for (int i = 0; i < hotelSummarieslist.size(); i++) {
														long hotelId = hotelSummarieslist.get(i).getHotelId();
														hotelSummarieslist.get(i).setDays(days);
														for (int j = 0; j < poiIdPosArray.length; j++) {
															PoiIdPosBean item = poiIdPosArray[j];
															if (item.bookingId.equals(hotelId + "")) {
																float displayPrice = hotelSummarieslist.get(i)
																		.getDisplayPrice();
																// A positive display price is shown in the currency
																// chosen in settings; a price of 0 or less leaves
																// the marker with an empty price.
																item.m_sPrice = displayPrice > 0 ? UnitConvert
																		.getShowPriceWithUnit(displayPrice,
																				SettingUtil.getInstance().getCurrency(),
																				false, true) : "";
																break;
															}
														}
													}
													// The generation is checked again before the redraw
													// is posted, so the redraw runs on the handler in
													// order with other map calls.
													if (flag == loadOnMapFlag) {
														SynoriaApplication.zorroHandler.post(new Runnable() {
															@Override
															public void run() {
																CTopWnd.ShowMultiPOIonMap(poiIdPosArray, true, false);
															}
														});
													}
												}
											}
										}
									}

								} catch (Exception e) {
									// Any parse or lookup failure is only printed, and the markers
									// keep the prices from the first draw.
									e.printStackTrace();
								}
							}

							@Override
							public void onFailure(HttpException error, String msg) {
								// A failed request is only logged, so the first draw stays on the
								// map.
								Debuglog.i("dfa", msg);
							}
						});
				// This first draw happens as soon as the request is sent, and the dialog closes
				// without waiting for the network reply.
				CTopWnd.ShowMultiPOIonMap(poiIdPosArray, true, false);
				DialogShowLogic.dimissDialog();
			}
		});

	}

	/**
	 * Looks up a drawable named "taxi_" plus the id in the app's package, so mapId 12 looks up
	 * "taxi_12". getIdentifier returns 0 when no such drawable exists.
	 */
	public static int getTaxiIconByMapId(int mapId) {
		String name = "taxi_" + mapId;
		return SynoriaApplication.getInstance().getResources()
				.getIdentifier(name, "drawable", SynoriaApplication.getInstance().getPackageName());
	}
}
