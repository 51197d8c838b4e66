/*
 * Injects the concrete ShareReceiver lazily on its first broadcast. onReceive calls
 * injectIfNeeded, which takes the component from BroadcastReceiverComponentManager, casts it to
 * ShareReceiverCallback and passes this receiver to setShareReceiver before forwarding to the
 * empty base onReceive. Double-checked locking on lock and injected ensures this happens once per
 * receiver instance.
 */
package agi.app.send.share;

import android.content.Context;
import android.content.Intent;

import send.delivery.share.ShareReceiverCallback;

import dagger.hilt.android.internal.managers.BroadcastReceiverComponentManager;
import dagger.hilt.internal.UnsafeCasts;

public abstract class Hilt_ShareReceiver extends DaggerBroadcastReceiver {

	public final Object lock = new Object();
	/**
	 * Volatile so that the unlocked first check sees a true value written under the lock by
	 * another thread. Once it is true, later broadcasts skip the lock entirely.
	 */
	public volatile boolean injected = false;

	public void injectIfNeeded(Context context) {
		if (!injected) {
			synchronized (lock) {
				if (!injected) {
					final ShareReceiverCallback entryPoint =
							(ShareReceiverCallback) BroadcastReceiverComponentManager.generatedComponent(context);
					UnsafeCasts.unsafeCast(this);
					entryPoint.setShareReceiver((ShareReceiver) this);
					injected = true;
				}
			}
		}
	}

	@Override public void onReceive(Context context, Intent intent) {
		injectIfNeeded(context);
		super.onReceive(context, intent);
	}
}
