/*
 * Injects ShareReceiver's dependencies from the receiver component the first time a broadcast
 * arrives, then hands each broadcast to the parent's onReceive.
 */
package com.callelin.send;

import android.content.Context;
import android.content.Intent;

import app.send.ShareReceiverInjector;

import dagger.hilt.android.internal.managers.BroadcastReceiverComponentManager;
import dagger.hilt.internal.UnsafeCasts;

public abstract class Hilt_ShareReceiver extends DaggerBroadcastReceiver {
  public volatile boolean injected = false;

  public final Object componentLock = new Object();

  public void inject(Context context) {
    // The volatile flag plus the re-check under componentLock make injection happen once even if
    // broadcasts race; injected is set only after injection succeeds.
    if (!injected) {
      synchronized (componentLock) {
        if (!injected) {
          ShareReceiverInjector injector = (ShareReceiverInjector) BroadcastReceiverComponentManager.generatedComponent(context);
          injector.injectShareReceiver(UnsafeCasts.<ShareReceiver>unsafeCast(this));
          injected = true;
        }
      }
    }
  }

  @Override
  public void onReceive(Context context, Intent intent) {
    inject(context);
    super.onReceive(context, intent);
  }
}
