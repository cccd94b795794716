package com.synoria.map.fragments;

/**
 * Sights tab of the attraction screen; as the "to do" tab it lists bookable activities instead.
 */
public class VisitFragment extends AttractionListFragment {
	private boolean isTodo;

	public void setIsTodoFragment(boolean isTodo) {
		this.isTodo = isTodo;
	}

	@Override
	protected int getPoiType() {
		return isTodo ? 3004 : 3003;
	}

	@Override
	protected String getTypeName() {
		return getString(isTodo ? com.common.utils.R.string.sViatorTodo : com.common.utils.R.string.sAttraction);
	}
}
