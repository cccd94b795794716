package com.synoria.map;

import com.synoria.CTopWnd;
import com.synoria.bean.GuidanceInfoBean;
import com.synoria.bean.SubwayStationItemBean;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/**
 * What the map engine answers in the map tests in place of its map data (a routable area, the map
 * package under the centre, its subway stations, the guidance of a running route), and what the
 * engine was told: the routes asked for, and its view state read back.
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
    protected static SubwayStationItemBean[] SearchSubwayStation(String keyword) {
        List<SubwayStationItemBean> found = new ArrayList<SubwayStationItemBean>();
        for (SubwayStationItemBean s : stations)
            if (s.strName.toLowerCase().contains(keyword.toLowerCase()))
                found.add(s);
        return found.toArray(new SubwayStationItemBean[found.size()]);
    }

    @Implementation
    protected static void ProcessSubwayClickForRoutePlan(int routeIndex, int clickPosition) {
        routes.add("subway " + routeIndex + " " + clickPosition);
    }
}
