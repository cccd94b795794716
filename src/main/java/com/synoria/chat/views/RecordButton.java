/*
 * Drives a MediaRecorder from touch events: onTouchEvent chooses between starting and finishing by
 * mode, startRecord opens a new AMR file in the chat cache and arms a delayed stop, and
 * finishRecord stops, releases and then either deletes the file or hands its path and rounded
 * seconds to the listener. A non-null recorder marks a recording in progress, and each path that
 * ends one goes through releaseRecorder so the next touch can start fresh. Detaching the view
 * cancels a running recording.
 */
package com.synoria.chat.views;

import android.Manifest;
import android.content.Context;
import android.media.MediaRecorder;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.Button;

import com.synoria.chat.utils.Const;
import com.synoria.trip.R;
import com.synoria.utils.SynoriaApplication;
import com.synoria.utils.Tools;

import java.io.File;

/**
 * Voice recording button of the chat: recording (AMR) runs while the button is held and is sent
 * when released; sliding off the button cancels it. Opened from navigation, a tap starts and a
 * second tap ends the recording, so no finger has to stay on the screen. Recordings under a second
 * are dropped.
 */
public class RecordButton extends Button {
	/**
	 * In milliseconds; a recording that ends sooner is deleted and reported as too short.
	 */
	private static final long MIN_LENGTH = 1000;
	/**
	 * Cap of 60,000 ms; when maxLengthReached fires, it finishes the recording and sends it as if
	 * released.
	 */
	private static final long MAX_LENGTH = 60 * 1000;
	private OnFinishedRecordListener finishedListener;
	private MediaRecorder recorder;
	private String path;
	private long startTime;
	private boolean isFromNavi;
	/**
	 * Posted in startRecord and removed in finishRecord, so the cap timer never outlives its own
	 * recording.
	 */
	private final Runnable maxLengthReached = new Runnable() {
		@Override
		public void run() {
			finishRecord(false);
		}
	};

	public RecordButton(Context context) {
		super(context);
		setText(R.string.sChatHoldToTalk);
	}

	public RecordButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		setText(R.string.sChatHoldToTalk);
	}

	public RecordButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		setText(R.string.sChatHoldToTalk);
	}

	public void setOnFinishedRecordListener(OnFinishedRecordListener listener) {
		finishedListener = listener;
	}

	public void setIsFromNavi(boolean isFromNavi) {
		this.isFromNavi = isFromNavi;
		setText(isFromNavi ? R.string.sChatTapToTalk : R.string.sChatHoldToTalk);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// In navi mode only ACTION_UP counts, so each completed tap toggles: the first starts, the
		// next finishes and sends; moving off the button never cancels here.
		if (isFromNavi) {
			if (event.getAction() == MotionEvent.ACTION_UP) {
				if (recorder == null) {
					startRecord();
				} else {
					finishRecord(false);
				}
			}
			return true;
		}
		switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				startRecord();
				break;
			case MotionEvent.ACTION_MOVE:
				// The label changes only while a recording runs, so moves after a refused start
				// leave it alone.
				if (recorder != null) {
					setText(isOutside(event) ? R.string.sChatReleaseToCancel : R.string.sChatReleaseToSend);
				}
				break;
			case MotionEvent.ACTION_UP:
				// Lifting the finger outside the bounds cancels, inside sends; if the start
				// failed, finishRecord returns at once.
				finishRecord(isOutside(event));
				break;
			case MotionEvent.ACTION_CANCEL:
				// The gesture was taken from this view, so the recording is dropped rather than
				// sent.
				finishRecord(true);
				break;
		}
		// Every event is consumed so that the ACTION_UP following ACTION_DOWN reaches this view.
		return true;
	}

	private boolean isOutside(MotionEvent event) {
		// Coordinates are relative to the view, so y = -5 or x greater than getWidth() means the
		// finger has left the button.
		return event.getY() < 0 || event.getY() > getHeight() || event.getX() < 0 || event.getX() > getWidth();
	}

	private void startRecord() {
		// A second start while recording would replace a running recorder; it is ignored instead.
		if (recorder != null) {
			return;
		}
		if (!Tools.checkPermissionGranted(getContext(), Manifest.permission.RECORD_AUDIO)) {
			Tools.showToast(R.string.sChatRecordForbidTip);
			return;
		}
		File dir = new File(Tools.getChatCachePath(Tools.getPhotoPath(SynoriaApplication.getInstance())));
		dir.mkdirs();
		// The time stamp in the name gives each recording its own file.
		path = new File(dir, "voice_" + System.currentTimeMillis() + "." + Const.VOC).getAbsolutePath();
		try {
			recorder = new MediaRecorder();
			recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
			recorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
			recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
			recorder.setOutputFile(path);
			recorder.prepare();
			recorder.start();
			// Set only after start() succeeds, so the measured length leaves out the setup time.
			startTime = System.currentTimeMillis();
			setText(isFromNavi ? R.string.sChatTapToSend : R.string.sChatReleaseToSend);
			postDelayed(maxLengthReached, MAX_LENGTH);
		} catch (Exception e) {
			e.printStackTrace();
			// Releasing and nulling the recorder makes finishRecord ignore the touches that
			// follow; the partial file is removed.
			releaseRecorder();
			new File(path).delete();
			Tools.showToast(R.string.sChatRecordForbidTip);
		}
	}

	/** Ends the recording and hands it on, unless cancelled or too short. */
	private void finishRecord(boolean cancel) {
		if (recorder == null) {
			return;
		}
		removeCallbacks(maxLengthReached);
		// Taken before stop() so the length reflects the time the user spent recording.
		long length = System.currentTimeMillis() - startTime;
		boolean stopped = true;
		try {
			// MediaRecorder.stop throws a RuntimeException when no valid audio was captured, such
			// as a stop right after start; that file cannot be sent.
			recorder.stop();
		} catch (RuntimeException e) {
			stopped = false;
		}
		releaseRecorder();
		setText(isFromNavi ? R.string.sChatTapToTalk : R.string.sChatHoldToTalk);
		// Example: a 700 ms hold released on the button is deleted with the too-short toast; a
		// cancelled recording is deleted without a toast.
		if (cancel || !stopped || length < MIN_LENGTH) {
			new File(path).delete();
			if (!cancel) {
				Tools.showToast(R.string.sChatRecordTooShort);
			}
			return;
		}
		if (finishedListener != null) {
			// Seconds rounded half up: 1,499 ms gives 1, 1,500 ms gives 2.
			finishedListener.onFinishedRecord(path, Math.round(length / 1000.0));
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		// Does nothing without a recording; otherwise the recording is stopped and deleted so the
		// microphone is not left running.
		finishRecord(true);
		super.onDetachedFromWindow();
	}

	private void releaseRecorder() {
		if (recorder != null) {
			recorder.release();
			// Null is the no-recording state that startRecord and finishRecord test.
			recorder = null;
		}
	}

	public interface OnFinishedRecordListener {
		/**
		 * time is in whole seconds.
		 */
		void onFinishedRecord(String audioPath, long time);
	}
}
