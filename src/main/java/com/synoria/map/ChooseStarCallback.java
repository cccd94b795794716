package com.synoria.map;

import java.util.List;

/**
 * Told the star levels a star choice dialog ends with.
 */
public interface ChooseStarCallback {
	void chooseStarCallback(List<Integer> currSelectStars);
}
