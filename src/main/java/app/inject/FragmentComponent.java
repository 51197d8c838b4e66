/*
 * Gathers in one abstract type every interface a fragment's Hilt component must offer: Hilt's view
 * model factory entry point plus the app's per-fragment injector interfaces. Each interface method
 * is a one-line bridge to an abstract member for that exact fragment type, whose body the concrete
 * subclass supplies. A fragment base that casts its component to its interface and calls the
 * bridge therefore always ends in that member, whatever the bridge is called.
 */
package app.inject;

import agi.app.account.PasswordExpiredDialogFragment;
import agi.app.account.RegisterAccountFragment;
import agi.app.account.ResetPasswordFragment;
import agi.app.account.SignInFragment;
import agi.app.account.UpdateUserEmailFragment;
import agi.app.account.UpdateUserNameFragment;
import agi.app.account.UpdateUserPasswordFragment;
import agi.app.categories.CatalogFragment;
import agi.app.outbox.OutboxFragment;
import agi.app.preview.PreviewLoadingFragment;
import agi.app.webview.WebViewFragment;

import androidx.lifecycle.ViewModelProvider;

import app.account.PasswordExpiredInjector;
import app.account.RegisterAccountInjector;
import app.account.ResetPasswordInjector;
import app.account.SignInFragmentCallback;
import app.account.UpdateEmailFragmentCallback;
import app.account.UpdateNameFragmentCallback;
import app.account.UpdatePasswordInjector;
import app.account2.AccountOptionsComponent;
import app.account2.SubscribeUpsellComponent;
import app.categories.view.CatalogFragmentCallback;
import app.featured.GalleryFragmentConsumer;
import app.injection.preview.StateFragmentInjector;
import app.locator.LocatorComponent;
import app.more.MoreOptionListener;
import app.outbox.OutboxFragmentListener;
import app.render.PreviewListener;
import app.subscription.SubscriptionFragmentInjector;
import app.subscription.SubscriptionModalInjector;
import app.webview.WebViewInjector;

import com.callelin.account.AccountOptionsFragment;
import com.callelin.account.SubscribeUpsellFragment;
import com.callelin.carousel.GalleryFragment;
import com.callelin.displaypreview.StateFragment;
import com.callelin.more.MoreFragment;
import com.callelin.purchase.SubscriptionFragment;
import com.callelin.purchase.SubscriptionModal;
import com.callelin.storelocator.LocatorFragment;

import dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories;
import dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories_InternalFactoryFactory_Factory;
import dagger.hilt.internal.GeneratedComponent;

import java.util.Collections;
import java.util.Set;

/**
 * One fragment's component, as its Hilt base reaches it: every injector the fragment bases cast
 * it to, each led to the member that injects.
 */
public abstract class FragmentComponent implements dagger.hilt.android.components.FragmentComponent,
    GeneratedComponent, DefaultViewModelFactories.FragmentEntryPoint, StateFragmentInjector,
    AccountOptionsComponent, SubscribeUpsellComponent, GalleryFragmentConsumer, MoreOptionListener,
    LocatorComponent, SubscriptionFragmentInjector, SubscriptionModalInjector, SignInFragmentCallback,
    UpdateNameFragmentCallback, UpdateEmailFragmentCallback, RegisterAccountInjector,
    PasswordExpiredInjector, UpdatePasswordInjector, ResetPasswordInjector, CatalogFragmentCallback,
    OutboxFragmentListener, PreviewListener, WebViewInjector {

  /**
   * Supplies the set getHiltInternalFactoryFactory places in its fifth argument; it is read again
   * on every call of that method.
   */
  public abstract Set<ViewModelProvider.Factory> fragmentSingletons();

  /**
   * One abstract member per fragment type. Adding a fragment means a member here, its interface in
   * the implements list and a bridge below; a fragment base casting to an interface this class
   * doesn't implement throws ClassCastException.
   */
  public abstract void injectStateImpl(StateFragment fragment);
  public abstract void injectAccountOptionsImpl(AccountOptionsFragment fragment);
  public abstract void injectSubscribeUpsellImpl(SubscribeUpsellFragment fragment);
  public abstract void injectGalleryImpl(GalleryFragment fragment);
  public abstract void injectMoreFragment(MoreFragment fragment);
  public abstract void injectLocatorImpl(LocatorFragment fragment);
  public abstract void injectSubscriptionImpl(SubscriptionFragment fragment);
  public abstract void injectSubscriptionModal(SubscriptionModal fragment);
  /**
   * The account fragments come from agi.app.account and the catalog, outbox, preview and web view
   * fragments from other agi.app packages, while the rest come from com.callelin, so keep the
   * imports matched when editing.
   */
  public abstract void injectSignInFragmentImpl(SignInFragment fragment);
  public abstract void injectUpdateUserNameFragmentImpl(UpdateUserNameFragment fragment);
  public abstract void injectUpdateEmailFragmentImpl(UpdateUserEmailFragment fragment);
  public abstract void injectRegisterAccountImpl(RegisterAccountFragment fragment);
  public abstract void injectPasswordExpiredDialogFragment(PasswordExpiredDialogFragment fragment);
  public abstract void injectUpdatePasswordFragment(UpdateUserPasswordFragment fragment);
  public abstract void injectResetPasswordImpl(ResetPasswordFragment fragment);
  public abstract void injectCatalogFragment(CatalogFragment fragment);
  public abstract void injectOutboxFragmentImpl(OutboxFragment fragment);
  public abstract void injectPreviewLoadingImpl(PreviewLoadingFragment fragment);
  public abstract void injectWebViewFragmentImpl(WebViewFragment fragment);

  // The fragment's view model factory comes from fragmentSingletons(); no @HiltViewModel keys.
  @Override
  public DefaultViewModelFactories.InternalFactoryFactory getHiltInternalFactoryFactory() {
    // Only the fifth argument carries a set here, fragmentSingletons(); ActivityComponent puts its
    // set in the fourth instead and leaves this one empty. A new factory object is built on every
    // call.
    return DefaultViewModelFactories_InternalFactoryFactory_Factory.newInstance(null,
        Collections.emptySet(), null, Collections.emptySet(), fragmentSingletons());
  }

  /**
   * Each bridge implements its interface's method by forwarding to the matching abstract member;
   * the interface fixes the bridge's name, so names such as accept, apply or attachTo do nothing
   * but inject.
   */
  @Override public void inject(StateFragment f) { injectStateImpl(f); }
  @Override public void injectAccountOptions(AccountOptionsFragment f) { injectAccountOptionsImpl(f); }
  @Override public void injectSubscribeUpsell(SubscribeUpsellFragment f) { injectSubscribeUpsellImpl(f); }
  /**
   * accept only injects the GalleryFragment it is given.
   */
  @Override public void accept(GalleryFragment f) { injectGalleryImpl(f); }
  /**
   * onMoreOptionSelected handles no option choice here; it only injects the MoreFragment it is
   * given.
   */
  @Override public void onMoreOptionSelected(MoreFragment f) { injectMoreFragment(f); }
  @Override public void inject(LocatorFragment f) { injectLocatorImpl(f); }
  @Override public void inject(SubscriptionFragment f) { injectSubscriptionImpl(f); }
  @Override public void inject(SubscriptionModal f) { injectSubscriptionModal(f); }
  /**
   * SignInFragmentCallback, UpdateNameFragmentCallback and UpdateEmailFragmentCallback all name
   * their method apply; the three overloads differ only by fragment type, so the caller's static
   * type picks which member runs.
   */
  @Override public void apply(SignInFragment f) { injectSignInFragmentImpl(f); }
  @Override public void apply(UpdateUserNameFragment f) { injectUpdateUserNameFragmentImpl(f); }
  @Override public void apply(UpdateUserEmailFragment f) { injectUpdateEmailFragmentImpl(f); }
  @Override public void inject(RegisterAccountFragment f) { injectRegisterAccountImpl(f); }
  @Override public void inject(PasswordExpiredDialogFragment f) { injectPasswordExpiredDialogFragment(f); }
  @Override public void inject(UpdateUserPasswordFragment f) { injectUpdatePasswordFragment(f); }
  @Override public void inject(ResetPasswordFragment f) { injectResetPasswordImpl(f); }
  /**
   * attachTo, onFragmentReady and attachFragment likewise only inject the fragment passed in;
   * nothing is attached or started here.
   */
  @Override public void attachTo(CatalogFragment f) { injectCatalogFragment(f); }
  @Override public void onFragmentReady(OutboxFragment f) { injectOutboxFragmentImpl(f); }
  @Override public void attachFragment(PreviewLoadingFragment f) { injectPreviewLoadingImpl(f); }
  @Override public void inject(WebViewFragment f) { injectWebViewFragmentImpl(f); }
}
