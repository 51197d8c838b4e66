/*
 * Runs on the UI thread for a MessageLoaderThread. It stores the thread's message in the
 * activity's message element as one line, then saves the draft, passing the thread's extras to the
 * callback.
 */
package agi.app.cardbuilder.message;

import agi.product.text.LineInfo;

import app.draft.SaveDraftTask;

public class MessageDisplayRunnable implements Runnable {
	public final MessageLoaderThread loaderThread;

	public MessageDisplayRunnable(MessageLoaderThread loaderThread) {
		this.loaderThread = loaderThread;
	}

	@Override
	public void run() {
		// A single LineInfo holds the whole message as one line.
		LineInfo[] texts = new LineInfo[] { new LineInfo(loaderThread.message) };
		loaderThread.activity.messageView.setText(loaderThread.message);

		loaderThread.activity.messageView.setLineInfo(texts);
		new SaveDraftTask(loaderThread.activity.new RendererCallback(loaderThread.extras)).execute();
	}
}
