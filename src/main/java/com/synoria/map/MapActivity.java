/*
 * Drives the main map screen. It switches between search-result cards, route planning and
 * guidance, helicopter sightseeing and the real-time location banner, according to each intent and
 * to user actions. Many engine calls on CTopWnd are posted to SynoriaApplication.zorroHandler, and
 * views touched from there are only updated in runnables posted to uiHandler. The flags
 * isRouteMode, isNavigating, isHelicopter and isCompassMode hold the mode state; infoList and
 * currPos hold the cards, and routeTarget and transToolType the route. goBack undoes these modes
 * innermost first. The GPS and transport broadcasts and the RouteLogic and RecalculateRouteLogic
 * listeners are registered in onCreate and removed in onDestroy.
 */
package com.synoria.map;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.synoria.CTopWnd;
import com.synoria.bean.GuidanceInfoBean;
import com.synoria.bean.MPoint;
import com.synoria.bean.SubwayCityItemBean;
import com.synoria.chat.logic.ChatLogic;
import com.synoria.chat.logic.MultiChatLogic;
import com.synoria.jnibean.PoiIdPosBean;
import com.synoria.map.adapters.DetailViewCallBack;
import com.synoria.map.adapters.GestureCallBack;
import com.synoria.map.bean.HeliVisitBean;
import com.synoria.map.bean.InfoBarItem;
import com.synoria.map.bean.RouteBean;
import com.synoria.map.logics.DataChangeListener;
import com.synoria.map.logics.MapLogic;
import com.synoria.map.logics.RecalculateRouteLogic;
import com.synoria.map.logics.RouteLogic;
import com.synoria.receivers.GPSBroadcastReceiver;
import com.synoria.taxi.adapters.DetailPagerAdapter;
import com.synoria.taxi.logic.PositionLogic;
import com.synoria.trip.R;
import com.synoria.utils.Constant;
import com.synoria.utils.MapHeliUtils;
import com.synoria.utils.SettingUtil;
import com.synoria.utils.SynoriaApplication;
import com.synoria.utils.Tools;
import com.synoria.utils.UnitConvert;
import com.synoria.views.DetailInfoItemView;
import com.synoria.views.PublicRouteBookListView;
import com.synoria.views.SvgView;
import com.synoria.views.SwitchOptionView;
import com.synoria.views.UpAndDownRelativeLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * The main map screen. It shows the engine's map view and, depending on how it was started:
 * <ul>
 * <li>action "search_result": the given POIs as flags, with a pager of POI cards (InfoBarItem,
 * InfoBarList, mode, poiHighLight, isShowFullPoi, poitypeName, isSpeaclDealPoi, nRecommendType);</li>
 * <li>action "my_trip": a trip the engine was told to show (showRoute), with its route bar;</li>
 * <li>fromMenuView 1 or isHelicopter: helicopter sightseeing, steered by tilting the phone;</li>
 * <li>realtimeloc: the banner of the running real-time location share;</li>
 * <li>otherwise the own position.</li>
 * </ul>
 */
public class MapActivity extends BaseMapActivity implements View.OnClickListener, DetailViewCallBack,
		DetailInfoItemView.DetailItemClickListener {
	/**
	 * Intent actions that dealIntent checks. Any other action falls through to the plain map,
	 * unless a helicopter or realtimeloc extra applies.
	 */
	public static final String ACTION_SEARCH_RESULT = "search_result";
	public static final String ACTION_MY_TRIP = "my_trip";
	/** Metres per second the helicopter flies. */
	private static final float HELI_SPEED = 60f;

	private FrameLayout mapContainer;
	private TextView titleTv;
	private ImageView compassImg;
	private View recenterImg;
	private View realTimeLocView;
	private TextView realTimeLocText;
	private SvgView svgView;
	private View heliView;
	private TextView heliInfoTv;
	private View routeView;
	private SwitchOptionView switchOptionView;
	private PublicRouteBookListView routeBookView;
	private TextView routeInfoTv;
	private TextView routeStartBtn;
	private UpAndDownRelativeLayout poiPanel;
	private ViewPager poiPager;
	private DetailPagerAdapter pagerAdapter;

	/**
	 * The cards in the pager. The list is replaced as a whole when a new result or a map tap comes
	 * in.
	 */
	private List<InfoBarItem> infoList = new ArrayList<InfoBarItem>();
	/**
	 * Index of the card shown, kept in step with the pager's selected page.
	 */
	private int currPos;
	/**
	 * Values above 0 are handed to SetPoiShowType for the focused POI; 0 sets no highlight.
	 */
	private int poiHighLight;
	/**
	 * When non-zero, this category is reloaded after each map scroll outside route mode.
	 */
	private int nRecommendType;
	/**
	 * Whether the card panel opens unfolded.
	 */
	private boolean isShowFullPoi;
	private boolean isRouteMode;
	/**
	 * True while guidance runs; only then do GPS broadcasts fetch guidance info.
	 */
	private boolean isNavigating;
	private boolean isHelicopter;
	/**
	 * Toggled by the compass button when the map is unrotated; a drag of the map clears it.
	 */
	private boolean isCompassMode;
	/** Route type shown in the option view: 0 car, 1 walk, 2 bicycle, 4 bus, 6 subway. */
	private int transToolType = 0;
	/** Where the planned route goes; null for a route the engine was given otherwise. */
	private InfoBarItem routeTarget;

	private GPSBroadcastReceiver gpsReceiver;
	private SensorManager sensorManager;
	private MapHeliUtils heliUtils;
	/**
	 * Time in milliseconds passed with HELI_SPEED to getFlightPosition. It is refreshed after each
	 * helicopter step and whenever the autopilot is toggled.
	 */
	private double heliStartTime;
	private final Handler uiHandler = new Handler(Looper.getMainLooper());

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_map);
		// Views are looked up before dealIntent below, which writes to them.
		initView();
		// Position broadcasts drive guidance, and the transport-type broadcast recalculates an
		// open route; both are unregistered in onDestroy.
		gpsReceiver = new GPSBroadcastReceiver(gpsListener);
		registerReceiver(gpsReceiver, new IntentFilter("com.synoria.action.service.position"));
		registerReceiver(transportReceiver, new IntentFilter("com.action.public.transport.type.cahnge"));
		RouteLogic.getInstance().addListener(routePointListener);
		RecalculateRouteLogic.getInstance().addListener(optionListener);
		dealIntent(getIntent());
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// setIntent makes later getIntent calls see the new extras.
		setIntent(intent);
		dealIntent(intent);
	}

	private void initView() {
		mapContainer = (FrameLayout) findViewById(R.id.map_container);
		titleTv = (TextView) findViewById(R.id.top_bar_title);
		compassImg = (ImageView) findViewById(R.id.map_compass);
		recenterImg = findViewById(R.id.recenter_img);
		realTimeLocView = findViewById(R.id.map_realtime_loc_view);
		realTimeLocText = (TextView) findViewById(R.id.map_realtime_loc_text);
		svgView = (SvgView) findViewById(R.id.map_svg_view);
		heliView = findViewById(R.id.map_heli_view);
		heliInfoTv = (TextView) findViewById(R.id.map_heli_info);
		routeView = findViewById(R.id.map_route_view);
		switchOptionView = (SwitchOptionView) findViewById(R.id.map_switch_option);
		routeBookView = (PublicRouteBookListView) findViewById(R.id.map_route_book);
		routeInfoTv = (TextView) findViewById(R.id.map_route_info);
		routeStartBtn = (TextView) findViewById(R.id.map_route_start);
		poiPanel = (UpAndDownRelativeLayout) findViewById(R.id.map_poi_panel);
		poiPager = (ViewPager) findViewById(R.id.map_poi_pager);

		((TextView) findViewById(R.id.map_heli_landmark)).setText(com.common.utils.R.string.sViewMore);
		((TextView) findViewById(R.id.map_heli_pilot)).setText(com.common.utils.R.string.sHelicopterSightseeing);
		((TextView) findViewById(R.id.map_route_option)).setText(com.common.utils.R.string.sOption);
		routeStartBtn.setText(com.common.utils.R.string.sTryNavigation);
		findViewById(R.id.btnBack).setOnClickListener(this);
		findViewById(R.id.map_search_btn).setOnClickListener(this);
		findViewById(R.id.map_realtime_loc_stop).setOnClickListener(this);
		findViewById(R.id.map_heli_landmark).setOnClickListener(this);
		findViewById(R.id.map_heli_pilot).setOnClickListener(this);
		findViewById(R.id.map_route_option).setOnClickListener(this);
		findViewById(R.id.map_route_target).setOnClickListener(this);
		routeStartBtn.setOnClickListener(this);
		compassImg.setOnClickListener(this);
		recenterImg.setOnClickListener(this);
		// Stays hidden until a card is focused or the map is dragged.
		recenterImg.setVisibility(View.GONE);

		switchOptionView.setClickCallBack(new com.synoria.map.adapters.ClickCallBack() {
			@Override
			public void onCallBack(int type) {
				// Leaving subway (6) for another mode first takes the engine back out of subway
				// display.
				if (transToolType == 6 && type != 6)
					MapLogic.subway2normal(false);
				transToolType = type;
				switchOptionView.init(type);
				routeBookView.setVisibility(View.GONE);
				// Subway routes are chosen from the station list instead of being calculated; the
				// other modes recalculate at once.
				if (type == 6)
					openSubwayList();
				else
					calculateRoute();
			}
		}, true);

		poiPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				currPos = position;
				// Only indices inside infoList focus a card.
				if (position < infoList.size())
					focusItem(infoList.get(position));
			}
		});
	}

	/**
	 * Reacts to the extras of the intent this screen was started or brought back with.
	 */
	private void dealIntent(Intent intent) {
		if (intent == null)
			return;
		String action = intent.getAction();
		if (intent.getBooleanExtra("isAddGpsPrompt", false))
			promptGps();
		if (intent.getBooleanExtra("realtimeloc", false))
			showRealTimeLocation();
		// Helicopter extras take precedence over the action, so a search or trip action is then
		// ignored.
		if (intent.getIntExtra("fromMenuView", 0) == 1 || intent.getBooleanExtra("isHelicopter", false)) {
			enterHelicopterMode();
			showHeliLandmark(intent);
		} else if (ACTION_SEARCH_RESULT.equals(action)) {
			exitHelicopterMode();
			showSearchResult(intent);
		} else if (ACTION_MY_TRIP.equals(action)) {
			exitHelicopterMode();
			titleTv.setText(com.common.utils.R.string.sMyTrip);
			hidePoiPanel();
			if (intent.getBooleanExtra("showRoute", false))
				enterRouteMode();
			MapLogic.refreshMap();
		} else if (!intent.getBooleanExtra("realtimeloc", false)) {
			exitHelicopterMode();
			titleTv.setText(com.common.utils.R.string.sMap);
			hidePoiPanel();
			MapLogic.backToDefaultStyle();
		}
	}

	/**
	 * Shows the result list as flags on the map and its cards in the pager, the given item first.
	 */
	@SuppressWarnings("unchecked")
	private void showSearchResult(Intent intent) {
		// Any route or guidance is ended before new results are shown.
		exitRouteMode();
		InfoBarItem item = (InfoBarItem) intent.getSerializableExtra("InfoBarItem");
		List<InfoBarItem> list = (List<InfoBarItem>) intent.getSerializableExtra("InfoBarList");
		infoList = new ArrayList<InfoBarItem>();
		if (list != null)
			infoList.addAll(list);
		// A single item without a list still gives one card.
		if (infoList.isEmpty() && item != null)
			infoList.add(item);
		// With neither a list nor an item, the method stops before the title, markers and panel
		// are touched.
		if (infoList.isEmpty())
			return;
		poiHighLight = intent.getIntExtra("poiHighLight", 0);
		nRecommendType = intent.getIntExtra("nRecommendType", 0);
		isShowFullPoi = intent.getBooleanExtra("isShowFullPoi", false);
		// The item is located with equals; if it is not in the list, index -1 becomes 0 and the
		// first card is shown.
		int index = item == null ? -1 : infoList.indexOf(item);
		currPos = index < 0 ? 0 : index;

		String title = intent.getStringExtra("poitypeName");
		// Without a category name, the title is the focused card's text.
		if (TextUtils.isEmpty(title))
			title = infoList.get(currPos).m_strResultText;
		titleTv.setText(title == null ? "" : title);

		// The recommended-POI path has drawn its price markers already.
		if (!intent.getBooleanExtra("isSpeaclDealPoi", false) && infoList.size() > 1) {
			// Markers are drawn only for two or more results; a single result relies on the flag
			// that focusItem sets. A copy goes to the engine thread, so later replacement of
			// infoList does not reach it.
			final List<InfoBarItem> markers = new ArrayList<InfoBarItem>(infoList);
			SynoriaApplication.zorroHandler.post(new Runnable() {
				@Override
				public void run() {
					// At most the first 100 results become markers; for example, 250 results give
					// 100.
					int count = Math.min(markers.size(), 100);
					PoiIdPosBean[] array = new PoiIdPosBean[count];
					for (int i = 0; i < count; i++) {
						InfoBarItem bar = markers.get(i);
						PoiIdPosBean bean = new PoiIdPosBean();
						bean.m_fx = (float) bar.m_fx;
						bean.m_fy = (float) bar.m_fy;
						bean.m_nPoiId = bar.m_nPoiId;
						// These markers carry no price text, and a missing booking id becomes an
						// empty string.
						bean.m_sPrice = "";
						bean.bookingId = bar.m_sBookingId == null ? "" : bar.m_sBookingId;
						array[i] = bean;
					}
					CTopWnd.ShowMultiPOIonMap(array, false, false);
				}
			});
		}
		showPoiPanel();
		focusItem(infoList.get(currPos));
	}

	private void showPoiPanel() {
		// The old adapter's views are recycled before a new adapter replaces it.
		if (pagerAdapter != null)
			pagerAdapter.recycleView();
		poiPanel.setShow(isShowFullPoi);
		// A fresh adapter is built on each call from infoList, currPos and the current transport
		// mode.
		pagerAdapter = new DetailPagerAdapter(this, infoList, this, this, poiPanel, currPos, infoList.size() > 1,
				transToolType, poiPager);
		poiPager.setAdapter(pagerAdapter);
		// Jumps to the focused card without animation.
		poiPager.setCurrentItem(currPos, false);
		poiPanel.setVisibility(View.VISIBLE);
	}

	private void hidePoiPanel() {
		poiPanel.setVisibility(View.GONE);
		if (pagerAdapter != null) {
			pagerAdapter.recycleView();
			pagerAdapter = null;
			poiPager.setAdapter(null);
		}
	}

	/**
	 * Centres the map on the item, marks it with the flag and, when asked, highlights it.
	 */
	private void focusItem(final InfoBarItem item) {
		// The engine part runs on its own handler, while the flag and the recenter button are set
		// here on the UI thread right away.
		SynoriaApplication.zorroHandler.post(new Runnable() {
			@Override
			public void run() {
				MapLogic.poi2MapSet(item, false);
				CTopWnd.SetPosition((float) item.m_fx, (float) item.m_fy);
				// The highlight is set only when a style was asked for and the item has a POI id
				// other than 0.
				if (poiHighLight > 0 && item.m_nPoiId != 0) {
					CTopWnd.SetSearchedPoiId(item.m_nPoiId);
					CTopWnd.SetPoiShowType(poiHighLight);
				}
			}
		});
		MapLogic.setFlagPosition(true, 8, (float) item.m_fx, (float) item.m_fy);
		recenterImg.setVisibility(View.VISIBLE);
	}

	// ---------------------------------------------------------------- route and guidance

	private void enterRouteMode() {
		// Shows the route bar for the route the engine already holds; the route is not calculated
		// again here.
		isRouteMode = true;
		routeView.setVisibility(View.VISIBLE);
		// Brings the option view in line with the current transport mode.
		switchOptionView.init(transToolType);
		SynoriaApplication.zorroHandler.post(new Runnable() {
			@Override
			public void run() {
				CTopWnd.ShowNavigationPath();
				CTopWnd.SetLevelCenterForRouteplan();
			}
		});
		showRouteInfo();
		MapLogic.refreshMap();
	}

	private void exitRouteMode() {
		// Guidance cannot outlive route mode, so it is stopped first.
		if (isNavigating)
			stopGuidance();
		isRouteMode = false;
		// With no target, later option changes only refresh the info line and start no new
		// calculation.
		routeTarget = null;
		// Subway display is left if it was on.
		if (SynoriaApplication.isSubway)
			MapLogic.subway2normal(false);
		routeView.setVisibility(View.GONE);
		svgView.setVisibility(View.GONE);
	}

	/**
	 * Plans a route from the own position to the item, if the engine can do it there.
	 */
	private void planRouteTo(final InfoBarItem item) {
		SynoriaApplication.zorroHandler.post(new Runnable() {
			@Override
			public void run() {
				// The support check runs on the engine thread, and its answer is acted on back on
				// the UI thread.
				final boolean supported = CTopWnd.IsPathCalcSupported((float) item.m_fx, (float) item.m_fy);
				uiHandler.post(new Runnable() {
					@Override
					public void run() {
						if (!supported) {
							Tools.showToast(com.common.utils.R.string.sPathCalNotSupprt);
							return;
						}
						// The target must be set before calculateRoute, which reads it;
						// enterRouteMode then shows the bar.
						hidePoiPanel();
						titleTv.setText(item.m_strResultText == null ? "" : item.m_strResultText);
						routeTarget = item;
						((TextView) findViewById(R.id.map_route_target)).setText(item.m_strResultText == null ? "" : item.m_strResultText);
						calculateRoute();
						enterRouteMode();
					}
				});
			}
		});
	}

	/** Asks the engine for the route from the own position to routeTarget with the current mode. */
	private void calculateRoute() {
		// Target and mode are read now on the UI thread, so the engine call uses this moment's
		// values even if they change before it runs.
		final InfoBarItem target = routeTarget;
		if (target == null) {
			showRouteInfo();
			return;
		}
		final int transport = transToolType;
		SynoriaApplication.zorroHandler.post(new Runnable() {
			@Override
			public void run() {
				CTopWnd.CalculatePath((float) target.m_fx, (float) target.m_fy, target.m_nPoiId, transport);
				CTopWnd.ShowNavigationPath();
			}
		});
		// showRouteInfo posts to the same handler after the calculation above, so its reading
		// follows the new path.
		showRouteInfo();
		MapLogic.refreshMap();
	}

	/** Shows length and time of the route the engine holds. */
	private void showRouteInfo() {
		SynoriaApplication.zorroHandler.post(new Runnable() {
			@Override
			public void run() {
				final int distance = CTopWnd.GetPathDistance();
				final int time = CTopWnd.GetPathTime();
				uiHandler.post(new Runnable() {
					@Override
					public void run() {
						// A distance of 0 or less means there is no route, and the info line is
						// cleared.
						if (distance <= 0) {
							routeInfoTv.setText("");
						} else {
							routeInfoTv.setText(UnitConvert.ChangeUnit(distance) + "  " + UnitConvert.CalRemainTime(time));
						}
					}
				});
			}
		});
	}

	private void startGuidance() {
		isNavigating = true;
		routeStartBtn.setText(com.common.utils.R.string.sCancel);
		// isThreeD is true only for car routes (type 0).
		MapLogic.initNaviStyle(isThreeD(), isPortrait());
		SynoriaApplication.zorroHandler.post(new Runnable() {
			@Override
			public void run() {
				CTopWnd.ShowNavigationPath();
			}
		});
		MapLogic.refreshMap();
	}

	private void stopGuidance() {
		isNavigating = false;
		routeStartBtn.setText(com.common.utils.R.string.sTryNavigation);
		svgView.setVisibility(View.GONE);
		MapLogic.exitNaviStyle(false);
		MapLogic.refreshMap();
	}

	private boolean isThreeD() {
		return transToolType == 0;
	}

	private boolean isPortrait() {
		// Any orientation except landscape, including an undefined one, counts as portrait.
		return getResources().getConfiguration().orientation != Configuration.ORIENTATION_LANDSCAPE;
	}

	/** Each new position moves the guidance on: junction view, remaining distance and time. */
	private GPSBroadcastReceiver.GpsListener gpsListener = new GPSBroadcastReceiver.GpsListener() {
		@Override
		public void onGpsReceive(Context context, Intent intent) {
			// Broadcasts are ignored unless guidance runs, and also while the engine handler does
			// not exist yet.
			if (!isNavigating || SynoriaApplication.zorroHandler == null)
				return;
			SynoriaApplication.zorroHandler.post(new Runnable() {
				@Override
				public void run() {
					final GuidanceInfoBean info = CTopWnd.GetGuidanceInfo();
					uiHandler.post(new Runnable() {
						@Override
						public void run() {
							showGuidance(info);
						}
					});
				}
			});
		}
	};

	private void showGuidance(GuidanceInfoBean info) {
		// isNavigating is checked again because guidance may have stopped while the info was being
		// fetched.
		if (info == null || !isNavigating)
			return;
		// A non-empty junction SVG shows the junction view; otherwise the view is hidden.
		if (!TextUtils.isEmpty(info.sJVSVG)) {
			svgView.showSvg(info);
			svgView.setVisibility(View.VISIBLE);
		} else {
			svgView.setVisibility(View.GONE);
		}
		// -1 marks an unknown value. Without a distance the line keeps its last text; without a
		// time only the distance is shown.
		if (info.nRemainDis != -1) {
			String text = UnitConvert.ChangeUnit(info.nRemainDis);
			if (info.nRemainTime != -1)
				text += "  " + UnitConvert.CalRemainTime(info.nRemainTime);
			routeInfoTv.setText(text);
		}
	}

	/** A route point picked in the search screen becomes the destination. */
	private final DataChangeListener routePointListener = new DataChangeListener() {
		@Override
		public void onChange(Object obj) {
			// An Integer is a subway station and a RouteBean a searched place; any other object is
			// ignored.
			if (obj instanceof Integer) {
				// A subway station: the destination of the subway route.
				MapLogic.selectSubway(1, (Integer) obj);
				showRouteInfo();
				MapLogic.refreshMap();
				return;
			}
			if (!(obj instanceof RouteBean))
				return;
			RouteBean bean = (RouteBean) obj;
			final InfoBarItem item = new InfoBarItem();
			item.m_fx = bean.getX();
			item.m_fy = bean.getY();
			item.m_nPoiId = bean.getPoiId();
			item.m_strResultText = bean.getName();
			item.m_strSimpleName = bean.getName();
			// currState goes back to 0, the value the plain search button also sets.
			SynoriaApplication.currState = 0;
			// planRouteTo then runs on the main thread, whatever thread called onChange.
			uiHandler.post(new Runnable() {
				@Override
				public void run() {
					planRouteTo(item);
				}
			});
		}
	};

	/** The stations of the subway of the map's city: the one picked comes back through RouteLogic. */
	private void openSubwayList() {
		// Subway mode is flagged before the list opens; exitRouteMode and the option switch take
		// the engine back out of it.
		SynoriaApplication.isSubway = true;
		SubwayCityItemBean city = new SubwayCityItemBean();
		city.nCityId = CTopWnd.GetMapCenterPackageId();
		city.strCityName = CTopWnd.GetSearchCenterAndCity().cityname;
		Intent intent = new Intent(this, SubwayListActivity.class);
		intent.putExtra("currSubwayCityBean", city);
		startActivity(intent);
	}

	/** Changed route options: the route is calculated again. */
	private final DataChangeListener optionListener = new DataChangeListener() {
		@Override
		public void onChange(Object obj) {
			// Only a shown route is recalculated; otherwise option changes wait until the next
			// route is planned.
			if (isRouteMode)
				calculateRoute();
		}
	};

	/** Another set of public transport modes: the route is shown again. */
	private BroadcastReceiver transportReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (isRouteMode)
				calculateRoute();
		}
	};

	// ---------------------------------------------------------------- helicopter sightseeing

	/**
	 * Flies over the map: tilting the phone sideways turns, forward and back zooms, and with the
	 * autopilot on the view moves ahead.
	 */
	public void enterHelicopterMode() {
		// A second call while flying does nothing, so the sensor listener is registered only once.
		if (isHelicopter)
			return;
		isHelicopter = true;
		// Route, guidance and cards are closed first.
		exitRouteMode();
		hidePoiPanel();
		titleTv.setText(com.common.utils.R.string.sHelicopterSightseeing);
		heliView.setVisibility(View.VISIBLE);
		heliUtils = new MapHeliUtils(this);
		// Start time for the first autopilot step.
		heliStartTime = System.currentTimeMillis();
		SynoriaApplication.zorroHandler.post(new Runnable() {
			@Override
			public void run() {
				CTopWnd.SetMode(1);
				CTopWnd.SetPosStyle(2);
				CTopWnd.Apply();
			}
		});
		sensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
		if (sensorManager != null) {
			// The gravity sensor is preferred and the raw accelerometer is the fallback; with
			// neither, the view does not react to tilting.
			Sensor gravity = sensorManager.getDefaultSensor(Sensor.TYPE_GRAVITY);
			if (gravity == null)
				gravity = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
			if (gravity != null)
				sensorManager.registerListener(heliSensorListener, gravity, SensorManager.SENSOR_DELAY_UI);
		}
		MapLogic.refreshMap();
	}

	/** A landmark chosen in the landmark list ("heliVisitList" at "heliVisitPos") names the view. */
	@SuppressWarnings("unchecked")
	private void showHeliLandmark(Intent intent) {
		List<HeliVisitBean> list = (List<HeliVisitBean>) intent.getSerializableExtra("heliVisitList");
		int pos = intent.getIntExtra("heliVisitPos", -1);
		// The title changes only for a valid index whose landmark has a name; otherwise it keeps
		// the helicopter title.
		if (list != null && pos >= 0 && pos < list.size() && !TextUtils.isEmpty(list.get(pos).getLandMarkName()))
			titleTv.setText(list.get(pos).getLandMarkName());
	}

	private void exitHelicopterMode() {
		if (!isHelicopter)
			return;
		isHelicopter = false;
		// MapHeliUtils.isAutoPilot is static, so it is reset here rather than left on for the next
		// flight.
		MapHeliUtils.isAutoPilot = false;
		heliView.setVisibility(View.GONE);
		if (sensorManager != null)
			sensorManager.unregisterListener(heliSensorListener);
		MapLogic.backToDefaultStyle();
	}

	private SensorEventListener heliSensorListener = new SensorEventListener() {
		@Override
		public void onSensorChanged(SensorEvent event) {
			if (!isHelicopter || heliUtils == null)
				return;
			// The system may reuse the event's value array, so a copy is handed to the engine
			// thread.
			final float[] gravity = event.values.clone();
			// Orientation is read before posting and carried into the runnable.
			final boolean portrait = isPortrait();
			SynoriaApplication.zorroHandler.post(new Runnable() {
				@Override
				public void run() {
					float angle = portrait ? heliUtils.rotationInPortraitMode(gravity)
							: heliUtils.rotationInHorizontalMode(gravity);
					CTopWnd.SetAngle(angle);
					float level = portrait ? heliUtils.zoomLevelInPortraitMode(gravity)
							: heliUtils.zoomLevelInHorizontalMode(gravity);
					// A level of 0 leaves the zoom unchanged.
					if (level != 0.0f)
						CTopWnd.SetLevel(level);
					if (MapHeliUtils.isAutoPilot) {
						MPoint point = heliUtils.getFlightPosition(CTopWnd.GetPosition(), heliStartTime, HELI_SPEED);
						CTopWnd.SetPosition((float) point.x, (float) point.y);
					}
					// Refreshed after every step, whether or not the autopilot moved the view.
					heliStartTime = System.currentTimeMillis();
					CTopWnd.Apply();
					if (SynoriaApplication.m_topWnd != null)
						SynoriaApplication.m_topWnd.JavaUpdate(0);
					// Height and compass angle are computed on the engine thread and only shown on
					// the UI thread.
					final int height = heliUtils.mapViewHeightValue(CTopWnd.GetLevel());
					final float degree = Tools.compassDegree(CTopWnd.GetAngle());
					uiHandler.post(new Runnable() {
						@Override
						public void run() {
							heliInfoTv.setText(height + " m");
							Tools.setIconRotate((int) degree, compassImg);
						}
					});
				}
			});
		}

		@Override
		public void onAccuracyChanged(Sensor sensor, int accuracy) {
		}
	};

	// ---------------------------------------------------------------- real-time location

	private void showRealTimeLocation() {
		// A realTimeLocId of 0 means no share is running, and the banner is hidden.
		if (SynoriaApplication.realTimeLocId == 0) {
			realTimeLocView.setVisibility(View.GONE);
			return;
		}
		realTimeLocView.setVisibility(View.VISIBLE);
		String name = SynoriaApplication.realTimeNickName == null ? "" : SynoriaApplication.realTimeNickName;
		// The count shown is the number of ids in SynoriaApplication.userIds.
		realTimeLocText.setText(getString(com.common.utils.R.string.sShareLocation) + " " + name + " ("
				+ SynoriaApplication.userIds.size() + ")");
		titleTv.setText(com.common.utils.R.string.sShareLocation);
		MapLogic.backToDefaultStyle();
	}

	/** Ends the running share: the others are told first, then the own state is cleared. */
	private void stopRealTimeLocation() {
		if (SynoriaApplication.realTimeLocId != 0) {
			// The type "singlechat" ends the share through ChatLogic; any other type ends it in
			// the room through MultiChatLogic.
			if ("singlechat".equals(SynoriaApplication.realTimeLocType)) {
				ChatLogic.getInstance().sendRealTimeLocation("real_time_location_end", SynoriaApplication.realTimeLocId,
						SynoriaApplication.realTimeNickName, null);
			} else {
				MultiChatLogic.getInstance().sendRealTimeLocation(SynoriaApplication.roomJid,
						SynoriaApplication.realTimeLocId, "real_time_location_end", SynoriaApplication.roomName, null);
			}
			if (SynoriaApplication.timer != null) {
				SynoriaApplication.timer.cancel();
				SynoriaApplication.timer = null;
			}
			// The own id leaves userIds, and then the share id is cleared, so showRealTimeLocation
			// hides the banner from now on.
			SynoriaApplication.userIds.remove(Long.valueOf(SettingUtil.getInstance().getUserId()));
			SynoriaApplication.realTimeLocId = 0;
			// PositionLogic is told only when the navigation system was set up.
			if (Constant.bInitNavSystem)
				PositionLogic.exitChatShareLocation();
		}
		realTimeLocView.setVisibility(View.GONE);
	}

	private void promptGps() {
		LocationManager lm = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
		// The prompt appears only when the GPS provider is off; OK opens the system location
		// settings.
		if (lm != null && !lm.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
			new android.app.AlertDialog.Builder(this).setMessage(com.common.utils.R.string.sSetLocationTip)
					.setPositiveButton(com.common.utils.R.string.sOK, new android.content.DialogInterface.OnClickListener() {
						@Override
						public void onClick(android.content.DialogInterface dialog, int which) {
							startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
						}
					}).setNegativeButton(com.common.utils.R.string.sCancel, null).show();
		}
	}

	// ---------------------------------------------------------------- clicks

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.btnBack) {
			goBack();
		} else if (id == R.id.map_search_btn) {
			SynoriaApplication.currState = 0;
			startActivity(new Intent(this, SearchActivity.class));
		} else if (id == R.id.map_compass) {
			// A rotated map is turned back to north first; only an unrotated map toggles compass
			// mode.
			int degree = (int) Tools.radia2Degree(CTopWnd.GetAngle());
			if (degree != 0) {
				MapLogic.setMapRoate2Zero(degree, compassImg);
				isCompassMode = false;
			} else {
				isCompassMode = !isCompassMode;
				// Mode 0 is sent when compass mode turns on, and 1 when it turns off.
				final int mode = isCompassMode ? 0 : 1;
				SynoriaApplication.zorroHandler.post(new Runnable() {
					@Override
					public void run() {
						CTopWnd.SetCompassMode(mode);
						CTopWnd.Apply();
					}
				});
			}
		} else if (id == R.id.recenter_img) {
			MapLogic.setMapRoate2Zero((int) Tools.radia2Degree(CTopWnd.GetAngle()), compassImg);
			MapLogic.backToDefaultStyle();
			recenterImg.setVisibility(View.GONE);
		} else if (id == R.id.map_realtime_loc_stop) {
			stopRealTimeLocation();
		} else if (id == R.id.map_heli_landmark) {
			MPoint point = CTopWnd.GetPosition();
			Intent intent = new Intent(this, MoreLandmarkActivity.class);
			intent.putExtra("cityID", CTopWnd.GetCityIdByPosition((float) point.x, (float) point.y));
			startActivity(intent);
		} else if (id == R.id.map_heli_pilot) {
			MapHeliUtils.isAutoPilot = !MapHeliUtils.isAutoPilot;
			// heliStartTime restarts whenever the autopilot is toggled.
			heliStartTime = System.currentTimeMillis();
		} else if (id == R.id.map_route_option) {
			// Bus (4) opens the transport selection, subway (6) the station list, and every other
			// mode the path options for that mode.
			if (transToolType == 4) {
				startActivity(new Intent(this, TransportSelectActivity.class));
			} else if (transToolType == 6) {
				openSubwayList();
			} else {
				Intent intent = new Intent(this, PathCalcOptionActivity.class);
				intent.putExtra("transport", transToolType);
				startActivity(intent);
			}
		} else if (id == R.id.map_route_target) {
			// The place picked there comes back through RouteLogic.
			SynoriaApplication.currState = 1;
			startActivity(new Intent(this, SearchActivity.class));
		} else if (id == R.id.map_route_start) {
			if (isNavigating)
				stopGuidance();
			else
				startGuidance();
		}
	}

	/** Clicks inside a POI card: the navigation button plans the route to it. */
	@Override
	public void onClick(int viewId, InfoBarItem item) {
		if (item == null)
			return;
		if (viewId == R.id.layout_navigation)
			planRouteTo(item);
	}

	/** A tap on a card's top strip unfolds the card, or folds it again. */
	@Override
	public void onDetailItemClick(InfoBarItem item) {
		poiPanel.setShow(!poiPanel.isShow());
	}

	/** Backs out of the innermost mode first; the screen closes when none is left. */
	private void goBack() {
		if (isNavigating) {
			stopGuidance();
		} else if (poiPanel.getVisibility() == View.VISIBLE && poiPanel.isShow()) {
			poiPanel.setShow(false);
		} else if (isHelicopter) {
			exitHelicopterMode();
			// Leaving helicopter mode also closes the screen.
			finish();
		} else if (isRouteMode) {
			exitRouteMode();
			// Back from a route returns to the cards if there are any; otherwise the screen
			// closes.
			if (!infoList.isEmpty())
				showPoiPanel();
			else
				finish();
		} else {
			// Closing from the plain map also clears the highlight and the flags left on the
			// engine map.
			MapLogic.cancelHighLight();
			MapLogic.removeAllFlags();
			finish();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			goBack();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	// ---------------------------------------------------------------- map view

	private GestureCallBack mapGesture = new GestureCallBack() {
		@Override
		public void callBack(int action, int mode, MotionEvent event) {
			// A drag shows the recenter button and ends compass following.
			if (action == MotionEvent.ACTION_MOVE && mode == MODE_MOVE) {
				recenterImg.setVisibility(View.VISIBLE);
				if (isCompassMode) {
					isCompassMode = false;
				}
			}
		}

		@Override
		public void upCallBack(int mode) {
			onRotating();
		}

		@Override
		public void onScrollEnd() {
			// The category shown on the map follows the part of the map in view.
			if (nRecommendType != 0 && !isRouteMode)
				MapLogic.getInstance().LoadRecommendedPoiOnMap(nRecommendType);
		}

		@Override
		public void doubleClick() {
			MapLogic.refreshMap();
		}

		@Override
		public void callResult(Object obj, boolean isLongPressed) {
			// A tapped POI replaces the cards with a single folded card.
			if (obj instanceof InfoBarItem) {
				InfoBarItem item = (InfoBarItem) obj;
				infoList = new ArrayList<InfoBarItem>();
				infoList.add(item);
				currPos = 0;
				isShowFullPoi = false;
				showPoiPanel();
				focusItem(item);
			}
		}

		@Override
		public void clickSubway() {
		}

		@Override
		public void onRotating() {
			Tools.setIconRotate((int) Tools.compassDegree(CTopWnd.GetAngle()), compassImg);
		}
	};

	@Override
	public FrameLayout getMapContainer() {
		return mapContainer;
	}

	@Override
	public GestureCallBack getMapGestureCallback() {
		return mapGesture;
	}

	@Override
	public boolean isScale() {
		// Returns false while flying, when the tilt sets the zoom level.
		return !isHelicopter;
	}

	@Override
	protected void onPause() {
		super.onPause();
		// The tilt listener is dropped while paused and registered again on resume if still
		// flying.
		if (sensorManager != null && isHelicopter)
			sensorManager.unregisterListener(heliSensorListener);
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (sensorManager != null && isHelicopter) {
			Sensor gravity = sensorManager.getDefaultSensor(Sensor.TYPE_GRAVITY);
			if (gravity == null)
				gravity = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
			if (gravity != null)
				sensorManager.registerListener(heliSensorListener, gravity, SensorManager.SENSOR_DELAY_UI);
		}
	}

	@Override
	protected void onDestroy() {
		// Everything registered in onCreate is released here, along with the tilt listener and the
		// static autopilot flag.
		unregisterReceiver(gpsReceiver);
		unregisterReceiver(transportReceiver);
		RouteLogic.getInstance().removeListener(routePointListener);
		RecalculateRouteLogic.getInstance().removeListener(optionListener);
		if (sensorManager != null)
			sensorManager.unregisterListener(heliSensorListener);
		MapHeliUtils.isAutoPilot = false;
		if (pagerAdapter != null)
			pagerAdapter.recycleView();
		super.onDestroy();
	}
}
