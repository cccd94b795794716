package com.synoria.utils;

import com.synoria.map.bean.SendSnapshotBean;

/**
 * Reviews with pictures (snapshots) written while offline are kept as SendSnapshotBean rows and
 * sent once a network is there.
 */
public class SendReviewUtils {

	public static void autoSendReview() {
		SocketServiceImp.sendQueued(SendSnapshotBean.class, "addSnapshot");
	}
}
