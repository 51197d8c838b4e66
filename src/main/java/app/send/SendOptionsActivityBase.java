/*
 * Injects a SendOptionsActivity through a Hilt activity component at creation time. onCreate calls
 * inject() before the inherited onCreate. inject() takes the component from a lazily built
 * ActivityComponentManager, casts it to SendOptionsActivityInjector and passes this activity to
 * it. ViewModels are created with Hilt's factory when it gives one, else with the inherited
 * factory.
 */
package app.send;

import android.os.Bundle;

import androidx.lifecycle.ViewModelProvider;

import com.callelin.send.SendOptionsActivity;

import dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories;
import dagger.hilt.android.internal.managers.ActivityComponentManager;
import dagger.hilt.internal.GeneratedComponentManager;
import dagger.hilt.internal.UnsafeCasts;

public abstract class SendOptionsActivityBase extends agi.app.send.SendOptionsActivity implements GeneratedComponentManager {
   public final Object componentLock = new Object();
   public volatile ActivityComponentManager componentManager;

   public SendOptionsActivityBase() {
      super();
   }

   @Override
   public ViewModelProvider.Factory getDefaultViewModelProviderFactory() {
      ViewModelProvider.Factory factory = DefaultViewModelFactories.getActivityFactory(this);
      return factory !=null ? factory : super.getDefaultViewModelProviderFactory();
   }

   @Override
   public final Object generatedComponent() {
      return this.getComponentManager().generatedComponent();
   }

   public void inject() {
      SendOptionsActivityInjector injector = (SendOptionsActivityInjector)this.generatedComponent();
      UnsafeCasts.unsafeCast(this);
      // Throws ClassCastException unless this object is a com.callelin.send.SendOptionsActivity.
      injector.inject((SendOptionsActivity)this);
   }

   @Override
   public void onCreate(Bundle savedInstanceState) {
      // Injection must come first so that super.onCreate already sees the injected fields.
      this.inject();
      super.onCreate(savedInstanceState);
   }

   public final ActivityComponentManager getComponentManager() {
      // The volatile read plus the second check under the lock keep concurrent first calls to a
      // single manager.
      if (this.componentManager == null) {
         synchronized (this.componentLock) {
            if (this.componentManager == null) {
               this.componentManager = this.createComponentManager();
            }
         }
      }
      return this.componentManager;
   }

   /**
    * Subclasses can override this to supply a different manager, and getComponentManager calls it
    * at most once per activity.
    */
   public ActivityComponentManager createComponentManager() {
      return new ActivityComponentManager(this);
   }
}
