/*
 * Abstract broadcast receiver whose onReceive does nothing, so subclasses can safely call
 * super.onReceive as the end of a chain.
 */
package agi.app.send.share;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public abstract class DaggerBroadcastReceiver extends BroadcastReceiver {
	@Override public void onReceive(Context context, Intent intent) {
	}
}
