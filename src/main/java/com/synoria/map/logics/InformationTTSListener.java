package com.synoria.map.logics;

import com.synoria.bean.DetailInfoEventBean;

/**
 * Told when the spoken introduction of a place starts, stops or ends.
 */
public interface InformationTTSListener {
	void ttsStatusChanged(DetailInfoEventBean eventBean);
}
