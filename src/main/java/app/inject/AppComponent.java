/*
 * Builds the application's object graph in three nested levels: a root component, retained
 * components that hand out activity components, and fragment components inside each activity
 * component. Callers start with builder(), which requires an ApplicationContextModule and gives
 * every other module a default instance. Every Context and Application used below comes from that
 * one module. Most bindings call a module method on each request. A few are memoized once per
 * component, and many are exposed as lazily created Provider objects whose integer id chooses the
 * factory method to run.
 */
package app.inject;

import agi.app.account.PasswordExpiredDialogFragment;
import agi.app.account.RegisterAccountFragment;
import agi.app.account.ResetPasswordFragment;
import agi.app.account.SignInFragment;
import agi.app.account.UpdateUserEmailFragment;
import agi.app.account.UpdateUserNameFragment;
import agi.app.account.UpdateUserPasswordFragment;
import agi.app.account.update.UpdateConfirmationActivity;
import agi.app.account.update.UpdateUserBirthdayActivity;
import agi.app.account.update.UpdateUserZipCodeActivity;
import agi.app.categories.CatalogFragment;
import agi.app.outbox.OutboxFragment;
import agi.app.preview.PreviewLoadingFragment;
import agi.app.webview.WebViewFragment;
import agi.billing.PurchaseManager;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.res.Resources;

import androidx.fragment.app.Fragment;
import androidx.hilt.lifecycle.ViewModelAssistedFactory;
import androidx.hilt.lifecycle.ViewModelFactoryModules_ActivityModule_ProvideFactoryFactory;
import androidx.hilt.lifecycle.ViewModelFactoryModules_FragmentModule_ProvideFactoryFactory;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableSet;
import com.callelin.CalleLinApplication;
import com.callelin.account.AccountOptionsFragment;
import com.callelin.account.AccountSettingsActivity;
import com.callelin.account.RegisterActivity;
import com.callelin.account.SignInActivity;
import com.callelin.account.SubscribeUpsellFragment;
import com.callelin.account.update.UpdateUserEmailActivity;
import com.callelin.account.update.UpdateUserNameActivity;
import com.callelin.account.update.UpdateUserPasswordActivity;
import com.callelin.app.AppShieldActivity;
import com.callelin.app.CalleLinShieldsActivity;
import com.callelin.app.LaunchActivity;
import com.callelin.app.UpgradeShieldActivity;
import com.callelin.cardbuilder.CardBuilderActivity;
import com.callelin.cardbuilder.message.EnterMessageActivity;
import com.callelin.cardbuilder.message.MessageActivity;
import com.callelin.cardbuilder.photo.PhotoActivity;
import com.callelin.cardbuilder.signature.SignatureActivity;
import com.callelin.carousel.GalleryFragment;
import com.callelin.displaypreview.CardDisplayActivity;
import com.callelin.displaypreview.CardPreviewActivity;
import com.callelin.displaypreview.StateFragment;
import com.callelin.homepage.HomePageActivity;
import com.callelin.more.MoreFragment;
import com.callelin.outbox.OutboxActivity;
import com.callelin.purchase.SubscriptionFragment;
import com.callelin.purchase.SubscriptionModal;
import com.callelin.send.DeviceContactsActivity;
import com.callelin.send.SendConfirmationActivity;
import com.callelin.send.SendEmailActivity;
import com.callelin.send.SendOptionsActivity;
import com.callelin.send.ShareReceiver;
import com.callelin.splashscreen.SplashActivity;
import com.callelin.storelocator.LocatorFragment;
import com.callelin.webview.WebViewActivity;

import app.client.ApiClient;
import app.account.AccountModelFactory;
import app.account.AccountModelFactoryProvider;
import app.account.AccountPreferences;
import app.account.AuthModelFactory;
import app.account.AuthModelFactoryProvider;
import app.account.RegisterModelFactory;
import app.account.RegisterModelFactoryProvider;
import app.analytics.AnalyticsTracker;
import app.catalog.presenter.ContentSource;
import app.categories.view.FragmentLoaderBinder;
import app.categories.view.ViewToggleSettings;
import app.categories.grid.GridContract.PresenterFactory;
import app.categories.view.loader.CatalogLoader;
import app.entitlement.OwnedProductsLoader;
import app.account2.AccountOptionsInjector;
import app.account2.SubscribeUpsellInjector;
import app.cardbuilder.CardBuilderInjectors;
import app.common.AndroidModule;
import app.common.ContentResolverFactory;
import app.common.ResourcesFactory;
import app.featured.GalleryFragmentBinder;
import app.injection.modules.ActivityViewProvider;
import app.injection.modules.BillingModule;
import app.injection.modules.BillingServiceProvider;
import app.injection.modules.CatalogLoaderProvider;
import app.injection.modules.ClientModule;
import app.injection.modules.ClientProvider;
import app.injection.modules.FactoryProvider;
import app.injection.modules.HelperProvider;
import app.injection.modules.ImageLoaderModule;
import app.injection.modules.ImageLoaderProvider;
import app.injection.modules.PurchaseManagerProvider;
import app.injection.modules.RendererProvider;
import app.injection.modules.ReporterModule;
import app.injection.modules.ReporterProvider;
import app.injection.modules.ReporterSetProvider;
import app.injection.modules.ServiceModule;
import app.injection.modules.ServiceProvider;
import app.injection.modules.ViewModule;
import app.injection.preview.StateFragmentFieldInjector;
import app.send.SendEmailActivityBinder;
import app.send.ShareReceiverBinder;
import app.splash.SplashInjector;
import app.outbox.OutboxModelFactory;
import app.outbox.OutboxModelFactory_Factory;
import app.purchase.BillingModelFactory;
import app.purchase.BillingModelFactoryFactory;
import app.purchase.SubscriptionPurchaseHelper;
import app.render.FragmentBinder;
import app.render.svg.CardLoader;
import app.template.Template.TemplateFactory;
import app.ui.ActivityInjector;
import app.ui.ApplicationInjector;
import app.ui.FragmentInjector;
import contacts.addressbook.ui.ClientContactsModelCreator;
import contacts.addressbook.ui.ClientContactsModelCreatorFactory;
import contacts.addressbook.ui.DeviceContactsModelCreator;
import contacts.addressbook.ui.DeviceContactsModelCreatorFactory;
import dagger.hilt.android.ActivityRetainedLifecycle;
import app.inject.ActivityComponentBuilder;
import app.inject.ActivityRetainedComponentBuilder;
import app.inject.FragmentComponentBuilder;
import dagger.hilt.android.internal.modules.ApplicationContextModule;
import dagger.hilt.android.internal.modules.ApplicationContextModule_ProvideApplicationFactory;
import dagger.hilt.android.internal.modules.ApplicationContextModule_ProvideContextFactory;
import dagger.internal.DoubleCheck;
import dagger.internal.MemoizedSentinel;
import dagger.internal.Preconditions;

import java.util.Map;
import java.util.Set;

import javax.inject.Provider;
import dagger.hilt.android.internal.managers.ActivityRetainedComponentManager_Lifecycle_Factory;

public final class AppComponent extends SingletonComponent {
  /**
   * Starts null and is filled by getResourcesProvider. It is volatile so that a provider written
   * by one thread is seen by others without a lock.
   */
  public volatile Provider<Resources> resourcesProvider;

  /**
   * Starts null and is filled by getContentResolverProvider, with the same lazy pattern as
   * resourcesProvider.
   */
  public volatile Provider<ContentResolver> contentResolverProvider;

  /**
   * The only module the builder insists on; every context passed to a module in this class,
   * including in the nested activity and fragment components, is derived from it.
   */
  public final ApplicationContextModule appContextModule;

  public final ReporterModule sharedPrefsModule;

  public final ServiceModule webServiceModule;

  public final ClientModule accountModule;

  public final AndroidModule appModule;

  public final BillingModule purchaseModule;

  /**
   * Stores the modules exactly as given. The null checks and default modules live in
   * AppComponentBuilder.build, so calling this constructor directly skips both.
   */
  public AppComponent(AndroidModule appModule,
      ApplicationContextModule appContextModuleParam,
      BillingModule purchaseModuleParam,
      ReporterModule sharedPrefsModuleParam,
      ClientModule accountModuleParam,
      ServiceModule webServiceModuleParam) {

    this.appContextModule = appContextModuleParam;
    this.sharedPrefsModule = sharedPrefsModuleParam;
    this.webServiceModule = webServiceModuleParam;
    this.accountModule = accountModuleParam;
    this.appModule = appModule;
    this.purchaseModule = purchaseModuleParam;

  }

  /**
   * Returns a fresh builder; see AppComponentBuilder.build for which module must be supplied.
   */
  public static AppComponentBuilder builder() {
    return new AppComponentBuilder();
  }

  /**
   * The two ShareReceiver types get the same kind of tracker from singletonComponent but through
   * different binder helpers, so each receiver type is wired on its own path.
   */
  @Override
  public void injectShareReceiver(ShareReceiver arg0) {
    injectShareReceiverMain(arg0);
  }

  @Override
  public void injectShareReceiverAgi(agi.app.send.share.ShareReceiver arg0) {
    injectShareReceiverImpl(arg0);
  }

  @Override
  public void injectApplication(CalleLinApplication arg0) {
    injectApplicationImpl(arg0);
  }

  /**
   * Each call gives a new builder, and each build of it a new retained component with its own
   * lifecycle slot.
   */
  @Override
  public ActivityRetainedComponentBuilder activityRetainedComponentBuilder() {
    return new ActivityRetainedCBuilder();
  }

  /**
   * Nothing is cached here: each call asks the app module for a resolver made from the application
   * context. getContentResolverProvider wraps this method for deferred use.
   */
  public final ContentResolver getContentResolverImpl() {
    return ContentResolverFactory.proxyProvideContentResolver(appModule,
        ApplicationContextModule_ProvideContextFactory.provideContext(appContextModule));
  }

  /**
   * If two threads race on the first call, each may create its own SwitchingProvider(1) and the
   * last write wins. The two behave identically, because the provider holds only its id and calls
   * getContentResolverImpl on every get.
   */
  public final Provider<ContentResolver> getContentResolverProvider() {
    Object local = contentResolverProvider;
    if (local == null) {
      local = new SwitchingProvider<ContentResolver>(1);
      contentResolverProvider = (Provider<ContentResolver>) local;
    }
    return (Provider<ContentResolver>) local;
  }

  /**
   * The application object receives only a tracker from singletonComponent; nothing else is set on
   * it here.
   */
  public final CalleLinApplication injectApplicationImpl(CalleLinApplication instance) {
    ApplicationInjector.inject(instance, singletonComponent());
    return instance;
  }

  public final agi.app.send.share.ShareReceiver injectShareReceiverImpl(
      agi.app.send.share.ShareReceiver instance) {
    send.delivery.share.ShareReceiverBinder.bindCallback(instance, singletonComponent());
    return instance;
  }

  public final ShareReceiver injectShareReceiverMain(ShareReceiver instance) {
    ShareReceiverBinder.bind(instance, singletonComponent());
    return instance;
  }

  /**
   * Despite its name this returns an AnalyticsTracker. It calls the reporter module on every
   * request, and nothing in this class keeps a tracker between calls.
   */
  public final AnalyticsTracker singletonComponent() {
    return ReporterSetProvider.provideReporter(sharedPrefsModule,
        ApplicationContextModule_ProvideContextFactory.provideContext(appContextModule));
  }

  /**
   * Like getContentResolverImpl, this is evaluated afresh on each call, using the app module and
   * the application context.
   */
  public final Resources getResourcesImpl() {
    return ResourcesFactory.proxyProvideResources(appModule,
        ApplicationContextModule_ProvideContextFactory.provideContext(appContextModule));
  }

  /**
   * Same lazy creation as getContentResolverProvider, with id 0 so that get() resolves Resources.
   */
  public final Provider<Resources> getResourcesProvider() {
    Object local = resourcesProvider;
    if (local == null) {
      local = new SwitchingProvider<Resources>(0);
      resourcesProvider = (Provider<Resources>) local;
    }
    return (Provider<Resources>) local;
  }

  // Lazily resolves one application binding; the id selects which one.
  public final class SwitchingProvider<T> implements Provider<T> {
    /**
     * Fixed at construction: 0 selects Resources and 1 selects ContentResolver.
     */
    public final int id;

    public SwitchingProvider(int id) {
      this.id = id;
    }

    @Override
    public T get() {
      // Nothing is cached. SwitchingProvider(0).get() skips the outer branch and returns a new
      // getResourcesImpl() result, SwitchingProvider(1) returns getContentResolverImpl(), and any
      // other id, for example 2, throws AssertionError(2).
      int id = this.id;
      if (id != 0) {
        if (id != 1) {
          throw new AssertionError(this.id);
        }
        // The unchecked cast depends on the creator pairing id 1 with Provider<ContentResolver>,
        // as getContentResolverProvider does.
        return (T) getContentResolverImpl();
      }
      return (T) getResourcesImpl();
    }
  }

  /**
   * Only appContextModule has a setter; the other five module fields stay null until build fills
   * them with defaults.
   */
  public static final class AppComponentBuilder {
    public AndroidModule appModule;

    public ApplicationContextModule appContextModule;

    public BillingModule purchaseModule;

    public ReporterModule sharedPrefsModule;

    public ClientModule accountModule;

    public ServiceModule webServiceModule;

    public AppComponentBuilder() {
    }

    public AppComponentBuilder appContextModule(ApplicationContextModule appContextModule) {
      // checkNotNull throws at once on null, so a missing context is reported at this call rather
      // than later during build.
      this.appContextModule = Preconditions.checkNotNull(appContextModule);
      return this;
    }

    /**
     * Optional modules that are still null are replaced by new default instances. A builder built
     * twice reuses the module instances stored during the first build, so the two components share
     * those modules.
     */
    public SingletonComponent build() {
      if (appModule == null) {
        this.appModule = new AndroidModule();
      }
      // Throws IllegalStateException naming ApplicationContextModule when the setter was never
      // called; this is the builder's only hard requirement.
      Preconditions.checkBuilderRequirement(appContextModule, ApplicationContextModule.class);
      if (purchaseModule == null) {
        this.purchaseModule = new BillingModule();
      }
      if (sharedPrefsModule == null) {
        this.sharedPrefsModule = new ReporterModule();
      }
      if (accountModule == null) {
        this.accountModule = new ClientModule();
      }
      if (webServiceModule == null) {
        this.webServiceModule = new ServiceModule();
      }
      // The constructor's parameter order differs from the order of the fields, so the arguments
      // are passed by their constructor positions.
      return new AppComponent(
          appModule,
          appContextModule,
          purchaseModule,
          sharedPrefsModule,
          accountModule,
          webServiceModule);
    }

  }

  /**
   * Each build creates an independent retained component; only the enclosing AppComponent's
   * modules are shared between them.
   */
  public final class ActivityRetainedCBuilder implements ActivityRetainedComponentBuilder {
    @Override
    public ActivityRetainedComponent build() {
      return new ActivityRetainedComponentImpl();
    }
  }

  public final class ActivityRetainedComponentImpl extends ActivityRetainedComponent {
    /**
     * Holds a MemoizedSentinel until componentImpl first runs; that sentinel object is also the
     * lock used during the first creation.
     */
    public volatile Object singleton = new MemoizedSentinel();

    @Override
    public ActivityRetainedLifecycle activityComponent() {
      // Returns the same lifecycle object on every call after the first, because componentImpl
      // memoizes it.
      return (ActivityRetainedLifecycle) componentImpl();
    }

    @Override
    public ActivityComponentBuilder activityComponentBuilder() {
      // A new builder per call, so each activity component built from it has its own memoized
      // fields.
      return new ActivityCBuilder();
    }

    // Double-checked lazy creation of the retained lifecycle.
    public final Object componentImpl() {
      // The field is read once without a lock. Only while it still holds the sentinel does the
      // method lock on that sentinel and read again, so concurrent first callers create one
      // lifecycle and later calls skip the lock.
      Object local = singleton;
      if (local instanceof MemoizedSentinel) {
        synchronized (local) {
          local = singleton;
          if (local instanceof MemoizedSentinel) {
            local = ActivityRetainedComponentManager_Lifecycle_Factory.newInstance();
            // reentrantCheck returns the new instance, but throws IllegalStateException if the
            // field already holds a different object, which signals that creation re-entered this
            // method.
            singleton = DoubleCheck.reentrantCheck(singleton, local);
          }
        }
      }
      return local;
    }

    public final class ActivityCBuilder implements ActivityComponentBuilder {
      /**
       * Stays null until activity() or setActivity is called, and build refuses to proceed without
       * it.
       */
      public Activity activity;

      @Override
      public ActivityComponentBuilder activity(Activity activity) {
        setActivity(activity);
        return this;
      }

      public ActivityCBuilder setActivity(Activity activity) {
        this.activity = Preconditions.checkNotNull(activity);
        return this;
      }

      @Override
      public ActivityComponent build() {
        // Fails with IllegalStateException if no activity was set. Each activity component then
        // gets its own new ViewModule and ImageLoaderModule.
        Preconditions.checkBuilderRequirement(activity, Activity.class);
        return new ActivityComponentImpl(new ViewModule(), new ImageLoaderModule(), activity);
      }
    }

    /**
     * Inner class of the retained component, so it reads the root's modules and providers
     * directly; the fields below hold per-activity state.
     */
    public final class ActivityComponentImpl extends ActivityComponent {
      public final Activity activity;

      /**
       * Fields typed as Provider start null and are filled once by their getter with an
       * ActivitySwitchingProvider whose id picks the factory. Fields set to a MemoizedSentinel
       * instead hold one instance created on first use.
       */
      public volatile Provider<AccountModelFactory> accountModelFactoryProvider;

      /**
       * Memoized by getSubscriptionModule and read by the splash, card builder and several
       * fragment injections, which therefore share one ContentSource per activity component.
       */
      public volatile Object contentSource = new MemoizedSentinel();

      /**
       * Memoized by getDeviceContactsModel; its only reader in this class is getAccountStore.
       */
      public volatile Object viewToggleSettings = new MemoizedSentinel();

      /**
       * Memoized by getAccountStore; its only reader in this class is getSignatureStore.
       */
      public volatile Object presenterFactory = new MemoizedSentinel();

      /**
       * Memoized by getSignatureStore; read by the splash injection and by getPreviewStore.
       */
      public volatile Object templateFactory = new MemoizedSentinel();

      /**
       * Provider with id 1, handed to the account, auth, register, outbox and client contacts
       * factories.
       */
      public volatile Provider<ApiClient> apiClientProvider;

      public volatile Provider<AccountPreferences> accountPreferencesProvider;

      public volatile Provider<BillingModelFactory> billingModelFactoryProvider;

      public volatile Provider<ClientContactsModelCreator> clientContactsModelCreatorProvider;

      public volatile Provider<SubscriptionPurchaseHelper> subscriptionPurchaseHelperProvider;

      public volatile Provider<AuthModelFactory> authModelFactoryProvider;

      public volatile Provider<DeviceContactsModelCreator> deviceContactsModelCreatorProvider;

      public volatile Provider<RegisterModelFactory> registerModelFactoryProvider;

      public volatile Provider<OutboxModelFactory> outboxModelFactoryProvider;

      /**
       * Memoized by getPreviewStore. Creating it first creates or reuses contentSource and
       * templateFactory.
       */
      public volatile Object catalogLoader = new MemoizedSentinel();

      public final ViewModule viewModule;

      public final ImageLoaderModule imageLoaderModule;

      /**
       * Stores the per-activity modules and the activity; memoized fields keep their sentinels
       * until first use.
       */
      public ActivityComponentImpl(ViewModule viewModuleParam,
          ImageLoaderModule imageLoaderModuleParam, Activity activityParam) {
        this.viewModule = viewModuleParam;
        this.activity = activityParam;
        this.imageLoaderModule = imageLoaderModuleParam;
      }

      @Override
      public FragmentComponentBuilder fragmentComponentBuilder() {
        // A new fragment builder per call, so each fragment component is tied to this activity
        // component's memoized objects.
        return new FragmentCBuilder();
      }

      /**
       * The inject overrides from here down only delegate to the matching Impl method and ignore
       * its return value.
       */
      @Override
      public void injectAccountSettings(AccountSettingsActivity arg0) {
        injectAccountSettingsImpl(arg0);
      }

      @Override
      public void injectShields(CalleLinShieldsActivity arg0) {
        injectShieldsImpl(arg0);
      }

      @Override
      public void injectPhotoActivity(PhotoActivity arg0) {
        injectPhotoImpl(arg0);
      }

      @Override
      public void injectSignatureActivity(SignatureActivity arg0) {
        injectSignatureImpl(arg0);
      }

      @Override
      public void injectSendEmailActivity(SendEmailActivity arg0) {
        injectSendEmailImpl(arg0);
      }

      @Override
      public void injectHomePageActivity(HomePageActivity arg0) {
        injectHomePageImpl(arg0);
      }

      @Override
      public void injectRegisterActivity(RegisterActivity arg0) {
        injectRegisterImpl(arg0);
      }

      @Override
      public void injectOutboxActivity(OutboxActivity arg0) {
        injectOutboxImpl(arg0);
      }

      @Override
      public void injectSendConfirmationActivity(SendConfirmationActivity arg0) {
        injectSendConfirmationImpl(arg0);
      }

      @Override
      public void injectSignInActivity(SignInActivity arg0) {
        injectSignInImpl(arg0);
      }

      @Override
      public void injectUpdateUserNameActivity(UpdateUserNameActivity arg0) {
        injectUpdateUserNameImpl(arg0);
      }

      @Override
      public void injectCardPreviewActivity(CardPreviewActivity arg0) {
        injectCardPreviewImpl(arg0);
      }

      @Override
      public void injectCardBuilderActivity(CardBuilderActivity arg0) {
        injectCardBuilderImpl(arg0);
      }

      @Override
      public void injectUpdateUserPasswordActivity(UpdateUserPasswordActivity arg0) {
        injectUpdateUserPasswordImpl(arg0);
      }

      @Override
      public void injectUpgradeShieldActivity(UpgradeShieldActivity arg0) {
        injectUpgradeShieldImpl(arg0);
      }

      @Override
      public void injectMessageActivity(MessageActivity arg0) {
        injectMessageImpl(arg0);
      }

      @Override
      public void injectLaunchActivity(LaunchActivity arg0) {
        injectLaunchImpl(arg0);
      }

      @Override
      public void injectWebViewActivity(WebViewActivity arg0) {
        injectWebViewImpl(arg0);
      }

      @Override
      public void injectDeviceContactsActivity(DeviceContactsActivity arg0) {
        injectDeviceContactsImpl(arg0);
      }

      @Override
      public void injectSplashActivity(SplashActivity arg0) {
        injectSplashImpl(arg0);
      }

      @Override
      public void injectUpdateUserEmailActivity(UpdateUserEmailActivity arg0) {
        injectUpdateUserEmailImpl(arg0);
      }

      @Override
      public void injectEnterMessageActivity(EnterMessageActivity arg0) {
        injectEnterMessageImpl(arg0);
      }

      @Override
      public void injectSendOptionsActivity(SendOptionsActivity arg0) {
        injectSendOptionsImpl(arg0);
      }

      @Override
      public void injectCardDisplayActivity(CardDisplayActivity arg0) {
        injectCardDisplayImpl(arg0);
      }

      @Override
      public void injectAppShieldActivity(AppShieldActivity arg0) {
        // These four activities receive only the tracker, applied inline without a separate Impl
        // method.
        ActivityInjector.inject(arg0, getActivityInjector());
      }

      @Override
      public void injectUpdateUserBirthdayActivity(UpdateUserBirthdayActivity arg0) {
        ActivityInjector.inject(arg0, getActivityInjector());
      }

      @Override
      public void injectUpdateUserZipCodeActivity(UpdateUserZipCodeActivity arg0) {
        ActivityInjector.inject(arg0, getActivityInjector());
      }

      @Override
      public void injectUpdateConfirmationActivity(UpdateConfirmationActivity arg0) {
        ActivityInjector.inject(arg0, getActivityInjector());
      }

      /**
       * Builds a new immutable map on each call. Each key is a ViewModel class name, and each
       * value is the lazily created provider of that model's assisted factory, so nothing behind a
       * model is built until the ViewModel factory calls get. Raw Provider casts let the typed
       * providers sit under the wildcard value type. The expected size of 7 matches the seven
       * entries, and build would throw IllegalArgumentException on a repeated key.
       */
      public final Map<String, Provider<ViewModelAssistedFactory<? extends ViewModel>>> getViewModelFactoryMap() {
        return ImmutableMap.<String, Provider<ViewModelAssistedFactory<? extends ViewModel>>>builderWithExpectedSize(7)
            .put("agi.app.account.AccountModel", (Provider) getConnectivityProvider())
            .put("agi.app.account.AuthModel", (Provider) getAuthModelProvider())
            .put("agi.app.purchase.BillingModel", (Provider) getBillingProviderMap())
            .put("agi.app.send.addressbook.ClientContactsModel", (Provider) getClientContactsService())
            .put("agi.app.send.addressbook.DeviceContactsModel", (Provider) getDeviceContactsProvider())
            .put("agi.app.outbox.OutboxModel", (Provider) getOutboxModelProvider())
            .put("agi.app.account.RegisterModel", (Provider) getRegisterModelProvider())
            .build();
      }

      /**
       * Despite its name this builds an OutboxModelFactory from the ApiClient provider. It is
       * reached through ActivitySwitchingProvider id 8.
       */
      public final OutboxModelFactory getDeviceContactsRepo() {
        return OutboxModelFactory_Factory.create(getFragmentSession());
      }

      public final Provider<OutboxModelFactory> getOutboxModelProvider() {
        Object local = outboxModelFactoryProvider;
        if (local == null) {
          // Id 8 makes get() call getDeviceContactsRepo, which returns the OutboxModelFactory this
          // field's type expects.
          local = new ActivitySwitchingProvider<OutboxModelFactory>(8);
          outboxModelFactoryProvider = (Provider<OutboxModelFactory>) local;
        }
        return (Provider<OutboxModelFactory>) local;
      }

      public final RegisterModelFactory getLaunchDeps() {
        // Builds the register factory from the ApiClient provider and the root Resources provider;
        // neither value is evaluated until the factory calls get. It is reached through id 9.
        return RegisterModelFactoryProvider.create(getFragmentSession(), getResourcesProvider());
      }

      public final Provider<RegisterModelFactory> getRegisterModelProvider() {
        Object local = registerModelFactoryProvider;
        if (local == null) {
          local = new ActivitySwitchingProvider<RegisterModelFactory>(9);
          registerModelFactoryProvider = (Provider<RegisterModelFactory>) local;
        }
        return (Provider<RegisterModelFactory>) local;
      }

      public final AccountModelFactory getSingletonCache() {
        // Builds the account factory from the same two providers as getLaunchDeps; it is reached
        // through id 0.
        return AccountModelFactoryProvider.create(getFragmentSession(), getResourcesProvider());
      }

      public final Provider<AccountModelFactory> getConnectivityProvider() {
        Object local = accountModelFactoryProvider;
        if (local == null) {
          local = new ActivitySwitchingProvider<AccountModelFactory>(0);
          accountModelFactoryProvider = (Provider<AccountModelFactory>) local;
        }
        return (Provider<AccountModelFactory>) local;
      }

      /**
       * Built once per activity component from the view module, the application context and a
       * tracker. The tracker is requested only on that first call, so later calls return the
       * stored settings, although getActivityInjector itself is not memoized.
       */
      public final ViewToggleSettings getDeviceContactsModel() {
        Object local = viewToggleSettings;
        if (local instanceof MemoizedSentinel) {
          synchronized (local) {
            local = viewToggleSettings;
            if (local instanceof MemoizedSentinel) {
              local = ReporterProvider.provideReporter(viewModule, ApplicationContextModule_ProvideContextFactory.provideContext(appContextModule), getActivityInjector());
              viewToggleSettings = DoubleCheck.reentrantCheck(viewToggleSettings, local);
            }
          }
        }
        return (ViewToggleSettings) local;
      }

      /**
       * The first call forces getDeviceContactsModel before the renderer module runs, so one call
       * here can create two memoized objects in that order.
       */
      public final PresenterFactory getAccountStore() {
        Object local = presenterFactory;
        if (local instanceof MemoizedSentinel) {
          synchronized (local) {
            local = presenterFactory;
            if (local instanceof MemoizedSentinel) {
              local = RendererProvider.provideRenderer(viewModule, ApplicationContextModule_ProvideContextFactory.provideContext(appContextModule), getDeviceContactsModel());
              presenterFactory = DoubleCheck.reentrantCheck(presenterFactory, local);
            }
          }
        }
        return (PresenterFactory) local;
      }

      public final AuthModelFactory getAccountSessionProvider() {
        // Builds the auth factory from the ApiClient provider (id 1) and the AccountPreferences
        // provider (id 3); both stay unevaluated until the factory asks. It is reached through id
        // 2.
        return AuthModelFactoryProvider.create(getFragmentSession(), getAccountPreferencesProvider());
      }

      public final Provider<AuthModelFactory> getAuthModelProvider() {
        Object local = authModelFactoryProvider;
        if (local == null) {
          local = new ActivitySwitchingProvider<AuthModelFactory>(2);
          authModelFactoryProvider = (Provider<AuthModelFactory>) local;
        }
        return (Provider<AuthModelFactory>) local;
      }

      public final AccountPreferences getAccountServiceProvider() {
        // Not cached: each call builds AccountPreferences from the client module and the
        // application context. It is reached through id 3.
        return HelperProvider.provideHelper(accountModule, ApplicationContextModule_ProvideContextFactory.provideContext(appContextModule));
      }

      public final Provider<AccountPreferences> getAccountPreferencesProvider() {
        Object local = accountPreferencesProvider;
        if (local == null) {
          local = new ActivitySwitchingProvider<AccountPreferences>(3);
          accountPreferencesProvider = (Provider<AccountPreferences>) local;
        }
        return (Provider<AccountPreferences>) local;
      }

      public final BillingModelFactory getBillingProvider() {
        // Receives provider id 5 rather than a helper, so the SubscriptionPurchaseHelper, with its
        // client and purchase manager, is built only when the billing model factory calls get. It
        // is reached through id 4.
        return BillingModelFactoryFactory.newInstance(getClientContactsProvider());
      }

      public final Provider<BillingModelFactory> getBillingProviderMap() {
        Object local = billingModelFactoryProvider;
        if (local == null) {
          local = new ActivitySwitchingProvider<BillingModelFactory>(4);
          billingModelFactoryProvider = (Provider<BillingModelFactory>) local;
        }
        return (Provider<BillingModelFactory>) local;
      }

      public final SubscriptionPurchaseHelper getPurchaseProvider() {
        // Each call builds a helper from a fresh getStateService client and a fresh
        // getBillingManager result. Since provider id 5 calls this method on every get, two gets
        // give two separately built helpers as far as this class goes.
        return BillingServiceProvider.provideBillingService(purchaseModule, ApplicationContextModule_ProvideContextFactory.provideContext(appContextModule), getStateService(), getBillingManager());
      }

      public final Provider<SubscriptionPurchaseHelper> getClientContactsProvider() {
        Object local = subscriptionPurchaseHelperProvider;
        if (local == null) {
          local = new ActivitySwitchingProvider<SubscriptionPurchaseHelper>(5);
          subscriptionPurchaseHelperProvider = (Provider<SubscriptionPurchaseHelper>) local;
        }
        return (Provider<SubscriptionPurchaseHelper>) local;
      }

      public final ClientContactsModelCreator getSearchService() {
        // Builds the client contacts creator from the ApiClient provider; it is reached through id
        // 6.
        return ClientContactsModelCreatorFactory.newInstance(getFragmentSession());
      }

      public final Provider<ClientContactsModelCreator> getClientContactsService() {
        Object local = clientContactsModelCreatorProvider;
        if (local == null) {
          local = new ActivitySwitchingProvider<ClientContactsModelCreator>(6);
          clientContactsModelCreatorProvider = (Provider<ClientContactsModelCreator>) local;
        }
        return (Provider<ClientContactsModelCreator>) local;
      }

      public final DeviceContactsModelCreator getAccountDisplayStore() {
        // Uses the root ContentResolver provider, so the resolver is fetched from the application
        // context only when the creator asks for it. It is reached through id 7.
        return DeviceContactsModelCreatorFactory.newInstance(getContentResolverProvider());
      }

      public final Provider<DeviceContactsModelCreator> getDeviceContactsProvider() {
        Object local = deviceContactsModelCreatorProvider;
        if (local == null) {
          local = new ActivitySwitchingProvider<DeviceContactsModelCreator>(7);
          deviceContactsModelCreatorProvider = (Provider<DeviceContactsModelCreator>) local;
        }
        return (Provider<DeviceContactsModelCreator>) local;
      }

      /**
       * The first call forces getSubscriptionModule and then getAccountStore, which itself forces
       * getDeviceContactsModel, before the factory module runs with the activity. Later calls
       * return the stored TemplateFactory.
       */
      public final TemplateFactory getSignatureStore() {
        Object local = templateFactory;
        if (local instanceof MemoizedSentinel) {
          synchronized (local) {
            local = templateFactory;
            if (local instanceof MemoizedSentinel) {
              local = FactoryProvider.provideFactory(viewModule, activity, getSubscriptionModule(), getAccountStore());
              templateFactory = DoubleCheck.reentrantCheck(templateFactory, local);
            }
          }
        }
        return (TemplateFactory) local;
      }

      /**
       * Not memoized: each call wraps the activity, the Application and a newly built factory map
       * into a new ViewModelProvider.Factory.
       */
      public final ViewModelProvider.Factory getViewModelStore() {
        return ViewModelFactoryModules_ActivityModule_ProvideFactoryFactory.provideFactory(activity, ApplicationContextModule_ProvideApplicationFactory.provideApplication(appContextModule), getViewModelFactoryMap());
      }

      /**
       * Provider id 1. Because getStateService is not cached, each get on it yields a client from
       * a new module call.
       */
      public final Provider<ApiClient> getFragmentSession() {
        Object local = apiClientProvider;
        if (local == null) {
          local = new ActivitySwitchingProvider<ApiClient>(1);
          apiClientProvider = (Provider<ApiClient>) local;
        }
        return (Provider<ApiClient>) local;
      }

      @Override
      public Set<ViewModelProvider.Factory> injectedTypes() {
        // A one-element set holding the factory built on this call, with the activity as owner.
        return ImmutableSet.<ViewModelProvider.Factory>of(getViewModelStore());
      }

      /**
       * Built once from the view module and the application context only. It depends on no other
       * memoized field, which makes it the base of the template and catalog chains.
       */
      public final ContentSource getSubscriptionModule() {
        Object local = contentSource;
        if (local instanceof MemoizedSentinel) {
          synchronized (local) {
            local = contentSource;
            if (local instanceof MemoizedSentinel) {
              local = CatalogLoaderProvider.provideCatalogLoader(viewModule, ApplicationContextModule_ProvideContextFactory.provideContext(appContextModule));
              contentSource = DoubleCheck.reentrantCheck(contentSource, local);
            }
          }
        }
        return (ContentSource) local;
      }

      public final CardLoader getFolderSharing() {
        // Not cached: each call builds a card loader from the image loader module. Only
        // PreviewLoadingFragment receives one here.
        return ImageLoaderProvider.provideImageLoader(imageLoaderModule, ApplicationContextModule_ProvideContextFactory.provideContext(appContextModule));
      }

      /**
       * On the first call the ContentSource is created or reused, then the TemplateFactory, which
       * reuses that same ContentSource, and only then the CatalogLoader. CatalogFragment instances
       * of one activity component therefore receive one shared loader.
       */
      public final CatalogLoader getPreviewStore() {
        Object local = catalogLoader;
        if (local instanceof MemoizedSentinel) {
          synchronized (local) {
            local = catalogLoader;
            if (local instanceof MemoizedSentinel) {
              local = ActivityViewProvider.provideActivityView(viewModule, activity, getSubscriptionModule(), getSignatureStore());
              catalogLoader = DoubleCheck.reentrantCheck(catalogLoader, local);
            }
          }
        }
        return (CatalogLoader) local;
      }

      public final ApiClient getStateService() {
        // Not cached: each call builds a client from the client module and the application
        // context. Provider id 1 and getPurchaseProvider both call it.
        return ClientProvider.provideClient(accountModule, ApplicationContextModule_ProvideContextFactory.provideContext(appContextModule));
      }

      public final PurchaseManager getBillingManager() {
        return PurchaseManagerProvider.providePurchaseManager(purchaseModule, ApplicationContextModule_ProvideContextFactory.provideContext(appContextModule));
      }

      /**
       * Each call builds a new loader from the service module, but always over the activity's
       * single memoized ContentSource.
       */
      public final OwnedProductsLoader getCardStore() {
        return ServiceProvider.provideService(webServiceModule, ApplicationContextModule_ProvideContextFactory.provideContext(appContextModule), getSubscriptionModule());
      }

      public final AnalyticsTracker getActivityInjector() {
        // Same construction as the root's singletonComponent: the reporter module is called again
        // on each request.
        return ReporterSetProvider.provideReporter(sharedPrefsModule, ApplicationContextModule_ProvideContextFactory.provideContext(appContextModule));
      }

      public final CalleLinShieldsActivity injectShieldsImpl(CalleLinShieldsActivity instance) {
        ActivityInjector.inject(instance, getActivityInjector());
        return instance;
      }

      public final DeviceContactsActivity injectDeviceContactsImpl(DeviceContactsActivity instance) {
        ActivityInjector.inject(instance, getActivityInjector());
        return instance;
      }

      /**
       * Besides the tracker, the splash screen receives the shared ContentSource and then the
       * TemplateFactory. getSignatureStore reuses the ContentSource created for setWidget, so both
       * helpers see the same instance.
       */
      public final SplashActivity injectSplashImpl(SplashActivity instance) {
        ActivityInjector.inject(instance, getActivityInjector());
        SplashInjector.setWidget(instance, getSubscriptionModule());
        SplashInjector.setHelper(instance, getSignatureStore());
        return instance;
      }

      public final AccountSettingsActivity injectAccountSettingsImpl(AccountSettingsActivity instance) {
        ActivityInjector.inject(instance, getActivityInjector());
        return instance;
      }

      public final HomePageActivity injectHomePageImpl(HomePageActivity instance) {
        ActivityInjector.inject(instance, getActivityInjector());
        return instance;
      }

      public final RegisterActivity injectRegisterImpl(RegisterActivity instance) {
        ActivityInjector.inject(instance, getActivityInjector());
        return instance;
      }

      public final SendEmailActivity injectSendEmailImpl(SendEmailActivity instance) {
        ActivityInjector.inject(instance, getActivityInjector());
        // The send email screen receives an OwnedProductsLoader built for this call, in addition
        // to the tracker.
        SendEmailActivityBinder.bind(instance, getCardStore());
        return instance;
      }

      public final OutboxActivity injectOutboxImpl(OutboxActivity instance) {
        ActivityInjector.inject(instance, getActivityInjector());
        return instance;
      }

      public final UpdateUserNameActivity injectUpdateUserNameImpl(UpdateUserNameActivity instance) {
        ActivityInjector.inject(instance, getActivityInjector());
        return instance;
      }

      public final CardBuilderActivity injectCardBuilderImpl(CardBuilderActivity instance) {
        ActivityInjector.inject(instance, getActivityInjector());
        // The data field gets a loader built for this call, and the renderer field the memoized
        // ContentSource, which is the same ContentSource that loader was built over.
        CardBuilderInjectors.injectDataField(instance, getCardStore());
        CardBuilderInjectors.injectRendererField(instance, getSubscriptionModule());
        return instance;
      }

      public final UpdateUserPasswordActivity injectUpdateUserPasswordImpl(
          UpdateUserPasswordActivity instance) {
        ActivityInjector.inject(instance, getActivityInjector());
        return instance;
      }

      public final CardDisplayActivity injectCardDisplayImpl(CardDisplayActivity instance) {
        ActivityInjector.inject(instance, getActivityInjector());
        return instance;
      }

      public final CardPreviewActivity injectCardPreviewImpl(CardPreviewActivity instance) {
        ActivityInjector.inject(instance, getActivityInjector());
        return instance;
      }

      public final PhotoActivity injectPhotoImpl(PhotoActivity instance) {
        ActivityInjector.inject(instance, getActivityInjector());
        return instance;
      }

      public final MessageActivity injectMessageImpl(MessageActivity instance) {
        ActivityInjector.inject(instance, getActivityInjector());
        return instance;
      }

      public final UpdateUserEmailActivity injectUpdateUserEmailImpl(UpdateUserEmailActivity instance) {
        ActivityInjector.inject(instance, getActivityInjector());
        return instance;
      }

      public final SignInActivity injectSignInImpl(SignInActivity instance) {
        ActivityInjector.inject(instance, getActivityInjector());
        return instance;
      }

      public final UpgradeShieldActivity injectUpgradeShieldImpl(UpgradeShieldActivity instance) {
        ActivityInjector.inject(instance, getActivityInjector());
        return instance;
      }

      public final WebViewActivity injectWebViewImpl(WebViewActivity instance) {
        ActivityInjector.inject(instance, getActivityInjector());
        return instance;
      }

      public final SendConfirmationActivity injectSendConfirmationImpl(SendConfirmationActivity instance) {
        ActivityInjector.inject(instance, getActivityInjector());
        return instance;
      }

      public final LaunchActivity injectLaunchImpl(LaunchActivity instance) {
        ActivityInjector.inject(instance, getActivityInjector());
        return instance;
      }

      public final EnterMessageActivity injectEnterMessageImpl(EnterMessageActivity instance) {
        ActivityInjector.inject(instance, getActivityInjector());
        return instance;
      }

      public final SignatureActivity injectSignatureImpl(SignatureActivity instance) {
        ActivityInjector.inject(instance, getActivityInjector());
        return instance;
      }

      public final SendOptionsActivity injectSendOptionsImpl(SendOptionsActivity instance) {
        ActivityInjector.inject(instance, getActivityInjector());
        return instance;
      }

      // Lazily resolves one activity-scoped binding; the id selects which one.
      public final class ActivitySwitchingProvider<T> implements Provider<T> {
        /**
         * Fixed at construction. Ids 0 to 9 select, in order, the account, API client, auth,
         * preferences, billing, purchase helper, client contacts, device contacts, outbox and
         * register bindings.
         */
        public final int id;

        public ActivitySwitchingProvider(int id) {
          this.id = id;
        }

        @Override
        public T get() {
          // Every get runs the chosen method again without caching. The provider from
          // getAuthModelProvider has id 2, so each get calls getAccountSessionProvider anew, and
          // an id outside 0 to 9 throws AssertionError with that id.
          switch (id) {
            case 0:
              return (T) getSingletonCache();
            case 1:
              return (T) getStateService();
            case 2:
              return (T) getAccountSessionProvider();
            case 3:
              return (T) getAccountServiceProvider();
            case 4:
              return (T) getBillingProvider();
            case 5:
              return (T) getPurchaseProvider();
            case 6:
              return (T) getSearchService();
            case 7:
              return (T) getAccountDisplayStore();
            case 8:
              return (T) getDeviceContactsRepo();
            case 9:
              return (T) getLaunchDeps();
            default:
              throw new AssertionError(id);
          }
        }
      }

      public final class FragmentCBuilder implements FragmentComponentBuilder {
        /**
         * Stays null until fragment() or setFragment is called; build checks it before creating
         * the component.
         */
        public Fragment fragment;

        @Override
        public FragmentComponentBuilder fragment(Fragment fragment) {
          setFragment(fragment);
          return this;
        }

        @Override
        public FragmentComponent build() {
          // Throws IllegalStateException naming Fragment when no fragment was set.
          Preconditions.checkBuilderRequirement(fragment, Fragment.class);
          return new FragmentComponentImpl(fragment);
        }

        public FragmentCBuilder setFragment(Fragment fragment) {
          this.fragment = Preconditions.checkNotNull(fragment);
          return this;
        }
      }

      /**
       * Inner class of the activity component. Its calls to getSubscriptionModule, getPreviewStore
       * and getViewModelFactoryMap go to the enclosing activity component, so fragments built from
       * one activity component share its memoized objects.
       */
      public final class FragmentComponentImpl extends FragmentComponent {
        /**
         * Read only by getFragmentRegisterModel, where it becomes the owner of the ViewModel
         * factory.
         */
        public final Fragment fragment;

        public FragmentComponentImpl(Fragment fragmentParam) {
          this.fragment = fragmentParam;
        }

        @Override
        public void injectSignInFragmentImpl(SignInFragment arg0) {
          injectSignInFragment(arg0);
        }

        @Override
        public void injectCatalogFragment(CatalogFragment arg0) {
          injectCatalogImpl(arg0);
        }

        @Override
        public void injectMoreFragment(MoreFragment arg0) {
          injectMoreImpl(arg0);
        }

        @Override
        public void injectSubscribeUpsellImpl(SubscribeUpsellFragment arg0) {
          injectSubscribeUpsellFragment2(arg0);
        }

        @Override
        public void injectRegisterAccountImpl(RegisterAccountFragment arg0) {
          injectRegisterAccountFragment(arg0);
        }

        @Override
        public void injectStateImpl(StateFragment arg0) {
          injectStateFragment(arg0);
        }

        @Override
        public void injectGalleryImpl(GalleryFragment arg0) {
          injectGalleryFragment(arg0);
        }

        @Override
        public void injectUpdateUserNameFragmentImpl(UpdateUserNameFragment arg0) {
          injectUpdateUserNameFragment(arg0);
        }

        @Override
        public void injectAccountOptionsImpl(AccountOptionsFragment arg0) {
          injectAccountOptionsFragment(arg0);
        }

        @Override
        public void injectResetPasswordImpl(ResetPasswordFragment arg0) {
          injectResetPasswordFragment(arg0);
        }

        @Override
        public void injectOutboxFragmentImpl(OutboxFragment arg0) {
          injectOutbox(arg0);
        }

        @Override
        public void injectLocatorImpl(LocatorFragment arg0) {
          injectLocatorFragment(arg0);
        }

        @Override
        public void injectUpdatePasswordFragment(UpdateUserPasswordFragment arg0) {
          injectUpdateUserPasswordFragment(arg0);
        }

        @Override
        public Set<ViewModelProvider.Factory> fragmentSingletons() {
          // A one-element set holding a factory built on this call for this fragment.
          return ImmutableSet.<ViewModelProvider.Factory>of(getFragmentRegisterModel());
        }

        @Override
        public void injectPreviewLoadingImpl(PreviewLoadingFragment arg0) {
          injectPreviewLoadingFragment(arg0);
        }

        @Override
        public void injectWebViewFragmentImpl(WebViewFragment arg0) {
          injectWebViewFragment(arg0);
        }

        @Override
        public void injectPasswordExpiredDialogFragment(PasswordExpiredDialogFragment arg0) {
        }

        @Override
        public void injectSubscriptionModal(SubscriptionModal arg0) {

        }

        @Override
        public void injectSubscriptionImpl(SubscriptionFragment arg0) {
          injectSubscriptionFragment(arg0);
        }

        @Override
        public void injectUpdateEmailFragmentImpl(UpdateUserEmailFragment arg0) {
          injectUpdateUserEmailFragment(arg0);
        }

        /**
         * The tracker is set first, then a loader built for this call, then the activity's shared
         * ContentSource, which is the same ContentSource that loader was built over.
         */
        public final StateFragment injectStateFragment(StateFragment instance) {
          FragmentInjector.inject(instance, getFragmentActivityScope());
          StateFragmentFieldInjector.injectService(instance, getFragmentNavigator());
          StateFragmentFieldInjector.injectCatalogLoader(instance, getSubscriptionModule());
          return instance;
        }

        public final UpdateUserPasswordFragment injectUpdateUserPasswordFragment(
            UpdateUserPasswordFragment instance) {
          FragmentInjector.inject(instance, getFragmentActivityScope());
          return instance;
        }

        /**
         * getPreviewStore may create the ContentSource, the TemplateFactory and the CatalogLoader
         * on first use; every later CatalogFragment of the same activity component receives that
         * same loader.
         */
        public final CatalogFragment injectCatalogImpl(CatalogFragment instance) {
          FragmentInjector.inject(instance, getFragmentActivityScope());
          FragmentLoaderBinder.setLoader(instance, getPreviewStore());
          return instance;
        }

        public final RegisterAccountFragment injectRegisterAccountFragment(
            RegisterAccountFragment instance) {
          FragmentInjector.inject(instance, getFragmentActivityScope());
          return instance;
        }

        public final PreviewLoadingFragment injectPreviewLoadingFragment(PreviewLoadingFragment instance) {
          FragmentInjector.inject(instance, getFragmentActivityScope());
          // The model is a CardLoader built for this call from the activity component's image
          // loader module.
          FragmentBinder.bindModel(instance, getFolderSharing());
          return instance;
        }

        public final AccountOptionsFragment injectAccountOptionsFragment(
            AccountOptionsFragment instance) {
          // This fragment gets the tracker only through its own setListener helper, not through
          // FragmentInjector.
          AccountOptionsInjector.setListener(instance, getFragmentActivityScope());
          return instance;
        }

        public final UpdateUserNameFragment injectUpdateUserNameFragment(UpdateUserNameFragment instance) {
          FragmentInjector.inject(instance, getFragmentActivityScope());
          return instance;
        }

        public final SignInFragment injectSignInFragment(SignInFragment instance) {
          FragmentInjector.inject(instance, getFragmentActivityScope());
          return instance;
        }

        public final UpdateUserEmailFragment injectUpdateUserEmailFragment(
            UpdateUserEmailFragment instance) {
          FragmentInjector.inject(instance, getFragmentActivityScope());
          return instance;
        }

        public final OutboxFragment injectOutbox(OutboxFragment instance) {
          FragmentInjector.inject(instance, getFragmentActivityScope());
          return instance;
        }

        public final GalleryFragment injectGalleryFragment(GalleryFragment instance) {
          FragmentInjector.inject(instance, getFragmentActivityScope());
          // The state is the shared ContentSource, set before the data source, and the data source
          // is a loader built for this call over that same ContentSource.
          GalleryFragmentBinder.setState(instance, getSubscriptionModule());
          GalleryFragmentBinder.setDataSource(instance, getFragmentNavigator());
          return instance;
        }

        public final LocatorFragment injectLocatorFragment(LocatorFragment instance) {
          FragmentInjector.inject(instance, getFragmentActivityScope());
          return instance;
        }

        public final ResetPasswordFragment injectResetPasswordFragment(ResetPasswordFragment instance) {
          FragmentInjector.inject(instance, getFragmentActivityScope());
          return instance;
        }

        public final WebViewFragment injectWebViewFragment(WebViewFragment instance) {
          FragmentInjector.inject(instance, getFragmentActivityScope());
          return instance;
        }

        public final SubscribeUpsellFragment injectSubscribeUpsellFragment2(
            SubscribeUpsellFragment instance) {
          // Like AccountOptionsFragment, this fragment receives the tracker only through its own
          // setListener helper.
          SubscribeUpsellInjector.setListener(instance, getFragmentActivityScope());
          return instance;
        }

        public final MoreFragment injectMoreImpl(MoreFragment instance) {
          FragmentInjector.inject(instance, getFragmentActivityScope());
          return instance;
        }

        public final SubscriptionFragment injectSubscriptionFragment(SubscriptionFragment instance) {
          FragmentInjector.inject(instance, getFragmentActivityScope());
          return instance;
        }

        /**
         * Same construction as the activity component's getActivityInjector: the reporter module
         * is called again for each fragment injection.
         */
        public final AnalyticsTracker getFragmentActivityScope() {
          return ReporterSetProvider.provideReporter(sharedPrefsModule, ApplicationContextModule_ProvideContextFactory.provideContext(appContextModule));
        }

        public final OwnedProductsLoader getFragmentNavigator() {
          // Same construction as the activity's getCardStore: a new loader per call over the
          // enclosing activity's memoized ContentSource.
          return ServiceProvider.provideService(webServiceModule, ApplicationContextModule_ProvideContextFactory.provideContext(appContextModule), getSubscriptionModule());
        }

        public final ViewModelProvider.Factory getFragmentRegisterModel() {
          // Uses the fragment, rather than the activity, as the factory owner, but the same kind
          // of freshly built factory map, so activity and fragment factories resolve the same
          // seven ViewModel names.
          return ViewModelFactoryModules_FragmentModule_ProvideFactoryFactory.provideFactory(fragment, ApplicationContextModule_ProvideApplicationFactory.provideApplication(appContextModule), getViewModelFactoryMap());
        }
      }
    }
  }
}
