/*
 * Shows a screen of three tiles and fills each one with the name and icon of one of four
 * hard-coded packages taken from CommonUtils.getUninstallApkInfo, but only when that list has
 * exactly three entries. Each tile starts with this activity as its click listener. A tile that
 * gets filled has that listener replaced by one that calls SwitchAppUtils.jump2OtherBoobuApp for
 * the package shown. The activity's own onClick reacts only to the close view, which finishes the
 * screen.
 */
package com.synoria.map;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.common.utils.CommonUtils;
import com.common.utils.tools.SwitchAppUtils;
import com.synoria.trip.R;

import java.util.List;

public class DownloadMoreBoobuzAppActivity extends BaseActivity implements View.OnClickListener {

    /**
     * The three tile containers. List index 0, 1 and 2 map to oneLayout, twoLayout and threeLayout
     * in that order.
     */
    private View oneLayout;
    private View twoLayout;
    private View threeLayout;
    /**
     * Holds the activity itself so the anonymous listeners below can pass it to getString and
     * jump2OtherBoobuApp.
     */
    private Context mContext;
    /**
     * Set in onCreate and read only by isInstalled.
     */
    private PackageManager packageManager;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        packageManager = getPackageManager();
        setContentView(R.layout.activity_download_more_apk);
        oneLayout = findViewById(R.id.one_layout);
        twoLayout = findViewById(R.id.two_layout);
        threeLayout = findViewById(R.id.three_layout);



        // These default listeners route tile taps to onClick, which has no case for the tile ids.
        // A tile that is not filled below therefore does nothing when tapped.
        oneLayout.setOnClickListener(this);
        twoLayout.setOnClickListener(this);
        threeLayout.setOnClickListener(this);
        findViewById(R.id.close).setOnClickListener(this);

        TextView nameOne = (TextView) findViewById(R.id.name_one);
        ImageView imageOne = (ImageView) findViewById(R.id.image_one);
        TextView nameTwo = (TextView) findViewById(R.id.name_two);
        ImageView imageTwo = (ImageView) findViewById(R.id.image_two);
        TextView nameThree = (TextView) findViewById(R.id.name_three);
        ImageView imageThree = (ImageView) findViewById(R.id.image_three);

        // Each string is compared with four package names. Its position in the list decides which
        // tile it fills.
        List<String> uninstallApkInfo = CommonUtils.getUninstallApkInfo(mContext);
        // Any size other than exactly three, including an empty list, skips all filling. The tiles
        // then keep their layout defaults and the inert listeners set above.
        if (uninstallApkInfo.size() == 3){
            for (int i = 0; i <uninstallApkInfo.size();i++){
                String apkName = uninstallApkInfo.get(i);
                // The string switch matches by equals. A package name that matches none of the
                // four cases leaves its tile unchanged.
                switch (apkName) {
                    case "com.synoria.trip":
                        // The loop index picks the tile. For example, the list [worldlist, trip,
                        // buz] puts the map entry in tile one, trip in tile two and buzz in tile
                        // three.
                        switch (i){
                            case 0:
                                nameOne.setText(mContext.getString(com.common.utils.R.string.sBoobuzTrip));
                                imageOne.setImageResource(com.common.utils.R.drawable.icon_trip);
                                // Replaces the earlier listener on this tile, so a tap launches
                                // the package instead of reaching onClick.
                                oneLayout.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        SwitchAppUtils.jump2OtherBoobuApp(mContext, "com.synoria.trip");
                                    }
                                });
                                break;
                            case 1:
                                nameTwo.setText(mContext.getString(com.common.utils.R.string.sBoobuzTrip));
                                imageTwo.setImageResource(com.common.utils.R.drawable.icon_trip);
                                twoLayout.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        SwitchAppUtils.jump2OtherBoobuApp(mContext, "com.synoria.trip");
                                    }
                                });
                                break;
                            case 2:
                                nameThree.setText(mContext.getString(com.common.utils.R.string.sBoobuzTrip));
                                imageThree.setImageResource(com.common.utils.R.drawable.icon_trip);
                                threeLayout.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        SwitchAppUtils.jump2OtherBoobuApp(mContext, "com.synoria.trip");
                                    }
                                });
                                break;
                        }
                        // Leaves the outer switch. Without this break, control would fall into the
                        // worldlist case and overwrite the same tile with the map entry.
                        break;
                    case "com.synoria.worldlist":
                        switch (i){
                            case 0:
                                nameOne.setText(mContext.getString(com.common.utils.R.string.sBoobuzMap));
                                imageOne.setImageResource(com.common.utils.R.drawable.icon_map);
                                oneLayout.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        SwitchAppUtils.jump2OtherBoobuApp(mContext, "com.synoria.worldlist");
                                    }
                                });
                                break;
                            case 1:
                                nameTwo.setText(mContext.getString(com.common.utils.R.string.sBoobuzMap));
                                imageTwo.setImageResource(com.common.utils.R.drawable.icon_map);
                                twoLayout.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        SwitchAppUtils.jump2OtherBoobuApp(mContext, "com.synoria.worldlist");
                                    }
                                });
                                break;
                            case 2:
                                nameThree.setText(mContext.getString(com.common.utils.R.string.sBoobuzMap));
                                imageThree.setImageResource(com.common.utils.R.drawable.icon_map);
                                threeLayout.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        SwitchAppUtils.jump2OtherBoobuApp(mContext, "com.synoria.worldlist");
                                    }
                                });
                                break;
                        }
                        // Same role as above. A missing break here would fall through into the
                        // booking case for the same tile.
                        break;
                    case "com.synoria.booking":
                        switch (i){
                            case 0:
                                nameOne.setText(mContext.getString(com.common.utils.R.string.sBoobuzBooking));
                                imageOne.setImageResource(com.common.utils.R.drawable.icon_booking);
                                oneLayout.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        SwitchAppUtils.jump2OtherBoobuApp(mContext, "com.synoria.booking");
                                    }
                                });
                                break;
                            case 1:
                                nameTwo.setText(mContext.getString(com.common.utils.R.string.sBoobuzBooking));
                                imageTwo.setImageResource(com.common.utils.R.drawable.icon_booking);
                                twoLayout.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        SwitchAppUtils.jump2OtherBoobuApp(mContext, "com.synoria.booking");
                                    }
                                });
                                break;
                            case 2:
                                nameThree.setText(mContext.getString(com.common.utils.R.string.sBoobuzBooking));
                                imageThree.setImageResource(com.common.utils.R.drawable.icon_booking);
                                threeLayout.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        SwitchAppUtils.jump2OtherBoobuApp(mContext, "com.synoria.booking");
                                    }
                                });
                                break;
                        }
                        break;
                    // If the list holds the same package twice, both tiles show and launch that
                    // same package.
                    case "com.synoria.buz":
                        switch (i){
                            case 0:
                                nameOne.setText(mContext.getString(com.common.utils.R.string.sBoobuzBuzz));
                                imageOne.setImageResource(com.common.utils.R.drawable.icon_buzz);
                                oneLayout.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        SwitchAppUtils.jump2OtherBoobuApp(mContext, "com.synoria.buz");
                                    }
                                });
                                break;
                            case 1:
                                nameTwo.setText(mContext.getString(com.common.utils.R.string.sBoobuzBuzz));
                                imageTwo.setImageResource(com.common.utils.R.drawable.icon_buzz);
                                twoLayout.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        SwitchAppUtils.jump2OtherBoobuApp(mContext, "com.synoria.buz");
                                    }
                                });
                                break;
                            case 2:
                                nameThree.setText(mContext.getString(com.common.utils.R.string.sBoobuzBuzz));
                                imageThree.setImageResource(com.common.utils.R.drawable.icon_buzz);
                                threeLayout.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        SwitchAppUtils.jump2OtherBoobuApp(mContext, "com.synoria.buz");
                                    }
                                });
                                break;
                        }
                        // The last case; its break only ends the outer switch for this element
                        // before the loop moves on.
                        break;
                }

            }
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

   
    @Override
    protected void onDestroy() {
        super.onDestroy();

    }

    /**
     * Handles clicks from every tile that kept this activity as its listener. Only the close id
     * has a case, and it ends the activity.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.close:
                finish();
                break;
        }
    }

    /**
     * Reports whether the package manager knows the package. getApplicationInfo throws
     * NameNotFoundException for an unknown name, which leaves the flag false. The
     * GET_UNINSTALLED_PACKAGES flag also counts packages that were removed but still have data
     * kept.
     */
    private boolean isInstalled(String packageName) {
        boolean isInstalled = false;
        try{
            packageManager.getApplicationInfo(packageName, PackageManager.GET_UNINSTALLED_PACKAGES);
            isInstalled = true;
        }catch (PackageManager.NameNotFoundException e){
        }
        return isInstalled;
    }
}
