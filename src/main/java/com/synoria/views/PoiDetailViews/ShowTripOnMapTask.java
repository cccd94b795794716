/*
 * Switches the map view style and hides position icons on the map. If the owning TripView's trip
 * has POI ids, it draws that trip on the map and opens MapActivity with a route flag and the
 * "my_trip" action. The dialog is dismissed on both paths.
 */
package com.synoria.views.PoiDetailViews;

import android.content.Intent;

import com.synoria.CTopWnd;
import com.synoria.map.MapActivity;
import com.synoria.map.logics.DialogShowLogic;
import com.synoria.taxi.logic.PositionLogic;

class ShowTripOnMapTask implements Runnable{
    final TripView tripView;

    ShowTripOnMapTask(TripView tripView) {
        this.tripView = tripView;
    }
    
    public void run() {
        CTopWnd.OnMapViewStyleChanged(3);
        PositionLogic.hideAllIconOnMap();
        Intent mapintent = new Intent(tripView.mContext, MapActivity.class);
        // With no POI ids nothing is drawn and no activity starts; the intent built above goes
        // unused and only the dialog is closed.
        if (tripView.poiDetailBean.m_tripBean.m_nPoiIds==null) {
        	DialogShowLogic.dimissDialog();
        	
        } else {
            CTopWnd.ShowTripOnMap(tripView.poiDetailBean.m_tripBean.m_nPoiIds);
            mapintent.putExtra("showRoute", true);
            mapintent.setAction("my_trip");
            tripView.mContext.startActivity(mapintent);
            DialogShowLogic.dimissDialog();
        }
    }
}
