package com.synoria.utils;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The worker threads that read list pictures out of the map data zips.
 */
public class ImageLoadZipUtils {

	private static ImageLoadZipUtils instance;
	private final ExecutorService threadPool = Executors.newFixedThreadPool(3);

	public static synchronized ImageLoadZipUtils getInstance() {
		if (instance == null) {
			instance = new ImageLoadZipUtils();
		}
		return instance;
	}

	public ExecutorService getThreadPool() {
		return threadPool;
	}
}
