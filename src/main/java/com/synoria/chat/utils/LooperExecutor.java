package com.synoria.chat.utils;

import android.os.Handler;
import android.os.HandlerThread;

import java.util.concurrent.Executor;

/**
 * Runs jobs one after another on its own looper thread, so chat logins never overlap and never
 * block the caller.
 */
public class LooperExecutor implements Executor {
	private HandlerThread thread;
	private Handler handler;

	/** Starts the thread once; later calls do nothing. */
	public synchronized void requestStart() {
		if (thread != null) {
			return;
		}
		thread = new HandlerThread("chat-login-thread");
		thread.start();
		handler = new Handler(thread.getLooper());
	}

	/** Queues the job; it is dropped when the executor was never started. */
	@Override
	public synchronized void execute(Runnable command) {
		if (handler != null) {
			handler.post(command);
		}
	}

	/** Drops the jobs still waiting; a running one goes on to its end. */
	public synchronized void cancelScheduledTasks() {
		if (handler != null) {
			handler.removeCallbacksAndMessages(null);
		}
	}
}
