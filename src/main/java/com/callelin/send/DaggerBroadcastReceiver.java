package com.callelin.send;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * The empty onReceive gives Hilt receiver subclasses a super method to call once injected.
 */
public abstract class DaggerBroadcastReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		// Subclasses inject their dependencies before calling through.
	}
}
