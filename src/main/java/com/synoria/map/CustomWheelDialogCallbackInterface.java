package com.synoria.map;

import java.util.List;

/**
 * Answers of the wheel dialogs: a people count, an adults/children pair, or checked star levels.
 */
public interface CustomWheelDialogCallbackInterface {
	void getSelectedItem(Integer value, String label, int firstIndex, int secondIndex);

	void getSelectedItem(String adults, String childs, int adultsIndex, int childsIndex);

	void getSelectedIndex(List<Integer> selectList);
}
