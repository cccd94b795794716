package com.synoria.map;

import android.view.View;
import android.view.ViewGroup;

import com.synoria.CTopWnd;
import com.synoria.StartApp;
import com.synoria.bean.GuidanceInfoBean;
import com.synoria.bean.SubwayStationItemBean;
import com.synoria.map.bean.InfoBarItem;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/**
 * What the map engine answers in the map tests in place of its map data (a routable area, the map
 * package under the centre, its subway stations, the guidance of a running route), and what the
 * engine was told: the routes asked for, and its view state read back. Also what the map tests share.
 */
@Implements(CTopWnd.class)
public class Engine {
    public static boolean routable;
    public static int centrePackage;
    public static List<SubwayStationItemBean> stations = new ArrayList<SubwayStationItemBean>();
    public static GuidanceInfoBean guidance;
    /** "transport poiId" of each route calculated, "subway point station" of each station picked. */
    public static List<String> routes = new ArrayList<String>();

    /** Called before each test: the class keeps its values from test to test otherwise. */
    public static void reset() {
        routable = false;
        centrePackage = 0;
        stations = new ArrayList<SubwayStationItemBean>();
        guidance = null;
        routes = new ArrayList<String>();
    }

    public static SubwayStationItemBean station(int id, String name) {
        SubwayStationItemBean bean = new SubwayStationItemBean();
        bean.m_nId = id;
        bean.strName = name;
        bean.m_arrHighLightPos = new int[0];
        bean.vLineName = new String[]{"1"};
        bean.vLineColor = new int[]{0xFFFFCC00};
        return bean;
    }

    public static InfoBarItem place(String name, int poiId, int type, double x, double y) {
        InfoBarItem item = new InfoBarItem();
        item.m_strResultText = item.m_strSimpleName = name;
        item.m_nPoiId = poiId;
        item.m_OrigPoitype = type;
        item.m_fx = x;
        item.m_fy = y;
        return item;
    }

    /** Lets the engine thread run what the screens posted, then the main looper what it answered. */
    public static void idle() throws Exception {
        for (int i = 0; i < 3; i++) {
            Thread.sleep(150);
            StartApp.idle();
        }
    }

    /** The first view of this type in the tree. */
    public static <T extends View> T first(View root, Class<T> type) {
        if (type.isInstance(root))
            return type.cast(root);
        if (root instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                T found = first(((ViewGroup) root).getChildAt(i), type);
                if (found != null)
                    return found;
            }
        return null;
    }

    /** A field of the engine's view state (mMode, mCompassMode, mCenterRatioY, mPathOptions ...). */
    public static Object state(String name) throws Exception {
        Field field = CTopWnd.class.getDeclaredField(name);
        field.setAccessible(true);
        return field.get(null);
    }

    @Implementation
    protected static boolean IsPathCalcSupported(float x, float y) {
        return routable;
    }

    @Implementation
    protected static void CalculatePath(float x, float y, int poiId, int transport) {
        routes.add(transport + " " + poiId);
    }

    @Implementation
    protected static int GetPathDistance() {
        return routes.isEmpty() ? 0 : 2400;
    }

    @Implementation
    protected static int GetPathTime() {
        return routes.isEmpty() ? 0 : 600;
    }

    @Implementation
    protected static GuidanceInfoBean GetGuidanceInfo() {
        return guidance;
    }

    @Implementation
    protected static int GetMapCenterPackageId() {
        return centrePackage;
    }

    @Implementation
    protected static SubwayStationItemBean[] GetSubwayStations() {
        return stations.toArray(new SubwayStationItemBean[stations.size()]);
    }

    @Implementation
    protected static void ProcessSubwayClickForRoutePlan(int routeIndex, int clickPosition) {
        routes.add("subway " + routeIndex + " " + clickPosition);
    }
}
