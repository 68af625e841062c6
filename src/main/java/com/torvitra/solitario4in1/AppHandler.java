package com.torvitra.solitario4in1;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/**
 * Receives the messages of the background threads and hands each one's data to the activity on
 * the UI thread.
 */
public class AppHandler extends Handler {
	private final AppActivity activity;

	public AppHandler(AppActivity activity) {
		// Bound to the main looper, so refresh runs on the UI thread whichever thread sends the
		// message.
		super(Looper.getMainLooper());
		this.activity=activity;
	}

	@Override
	public void handleMessage(Message message) {
		activity.refresh(message.getData());
	}
}
