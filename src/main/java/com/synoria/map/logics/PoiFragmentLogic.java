/*
 * Chooses which activity opens a list of places and fills its intent extras. JumpToPoiListPage
 * decides by recommendedType first, then by origPoiType for trips and travel books. When neither
 * matches it falls back to the nearby list, passing the poi types of the category from CTopWnd.
 * ClickBrandJump always opens the nearby list narrowed to one brand.
 */
package com.synoria.map.logics;

import android.content.Context;
import android.content.Intent;

import com.synoria.CTopWnd;
import com.synoria.map.AttractionFragmentActivity;
import com.synoria.map.CouponFragmentActivity;
import com.synoria.map.EatFragmentActivity;
import com.synoria.map.HotelFragmentActivity;
import com.synoria.map.NewNearbyFragmentActivity;
import com.synoria.map.TravelBookFragmentActivity;
import com.synoria.map.TripFragmentActivity;
import com.synoria.utils.Constant;

/**
 * Opens the list page of a kind of place: the recommended categories have their own pages
 * (restaurants 3001, hotels 3002, visits 3003/3004, shopping 3005), trips and travel books too;
 * any other type opens the nearby list of its category.
 */
public class PoiFragmentLogic {

	private static PoiFragmentLogic instance;

	public static synchronized PoiFragmentLogic getInstance() {
		if (instance == null) {
			instance = new PoiFragmentLogic();
		}
		return instance;
	}

	public void JumpToPoiListPage(Context context, int origPoiType, int recommendedType, int subType) {
		Class<?> page = null;
		// recommendedType wins over origPoiType: recommendedType 3002 with a trip origPoiType
		// still opens the hotel page.
		switch (recommendedType) {
			case 3001:
				page = EatFragmentActivity.class;
				break;
			case 3002:
				page = HotelFragmentActivity.class;
				break;
			case 3003:
			case 3004:
				page = AttractionFragmentActivity.class;
				break;
			case 3005:
				page = CouponFragmentActivity.class;
				break;
			default:
				if (origPoiType == Constant.POI_TYPE_TRIP) {
					page = TripFragmentActivity.class;
				} else if (origPoiType == Constant.POI_TYPE_TRAVELBOOK) {
					page = TravelBookFragmentActivity.class;
				}
				break;
		}
		Intent intent;
		if (page != null) {
			intent = new Intent(context, page);
			intent.putExtra("subType", subType);
		} else {
			// A category with no types falls back to the single origPoiType, so poitypes always
			// holds at least one entry.
			int[] types = CTopWnd.GetPoiTypesByCategory(origPoiType);
			if (types == null || types.length == 0) {
				types = new int[]{origPoiType};
			}
			intent = new Intent(context, NewNearbyFragmentActivity.class);
			intent.putExtra("category", origPoiType);
			intent.putExtra("poitype", origPoiType);
			intent.putExtra("subType", subType);
			intent.putExtra("poitypes", types);
			// brandIds has the same length as poitypes, with every entry 0 as Java fills new int
			// arrays.
			intent.putExtra("brandIds", new int[types.length]);
		}
		context.startActivity(intent);
	}

	/** The nearby list of one brand. */
	public void ClickBrandJump(Context context, int origPoiType, int recommendedType, int brandType, String brandName) {
		Intent intent = new Intent(context, NewNearbyFragmentActivity.class);
		intent.putExtra("category", origPoiType);
		intent.putExtra("poitype", origPoiType);
		intent.putExtra("brandId", brandType);
		intent.putExtra("poitypes", new int[]{origPoiType});
		intent.putExtra("brandIds", new int[]{brandType});
		// A null brand name becomes an empty string, so the array holds no null.
		intent.putExtra("brandNames", new String[]{brandName == null ? "" : brandName});
		context.startActivity(intent);
	}
}
