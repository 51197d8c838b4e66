/*
 * Abstract application-scope component: Hilt's retained component manager reaches its builder
 * through retainedComponentBuilder, and share receivers are injected through setShareReceiver.
 */
package app.inject;

import app.send.ShareReceiverInjector;

import com.callelin.CalleLinApplication;
import com.callelin.send.ShareReceiver;

import dagger.hilt.android.internal.managers.HiltWrapper_ActivityRetainedComponentManager_ActivityRetainedComponentBuilderEntryPoint;
import dagger.hilt.internal.GeneratedComponent;

import send.delivery.share.ShareReceiverCallback;

/**
 * The application component as the Hilt managers reach it: the entry point for retained
 * components and the injectors the broadcast receivers cast it to.
 */
public abstract class SingletonComponent implements dagger.hilt.components.SingletonComponent,
    GeneratedComponent,
    HiltWrapper_ActivityRetainedComponentManager_ActivityRetainedComponentBuilderEntryPoint,
    ShareReceiverInjector, ShareReceiverCallback {

  public abstract void injectApplication(CalleLinApplication application);

  /**
   * Takes agi.app.send.share.ShareReceiver, not the com.callelin.send.ShareReceiver imported
   * above; setShareReceiver is its only caller here.
   */
  public abstract void injectShareReceiverAgi(agi.app.send.share.ShareReceiver receiver);

  public abstract ActivityRetainedComponentBuilder activityRetainedComponentBuilder();

  @Override
  public ActivityRetainedComponentBuilder retainedComponentBuilder() {
    // Forwards to the abstract builder, whose build() yields the app's ActivityRetainedComponent.
    return activityRetainedComponentBuilder();
  }

  @Override
  public void setShareReceiver(agi.app.send.share.ShareReceiver receiver) {
    // Stores nothing despite the setter name: it injects the given receiver through
    // injectShareReceiverAgi.
    injectShareReceiverAgi(receiver);
  }
}
