/*
 * Shows and edits the route-planning options for one travel mode, picked by the integer
 * "transport" extra of the launching intent. For modes 0 and 3 the screen is a seven-row list, for
 * mode 2 a two-row list, and for mode 1 a pair of check boxes instead of the list. Each row's text
 * comes from a stored option index held by SettingUtil. Picking a value in a SingleDialog saves
 * the index, rebuilds the list and posts a matching CTopWnd call to
 * SynoriaApplication.zorroHandler. onCreate snapshots every option into the *_init fields. When
 * the screen is left by the back button, the system back key or the transparent area,
 * isChangedOption compares that snapshot with the stored values, and
 * RecalculateRouteLogic.notifyChange() runs if any differ.
 */
package com.synoria.map;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.synoria.CTopWnd;
import com.synoria.map.adapters.ClickCallBack;
import com.synoria.map.logics.RecalculateRouteLogic;
import com.synoria.trip.R;
import com.synoria.utils.Constant;
import com.synoria.utils.SynoriaApplication;
import com.synoria.utils.SettingUtil;
import com.synoria.views.SingleDialog;

import java.util.ArrayList;
import java.util.HashMap;

public class PathCalcOptionActivity extends BaseActivity {

    /**
     * Shows the option rows for modes 0, 2 and 3, fed by lstImageItem through the SimpleAdapter
     * built in initGridview; for mode 1 it is set to GONE in iniSetting.
     */
    private ListView gridview;
    private TextView tv_1;
    /**
     * Each pair below works the same way: the plain field holds the index last read in iniSetting,
     * and the _init field holds the value read once in getInitSeting during onCreate, which
     * isChangedOption compares against.
     */
    private int timeOrRoute,timeOrRoute_init;//最短时间或者距离
    private int highway,highway_init;//高速状态
    private int toll,toll_init;//收费状态
    private int straight,straight_init;//转向状态
    private int ship,ship_init;//轮渡状态
    private int pavement,pavement_init;//路面状态
    private int carroute,carroute_init;//自行车方向
    private int walk,walk_init;//步行选项
    private int straightbicycle,straightbicycle_init;//自行车转向状态
    private LinearLayout walk_rel;
    private CheckBox cb_1,cb_2;
    private ImageView img_1;
    /**
     * Row data for the list; each map carries an "ItemText" label and an "ItemChose" value text,
     * bound by initGridview to R.id.ItemText and R.id.ItemChose. iniSetting replaces it with a new
     * list on every call.
     */
    ArrayList<HashMap<String, Object>> lstImageItem;

    /**
     * Intent extra read in findView, -1 when absent. Modes 0 and 3 share the seven-row list; mode
     * 0 uses the unsuffixed keys and every other value uses the _MOTO keys. Mode 2 uses the
     * bicycle keys and mode 1 uses the pedestrian key.
     */
    int transport;
    /**
     * 0 when SettingUtil.getTaxiPathTvbState() is true and 1 otherwise, so it can index the
     * two-entry yes/no label array.
     */
    private int taxiPath;
    private boolean isChanged = false;//路径参数是否发生过改变

    /**
     * The order matters. findView sets transport and gridview, which iniSetting needs.
     * initGridview binds the lstImageItem that iniSetting built. getInitSeting runs last and is
     * never repeated, so the *_init snapshot keeps the values as they were when the screen opened.
     */
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.page_car_option);

        findView();
        iniSetting();
        initGridview();
        getInitSeting();
    }

    private void findView()
    {
        // Read first because every later step branches on transport.
        transport = getIntentData();
        gridview = (ListView) findViewById(R.id.gridview_1);
        tv_1 = (TextView)findViewById(R.id.ItemChose);
        walk_rel = (LinearLayout)findViewById(R.id.walk_rel);
        cb_1 = (CheckBox)findViewById(R.id.check_box_1);
        cb_2 = (CheckBox)findViewById(R.id.check_box_2);

        View transparentView = findViewById(R.id.transparentView);
        // A tap on this view does what the back button does in onClickBack: it signals a
        // recalculation only if some option changed, then closes the screen with the slide-to-top
        // animation.
        transparentView.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View arg0)
            {
                if(isChangedOption())
                {
                    RecalculateRouteLogic.getInstance().notifyChange();
                }
                finish();
                overridePendingTransition(com.common.utils.R.anim.slide_in_from_top, com.common.utils.R.anim.slide_out_to_top);
            }
        });
    }
    /**
     * Snapshots all nine stored route options, whatever the mode, so isChangedOption can later
     * find any change made while this screen is open. Each read passes the same second argument
     * used for that key elsewhere in this class.
     */
    private void getInitSeting()
    {
        // Only transport 0 uses the unsuffixed keys; 3, 2, 1 and -1 all read the _MOTO keys.
        // isChangedOption picks keys by the same rule, so its comparison always uses the same keys
        // as this snapshot.
        String szKey = transport == 0?"PATHOPT_EXPRESS":"PATHOPT_EXPRESS_MOTO";
        timeOrRoute_init = SettingUtil.getInstance().getRoutePlanOption(szKey, 1);

        szKey = transport == 0?"PATHOPT_HIGHWAY":"PATHOPT_HIGHWAY_MOTO";
        highway_init = SettingUtil.getInstance(). getRoutePlanOption(szKey, 0);

        szKey = transport == 0?"PATHOPT_TOLL":"PATHOPT_TOLL_MOTO";
        toll_init = SettingUtil.getInstance().getRoutePlanOption(szKey, 0);

        szKey = transport == 0?"PATHOPT_TURN":"PATHOPT_TURN_MOTO";
        straight_init = SettingUtil.getInstance().getRoutePlanOption(szKey, 1);

        szKey = transport == 0?"PATHOPT_FERRY":"PATHOPT_FERRY_MOTO";
        ship_init = SettingUtil.getInstance().getRoutePlanOption(szKey, 0);

        szKey = transport == 0?"PATHOPT_PAVE":"PATHOPT_PAVE_MOTO";
        pavement_init = SettingUtil.getInstance().getRoutePlanOption(szKey, 1);

        // The bicycle and pedestrian keys have no mode-dependent variant and are read for every
        // mode.
        szKey = "PATHOPT_TURN_BICYCLE";
        straightbicycle_init = SettingUtil.getInstance().getRoutePlanOption(szKey, 1);

        szKey = "PATHOPT_BICYCLE_DIRECTION";
        carroute_init = SettingUtil.getInstance().getRoutePlanOption(szKey, 0);

        szKey = "PATHOPT_PEDESTRIAN";
        walk_init = SettingUtil.getInstance().getRoutePlanOption(szKey, 0);
    }

    /**
     * Rebuilds lstImageItem from scratch and reloads the current option fields from SettingUtil.
     * It also sets the title and, for mode 1, swaps the list for the walk_rel panel. The dialog
     * callbacks call it again after each save, followed by initGridview, to refresh the rows. Any
     * transport value outside 0 to 3 matches no branch, which leaves the list empty and the title
     * unset.
     */
    private void iniSetting()
    {
        lstImageItem = new ArrayList<HashMap<String, Object>>();
        // Modes 0 and 3 differ only in the title and in the key suffix chosen below.
        if(transport == 0||transport == 3)
        {
            if(transport == 0)
                SetTitleText(com.common.utils.R.string.sCarPathOption);
            else
                SetTitleText(com.common.utils.R.string.sMotoPathOption);

            // Each stored index selects its label from these arrays. For example, a stored highway
            // index of 2 shows sNoInterstate. A stored value outside an array's range, such as 3
            // for highway or 2 for toll, throws ArrayIndexOutOfBoundsException here.
            int[] TimeOrRouteArray = new int[]{com.common.utils.R.string.sShortestPath, com.common.utils.R.string.sShortestTime};
            int[] HighwayArray = new int[]{com.common.utils.R.string.sWithInterstate, com.common.utils.R.string.sMaxInterstate, com.common.utils.R.string.sNoInterstate};
            int[] TollArray = new int[]{com.common.utils.R.string.sWithTollgate, com.common.utils.R.string.sNoTollgate};
            int[] StraightArray = new int[]{com.common.utils.R.string.sLessManeuver, com.common.utils.R.string.sNormalManeuver};
            int[] ShipArray = new int[]{com.common.utils.R.string.sWithFerry, com.common.utils.R.string.sNoFerry};
            int[] PavementArray = new int[]{com.common.utils.R.string.sNoUnpaved, com.common.utils.R.string.sWithUnpaved};
            int[] TaxiPathArray = new int[]{com.common.utils.R.string.sYes, com.common.utils.R.string.sNo};
            String szText = null;
            String szKey = null;
            // The rows must be added in this order, because ItemClickListener identifies each row
            // only by its position (0 = time/route … 6 = taxi path).
            HashMap<String, Object> map = new HashMap<String, Object>();
            szText = getResources().getString(com.common.utils.R.string.sMenuShortTime);
            szKey = transport == 0?"PATHOPT_EXPRESS":"PATHOPT_EXPRESS_MOTO";
            timeOrRoute = SettingUtil.getInstance().getRoutePlanOption(szKey, 1);
            String szChangeText = getResources().getString(TimeOrRouteArray[timeOrRoute]);
            map.put("ItemText", szText);
            map.put("ItemChose", szChangeText);
            lstImageItem.add(map);

            HashMap<String, Object> map1 = new HashMap<String, Object>();
            szText = getResources().getString(com.common.utils.R.string.sHWOption);
            szKey = transport == 0?"PATHOPT_HIGHWAY":"PATHOPT_HIGHWAY_MOTO";
            highway = SettingUtil.getInstance().getRoutePlanOption(szKey, 0);
            szChangeText = getResources().getString(HighwayArray[highway]);
            map1.put("ItemText", szText);
            map1.put("ItemChose", szChangeText);
            lstImageItem.add(map1);

            HashMap<String, Object> map2 = new HashMap<String, Object>();
            szText = getResources().getString(com.common.utils.R.string.sTollOption);
            szKey = transport == 0?"PATHOPT_TOLL":"PATHOPT_TOLL_MOTO";
            toll = SettingUtil.getInstance().getRoutePlanOption(szKey, 0);
            szChangeText = getResources().getString(TollArray[toll]);
            map2.put("ItemText", szText);
            map2.put("ItemChose", szChangeText);
            lstImageItem.add(map2);

            HashMap<String, Object> map3 = new HashMap<String, Object>();
            szText = getResources().getString(com.common.utils.R.string.sManeuver);
            szKey = transport == 0?"PATHOPT_TURN":"PATHOPT_TURN_MOTO";
            straight = SettingUtil.getInstance().getRoutePlanOption(szKey, 1);
            szChangeText = getResources().getString(StraightArray[straight]);
            map3.put("ItemText", szText);
            map3.put("ItemChose", szChangeText);
            lstImageItem.add(map3);

            HashMap<String, Object> map4 = new HashMap<String, Object>();
            szText = getResources().getString(com.common.utils.R.string.sFerryOption);
            szKey = transport == 0?"PATHOPT_FERRY":"PATHOPT_FERRY_MOTO";
            ship = SettingUtil.getInstance().getRoutePlanOption(szKey, 0);
            szChangeText = getResources().getString(ShipArray[ship]);
            map4.put("ItemText", szText);
            map4.put("ItemChose", szChangeText);
            lstImageItem.add(map4);

            HashMap<String, Object> map5 = new HashMap<String, Object>();
            szText = getResources().getString(com.common.utils.R.string.sPavementOption);
            szKey = transport == 0?"PATHOPT_PAVE":"PATHOPT_PAVE_MOTO";
            pavement = SettingUtil.getInstance().getRoutePlanOption(szKey, 1);
            szChangeText = getResources().getString(PavementArray[pavement]);
            map5.put("ItemText", szText);
            map5.put("ItemChose", szChangeText);
            lstImageItem.add(map5);

            HashMap<String, Object> map6 = new HashMap<String, Object>();
            szText = getResources().getString(com.common.utils.R.string.sTaxiPathOption);
            // The taxi row is stored as a boolean instead of an index; true maps to position 0
            // (sYes).
            taxiPath = SettingUtil.getInstance().getTaxiPathTvbState()?0:1;
            szChangeText = getResources().getString(TaxiPathArray[taxiPath]);
            map6.put("ItemText", szText);
            map6.put("ItemChose", szChangeText);
            lstImageItem.add(map6);
        }
        else if(transport == 2)
        {
            SetTitleText(com.common.utils.R.string.sBikeOption);

            // Row 0 is turns and row 1 is direction. The click handler's mode-2 branch expects
            // exactly this order.
            HashMap<String, Object> map = new HashMap<String, Object>();
            String szText = getResources().getString(com.common.utils.R.string.sManeuver);
            int[] StraightBicycleArray = new int[]{com.common.utils.R.string.sLessManeuver, com.common.utils.R.string.sNormalManeuver};
            String szKey = "PATHOPT_TURN_BICYCLE";
            this.straightbicycle = SettingUtil.getInstance().getRoutePlanOption(szKey, 1);
            String szChangeText = getResources().getString(StraightBicycleArray[straightbicycle]);
            map.put("ItemText", szText);
            map.put("ItemChose", szChangeText);
            lstImageItem.add(map);

            HashMap<String, Object> map1 = new HashMap<String, Object>();
            szText = getResources().getString(com.common.utils.R.string.sBikeDirection);
            int[]CarRouteArray = new int[]{com.common.utils.R.string.sCarDirection, com.common.utils.R.string.sIgnoreCarDirection};
            szKey = "PATHOPT_BICYCLE_DIRECTION";
            this.carroute = SettingUtil.getInstance().getRoutePlanOption(szKey, 0);
            szChangeText = getResources().getString(CarRouteArray[carroute]);
            map1.put("ItemText", szText);
            map1.put("ItemChose", szChangeText);
            lstImageItem.add(map1);
        }
        else if(transport == 1)
        {
            SetTitleText(com.common.utils.R.string.sPedstrianOption);
            // Relies on findView having already assigned gridview and walk_rel.
            gridview.setVisibility(View.GONE);
            walk_rel.setVisibility(View.VISIBLE);

            String szKey = "PATHOPT_PEDESTRIAN";
            this.walk = SettingUtil.getInstance().getRoutePlanOption(szKey, 0);
            // 0 checks the first box; any other stored value checks the second.
            if(walk==0){
                cb_1.setChecked(true);
                cb_2.setChecked(false);
            }else{
                cb_1.setChecked(false);
                cb_2.setChecked(true);
            }

        }
    }
    /**
     * Returns true unless all nine stored options still equal their *_init snapshot. The nested
     * ifs stop at the first difference, leaving bIsChanged true. For example, if the toll index
     * went from 0 to 1, the check at the toll step fails and the method returns true without
     * reading the remaining keys. The taxi-path state is not among the values compared.
     */
    private boolean isChangedOption()
    {
        boolean bIsChanged = true ;

        String szKey = transport == 0?"PATHOPT_EXPRESS":"PATHOPT_EXPRESS_MOTO";
        if(timeOrRoute_init == SettingUtil.getInstance().getRoutePlanOption(szKey, 1))
        {
            szKey = transport == 0?"PATHOPT_HIGHWAY":"PATHOPT_HIGHWAY_MOTO";
            if(highway_init == SettingUtil.getInstance().getRoutePlanOption(szKey, 0))
            {
                szKey = transport == 0?"PATHOPT_TOLL":"PATHOPT_TOLL_MOTO";
                if(toll_init == SettingUtil.getInstance().getRoutePlanOption(szKey, 0))
                {
                    szKey = transport == 0?"PATHOPT_TURN":"PATHOPT_TURN_MOTO";
                    if(straight_init == SettingUtil.getInstance().getRoutePlanOption(szKey, 1))
                    {
                        szKey = transport == 0?"PATHOPT_FERRY":"PATHOPT_FERRY_MOTO";
                        if(ship_init == SettingUtil.getInstance().getRoutePlanOption(szKey, 0))
                        {
                            szKey = transport == 0?"PATHOPT_PAVE":"PATHOPT_PAVE_MOTO";
                            // The bicycle and pedestrian options are compared in every mode, so a
                            // change to any of them counts as a change.
                            if(pavement_init == SettingUtil.getInstance().getRoutePlanOption(szKey, 1)&&
                                    straightbicycle_init == SettingUtil.getInstance().getRoutePlanOption("PATHOPT_TURN_BICYCLE", 1)&&
                                    carroute_init == SettingUtil.getInstance().getRoutePlanOption("PATHOPT_BICYCLE_DIRECTION", 0)&&
                                    walk_init == SettingUtil.getInstance().getRoutePlanOption("PATHOPT_PEDESTRIAN", 0))
                                bIsChanged = false ;
                        }
                    }
                }
            }
        }

        return bIsChanged ;
    }
    /**
     * Falls back to -1 when the intent has no "transport" extra.
     */
    private int getIntentData()
    {
        Intent intent = getIntent();
        return intent.getIntExtra("transport", -1);
    }

    /**
     * Builds a new adapter on each call, because iniSetting replaces lstImageItem and the previous
     * adapter was built on the old list. The item listener is set again with each rebuild.
     */
    private void initGridview()
    {
        SimpleAdapter saImageItems = new SimpleAdapter(this, lstImageItem,
                R.layout.car_option_item,
                new String[]{"ItemText", "ItemChose"},
                new int[]{R.id.ItemText, R.id.ItemChose});
        gridview.setAdapter(saImageItems);
        gridview.setOnItemClickListener(new ItemClickListener());
    }

    @Override
    public void onClickBack(View v) {
        // Handles the back button and the two walking choices, dispatching on the clicked view's
        // id.
        switch (v.getId()) {
            case com.common.utils.R.id.btnBack:
                // The change check must run before finish() so that the notification goes out
                // while the screen is closing.
                if(isChangedOption()) RecalculateRouteLogic.getInstance().notifyChange();
                finish();
                overridePendingTransition(com.common.utils.R.anim.slide_in_from_top, com.common.utils.R.anim.slide_out_to_top);

                break;
            case R.id.walk_rel_1:
                cb_1.setChecked(true);
                cb_2.setChecked(false);
                // Saves the new index before posting the CTopWnd call. Index 0 is sent to CTopWnd
                // as 1, and index 1 (the next case) as 0.
                SettingUtil.getInstance().saveRoutePlanOption("PATHOPT_PEDESTRIAN", 0);
                // The CTopWnd call is queued on zorroHandler, so it runs later on that handler's
                // thread, not inside this click.
                SynoriaApplication.zorroHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        CTopWnd.SetPathOption(2, 219, 1);
                    }
                });
                break;
            case R.id.walk_rel_2:
                cb_1.setChecked(false);
                cb_2.setChecked(true);
                SettingUtil.getInstance().saveRoutePlanOption("PATHOPT_PEDESTRIAN", 1);
                SynoriaApplication.zorroHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        CTopWnd.SetPathOption(2, 219, 0);
                    }
                });
                break;
        }
    }

    /**
     * super.onBackPressed() runs first; the stored options are compared afterwards, and a
     * recalculation is signalled if any differ.
     */
    @Override
    public void onBackPressed()
    {
        super.onBackPressed();
        isChangedOption();
        if(isChangedOption()) RecalculateRouteLogic.getInstance().notifyChange();
        // Sets the same slide-to-top transition used by the other exit paths.
        overridePendingTransition(com.common.utils.R.anim.slide_in_from_top, com.common.utils.R.anim.slide_out_to_top);
    }

    /**
     * Opens a SingleDialog for the tapped row, passing a title, the currently stored index and the
     * row's label array. The dialog callback receives the chosen position as pos. Every branch
     * then follows the same sequence: save, rebuild the rows, post the CTopWnd update, dismiss the
     * dialog.
     */
    class ItemClickListener implements AdapterView.OnItemClickListener
    {
        public void onItemClick(AdapterView<?> arg0,//The AdapterView where the click happened
                                View arg1,//The view within the AdapterView that was clicked
                                int arg2,//The position of the view in the adapter
                                long arg3//The row id of the item that was clicked
        ) {
            // A new dialog is created for each tap; its callbacks close it with dismiss().
            final SingleDialog themeDialog = new SingleDialog(PathCalcOptionActivity.this);
            if(transport == 0||transport == 3)
            {
                // arg2 is the row position, which matches the order the rows were added in
                // iniSetting.
                if(arg2==0)
                {
                    int[] TimeOrRouteArray = new int[]{com.common.utils.R.string.sShortestPath, com.common.utils.R.string.sShortestTime};
                    String szKey = transport == 0?"PATHOPT_EXPRESS":"PATHOPT_EXPRESS_MOTO";
                    // Read fresh from SettingUtil, not from the field, so the dialog preselects
                    // the value that is actually stored.
                    int timeOrRoute = SettingUtil.getInstance().getRoutePlanOption(szKey, 1);
                    // Copied into a final local so the anonymous callback can capture it.
                    final String name = szKey;
                    themeDialog.show(com.common.utils.R.string.sMenuShortTime, timeOrRoute, TimeOrRouteArray, new ClickCallBack() {
                         @Override
                         public void onCallBack(final int pos) {
                             // The index is saved before iniSetting re-reads it, so the rebuilt
                             // row shows the new choice.
                             SettingUtil.getInstance().saveRoutePlanOption(name, pos);
                             iniSetting();
                             initGridview();
                             SynoriaApplication.zorroHandler.post(new Runnable() {
                                 @Override
                                 public void run() {
                                     // The first argument is 1 for transport 0 and 4 otherwise.
                                     // pos indexes Constant.PATHOPT_EXPRESSARR to get the value
                                     // passed in place of the raw dialog index.
                                     CTopWnd.SetPathOption(transport == 0 ? 1 : 4, 203, Constant.PATHOPT_EXPRESSARR[pos]);
                                 }
                             });
                             themeDialog.dismiss();
                         }
                     });
                }
                else if(arg2==1)
                {
                    // This option has three choices, so pos can reach 2 when it indexes
                    // Constant.PATHOPT_HIGHWAYARR.
                    int[] HighwayArray = new int[]{com.common.utils.R.string.sWithInterstate, com.common.utils.R.string.sMaxInterstate, com.common.utils.R.string.sNoInterstate};
                    String szKey = transport == 0?"PATHOPT_HIGHWAY":"PATHOPT_HIGHWAY_MOTO";
                    int highway = SettingUtil.getInstance().getRoutePlanOption(szKey, 0);
                    final String name = szKey;
                    themeDialog.show(com.common.utils.R.string.sHWOption, highway, HighwayArray, new ClickCallBack() {
                        @Override
                        public void onCallBack(final int pos) {
                            SettingUtil.getInstance().saveRoutePlanOption(name, pos);
                            iniSetting();
                            initGridview();
                            SynoriaApplication.zorroHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    // Same pattern as row 0, with option 204 and the highway value
                                    // array.
                                    CTopWnd.SetPathOption(transport == 0 ? 1 : 4, 204, Constant.PATHOPT_HIGHWAYARR[pos]);
                                }
                            });
                            themeDialog.dismiss();
                        }
                    });
                }
                else if(arg2==2)
                {
                    // The toll row has two choices; the stored index is read with the same second
                    // argument 0 used in iniSetting.
                    int[] TollArray = new int[]{com.common.utils.R.string.sWithTollgate, com.common.utils.R.string.sNoTollgate};
                    String szKey = transport == 0?"PATHOPT_TOLL":"PATHOPT_TOLL_MOTO";
                    int toll = SettingUtil.getInstance().getRoutePlanOption(szKey, 0);
                    final String name = szKey;
                    themeDialog.show(com.common.utils.R.string.sTollOption, toll, TollArray, new ClickCallBack() {
                        @Override
                        public void onCallBack(final int pos) {
                            SettingUtil.getInstance().saveRoutePlanOption(name, pos);
                            iniSetting();
                            initGridview();
                            SynoriaApplication.zorroHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    CTopWnd.SetPathOption(transport == 0 ? 1 : 4, 205, Constant.PATHOPT_TOLLARR[pos]);
                                }
                            });
                            themeDialog.dismiss();
                        }
                    });
                }
                else if(arg2==3)
                {
                    // The turn row is stored under PATHOPT_TURN or PATHOPT_TURN_MOTO; the bicycle
                    // turn row further down uses the same labels under its own key.
                    int[] StraightArray = new int[]{com.common.utils.R.string.sLessManeuver, com.common.utils.R.string.sNormalManeuver};
                    String szKey = transport == 0?"PATHOPT_TURN":"PATHOPT_TURN_MOTO";
                    int straight = SettingUtil.getInstance().getRoutePlanOption(szKey, 1);
                    final String name = szKey;
                    themeDialog.show(com.common.utils.R.string.sManeuver, straight, StraightArray, new ClickCallBack() {
                        @Override
                        public void onCallBack(final int pos) {
                            SettingUtil.getInstance().saveRoutePlanOption(name, pos);
                            iniSetting();
                            initGridview();
                            SynoriaApplication.zorroHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    // Option 215 is also used by the bicycle turn row, but there
                                    // with 3 as the first argument.
                                    CTopWnd.SetPathOption(transport == 0 ? 1 : 4, 215, Constant.PATHOPT_TURNARR[pos]);
                                }
                            });
                            themeDialog.dismiss();
                        }
                    });
                }
                else if(arg2==4)
                {
                    // The ferry row shows the index stored under the mode's ferry key as the
                    // preselected choice.
                    int[] ShipArray = new int[]{com.common.utils.R.string.sWithFerry, com.common.utils.R.string.sNoFerry};
                    String szKey = transport == 0?"PATHOPT_FERRY":"PATHOPT_FERRY_MOTO";
                    int ship = SettingUtil.getInstance().getRoutePlanOption(szKey, 0);
                    final String name = szKey;
                    themeDialog.show(com.common.utils.R.string.sFerryOption, ship, ShipArray ,new ClickCallBack() {
                        @Override
                        public void onCallBack(final int pos) {
                            SettingUtil.getInstance().saveRoutePlanOption(name, pos);
                            iniSetting();
                            initGridview();
                            SynoriaApplication.zorroHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    CTopWnd.SetPathOption(transport == 0 ? 1 : 4,207,Constant.PATHOPT_FERRYARR[pos]);
                                }
                            });
                            themeDialog.dismiss();
                        }
                    });
                }
                else if(arg2==5)
                {
                    // The pavement row is read with second argument 1, matching iniSetting and
                    // getInitSeting.
                    int[] PavementArray = new int[]{com.common.utils.R.string.sNoUnpaved, com.common.utils.R.string.sWithUnpaved};
                    String szKey = transport == 0?"PATHOPT_PAVE":"PATHOPT_PAVE_MOTO";
                    int pavement = SettingUtil.getInstance().getRoutePlanOption(szKey, 1);
                    final String name = szKey;
                    themeDialog.show(com.common.utils.R.string.sPavementOption,pavement, PavementArray, new ClickCallBack() {
                        @Override
                        public void onCallBack(final int pos) {
                            SettingUtil.getInstance().saveRoutePlanOption(name, pos);
                            iniSetting();
                            initGridview();
                            SynoriaApplication.zorroHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    CTopWnd.SetPathOption(transport == 0 ? 1 : 4,209,Constant.PATHOPT_PAVEARR[pos]);
                                }
                            });
                            themeDialog.dismiss();
                        }
                    });
                }
                else if(arg2==6)
                {
                    int[] TaxiPathArray = new int[]{com.common.utils.R.string.sYes, com.common.utils.R.string.sNo};
                    // Converted from the stored boolean into the 0/1 index the dialog expects.
                    int taxiPath = SettingUtil.getInstance().getTaxiPathTvbState()?0:1;
                    themeDialog.show(com.common.utils.R.string.sTaxiPathOption, taxiPath, TaxiPathArray, new ClickCallBack() {
                        @Override
                        public void onCallBack(final int pos) {
                            // Stored as a boolean: position 0 (sYes) saves true and position 1
                            // saves false.
                            SettingUtil.getInstance().saveTaxiPathTvbState(pos==0);
                            iniSetting();
                            initGridview();
                            // The taxi option goes through setPrefValue, not SetPathOption:
                            // position 0 posts the value 1 and position 1 posts the value 0.
                            if (pos == 0) {
                                SynoriaApplication.zorroHandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        CTopWnd.setPrefValue(8, 1, false);
                                    }
                                });
                            } else {
                                SynoriaApplication.zorroHandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        CTopWnd.setPrefValue(8, 0, false);
                                    }
                                });
                            }
                            themeDialog.dismiss();
                        }
                    });
                }
            }
            else if(transport == 2)
            {
                if(arg2==0)
                {
                    // The bicycle rows post with a fixed first argument of 3 instead of choosing
                    // by transport.
                    String szKey = "PATHOPT_TURN_BICYCLE";
                    int[] StraightArray = new int[]{com.common.utils.R.string.sLessManeuver, com.common.utils.R.string.sNormalManeuver};
                    int straight = SettingUtil.getInstance().getRoutePlanOption(szKey, 1);
                    final String key = szKey;
                    themeDialog.show(com.common.utils.R.string.sManeuver, straight, StraightArray, new ClickCallBack() {
                        @Override
                        public void onCallBack(final int pos) {
                            SettingUtil.getInstance().saveRoutePlanOption(key, pos);
                            iniSetting();
                            initGridview();
                            SynoriaApplication.zorroHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    // The turn value array is shared with the car and motorcycle
                                    // turn row.
                                    CTopWnd.SetPathOption(3, 215, Constant.PATHOPT_TURNARR[pos]);
                                }
                            });
                            themeDialog.dismiss();
                        }
                    });
                }
                else if(arg2==1)
                {
                    // pos 0 is sCarDirection and 1 is sIgnoreCarDirection; pos indexes
                    // Constant.PATHOPT_DIRECTIONARR for the posted value.
                    int[] CarRouteArray = new int[]{com.common.utils.R.string.sCarDirection, com.common.utils.R.string.sIgnoreCarDirection};
                    String szKey = "PATHOPT_BICYCLE_DIRECTION";
                    int carRoute = SettingUtil.getInstance().getRoutePlanOption(szKey, 0);
                    final String key = szKey;
                    themeDialog.show(com.common.utils.R.string.sBikeDirection, carRoute, CarRouteArray, new ClickCallBack() {
                        @Override
                        public void onCallBack(final int pos) {
                            SettingUtil.getInstance().saveRoutePlanOption(key, pos);
                            iniSetting();
                            initGridview();
                            SynoriaApplication.zorroHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    CTopWnd.SetPathOption(3, 216,  Constant.PATHOPT_DIRECTIONARR[pos]);
                                }
                            });
                            themeDialog.dismiss();
                        }
                    });
                }
            }
            else if(transport == 1)
            {

            }
        }
    }
}
