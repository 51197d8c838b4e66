package agi.app.cardbuilder.message;

import android.os.Bundle;

/**
 * Thread whose only work is to post a MessageDisplayRunnable for itself onto the activity's UI
 * thread, where its message and extras are read.
 */
public class MessageLoaderThread extends Thread {

	public final EnterMessageActivity activity;
	public final String message;
	public final Bundle extras;

	public MessageLoaderThread(EnterMessageActivity activity, String message, Bundle extras) {
		this.activity = activity;
		this.message = message;
		this.extras = extras;
	}

	@Override
	public void run() {
		activity.runOnUiThread(new MessageDisplayRunnable(this));
	}

}
