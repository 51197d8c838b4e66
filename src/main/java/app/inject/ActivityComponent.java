/*
 * Gathers in one abstract type every interface an activity's Hilt component has to offer: Hilt's
 * entry points for building fragment components and view model factories, plus the app's
 * per-screen injector interfaces. Each injector method is a one-line bridge that forwards to an
 * abstract member for that exact activity type, whose body the concrete subclass supplies. An
 * activity base casts its component to its injector interface and calls the bridge, so the call
 * always ends in that abstract member. The view model factory is the only method here that builds
 * anything, and it draws on injectedTypes().
 */
package app.inject;

import androidx.lifecycle.ViewModelProvider;

import app.account.update.BirthdayUpdateInjector;
import app.account.update.EmailUpdateInjector;
import app.account.update.NameUpdateInjector;
import app.account.update.PasswordUpdateInjector;
import app.account.update.UpdateConfirmationInjector;
import app.account.update.ZipCodeUpdateInjector;
import app.account2.AccountSettingsComponent;
import app.account2.RegisterComponent;
import app.account2.SignInComponent;
import app.cardbuilder.CardBuilderInjector;
import app.common.AppShieldInjector;
import app.common.LaunchInjector;
import app.common.ShieldsInjector;
import app.common.UpgradeShieldInjector;
import app.homepage.HomePageInjector;
import app.injection.preview.CardDisplayInjector;
import app.injection.preview.CardPreviewInjector;
import app.outbox2.OutboxInjector;
import app.send.DeviceContactsActivityInjector;
import app.send.SendConfirmationActivityInjector;
import app.send.SendEmailActivityInjector;
import app.send.SendOptionsActivityInjector;
import app.splash.SplashComponent;
import app.webview2.WebViewComponent;

import agi.app.account.update.UpdateConfirmationActivity;
import agi.app.account.update.UpdateUserBirthdayActivity;
import agi.app.account.update.UpdateUserZipCodeActivity;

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
import com.callelin.displaypreview.CardDisplayActivity;
import com.callelin.displaypreview.CardPreviewActivity;
import com.callelin.homepage.HomePageActivity;
import com.callelin.outbox.OutboxActivity;
import com.callelin.send.SendConfirmationActivity;
import com.callelin.send.SendEmailActivity;
import com.callelin.send.SendOptionsActivity;

import dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories;
import dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories_InternalFactoryFactory_Factory;
import dagger.hilt.android.internal.managers.FragmentComponentManager;
import dagger.hilt.internal.GeneratedComponent;

import j.e.k.message.EnterMessageInjector;
import j.e.k.message.MessageInjector;
import j.e.k.photo.PhotoInjector;
import j.e.k.signature.SignatureInjector;

import java.util.Collections;
import java.util.Set;

/**
 * One activity's component, as its Hilt base reaches it: the entry points the Hilt managers use,
 * and every injector the activity bases cast it to, each led to the member that injects.
 */
public abstract class ActivityComponent implements dagger.hilt.android.components.ActivityComponent,
    GeneratedComponent, FragmentComponentManager.FragmentComponentBuilderEntryPoint,
    DefaultViewModelFactories.ActivityEntryPoint, AccountSettingsComponent, RegisterComponent,
    SignInComponent, SplashComponent, WebViewComponent, DeviceContactsActivityInjector,
    LaunchInjector, ShieldsInjector, UpgradeShieldInjector, HomePageInjector, OutboxInjector,
    CardBuilderInjector, CardDisplayInjector, CardPreviewInjector, PhotoInjector, MessageInjector,
    EnterMessageInjector, SignatureInjector, EmailUpdateInjector, NameUpdateInjector,
    PasswordUpdateInjector, SendEmailActivityInjector, SendOptionsActivityInjector,
    SendConfirmationActivityInjector, AppShieldInjector, BirthdayUpdateInjector,
    ZipCodeUpdateInjector, UpdateConfirmationInjector {

  /**
   * Hilt's fragment component manager gets the builder for each fragment's component through
   * FragmentComponentBuilderEntryPoint; narrowing the return type to the app's
   * FragmentComponentBuilder makes build() yield the app's FragmentComponent, whose injectors the
   * fragment bases need.
   */
  @Override
  public abstract FragmentComponentBuilder fragmentComponentBuilder();

  /**
   * Supplies the factory set that getHiltInternalFactoryFactory places in its fourth argument; it
   * is read again on every call of that method.
   */
  public abstract Set<ViewModelProvider.Factory> injectedTypes();

  /**
   * One abstract member per activity type. To add an activity, add a member here, add its injector
   * interface to the implements list and add a bridge below; an activity base that casts to an
   * interface this class doesn't implement fails with ClassCastException at runtime.
   */
  public abstract void injectLaunchActivity(LaunchActivity activity);
  public abstract void injectShields(CalleLinShieldsActivity activity);
  public abstract void injectUpgradeShieldActivity(UpgradeShieldActivity activity);
  public abstract void injectHomePageActivity(HomePageActivity activity);
  public abstract void injectOutboxActivity(OutboxActivity activity);
  public abstract void injectCardBuilderActivity(CardBuilderActivity activity);
  public abstract void injectCardDisplayActivity(CardDisplayActivity activity);
  public abstract void injectCardPreviewActivity(CardPreviewActivity activity);
  public abstract void injectPhotoActivity(PhotoActivity activity);
  public abstract void injectMessageActivity(MessageActivity activity);
  public abstract void injectEnterMessageActivity(EnterMessageActivity activity);
  public abstract void injectSignatureActivity(SignatureActivity activity);
  public abstract void injectUpdateUserEmailActivity(UpdateUserEmailActivity activity);
  public abstract void injectUpdateUserNameActivity(UpdateUserNameActivity activity);
  public abstract void injectUpdateUserPasswordActivity(UpdateUserPasswordActivity activity);
  public abstract void injectSendEmailActivity(SendEmailActivity activity);
  public abstract void injectSendOptionsActivity(SendOptionsActivity activity);
  public abstract void injectSendConfirmationActivity(SendConfirmationActivity activity);
  public abstract void injectAppShieldActivity(AppShieldActivity activity);
  /**
   * The birthday, zip code and confirmation activities come from agi.app.account.update, while the
   * email, name and password ones come from com.callelin.account.update, so keep the imports
   * matched when editing these members.
   */
  public abstract void injectUpdateUserBirthdayActivity(UpdateUserBirthdayActivity activity);
  public abstract void injectUpdateUserZipCodeActivity(UpdateUserZipCodeActivity activity);
  public abstract void injectUpdateConfirmationActivity(UpdateConfirmationActivity activity);

  // The activity's view model factory comes from injectedTypes(); no @HiltViewModel keys.
  @Override
  public DefaultViewModelFactories.InternalFactoryFactory getHiltInternalFactoryFactory() {
    // Compared with FragmentComponent, the fourth argument carries injectedTypes() and the fifth
    // an empty set, while that class fills only the fifth; the first three, two nulls and an empty
    // set, are the same in both. A new factory object is made on every call.
    return DefaultViewModelFactories_InternalFactoryFactory_Factory.newInstance(null,
        Collections.emptySet(), null, injectedTypes(), Collections.emptySet());
  }

  /**
   * Each bridge implements one injector interface method by forwarding to its abstract member;
   * Java picks among the inject overloads by the argument's static type at the call site, so the
   * caller's declared type decides which member runs.
   */
  @Override public void inject(LaunchActivity a) { injectLaunchActivity(a); }
  /**
   * CalleLinShieldsActivity goes to injectShields, the one abstract member not named after its
   * activity class.
   */
  @Override public void inject(CalleLinShieldsActivity a) { injectShields(a); }
  @Override public void inject(UpgradeShieldActivity a) { injectUpgradeShieldActivity(a); }
  /**
   * HomePageInjector and OutboxInjector both name their method injectActivity; the parameter type
   * keeps the two overloads apart.
   */
  @Override public void injectActivity(HomePageActivity a) { injectHomePageActivity(a); }
  @Override public void injectActivity(OutboxActivity a) { injectOutboxActivity(a); }
  @Override public void inject(CardBuilderActivity a) { injectCardBuilderActivity(a); }
  /**
   * CardDisplayInjector and CardPreviewInjector use their own method names, injectCardDisplay and
   * injectCardPreview, so these two bridges are not inject overloads.
   */
  @Override public void injectCardDisplay(CardDisplayActivity a) { injectCardDisplayActivity(a); }
  @Override public void injectCardPreview(CardPreviewActivity a) { injectCardPreviewActivity(a); }
  @Override public void inject(PhotoActivity a) { injectPhotoActivity(a); }
  @Override public void inject(MessageActivity a) { injectMessageActivity(a); }
  @Override public void inject(EnterMessageActivity a) { injectEnterMessageActivity(a); }
  @Override public void inject(SignatureActivity a) { injectSignatureActivity(a); }
  @Override public void inject(UpdateUserEmailActivity a) { injectUpdateUserEmailActivity(a); }
  @Override public void inject(UpdateUserNameActivity a) { injectUpdateUserNameActivity(a); }
  @Override public void inject(UpdateUserPasswordActivity a) { injectUpdateUserPasswordActivity(a); }
  @Override public void inject(SendEmailActivity a) { injectSendEmailActivity(a); }
  @Override public void inject(SendOptionsActivity a) { injectSendOptionsActivity(a); }
  @Override public void inject(SendConfirmationActivity a) { injectSendConfirmationActivity(a); }
  @Override public void inject(AppShieldActivity a) { injectAppShieldActivity(a); }
  @Override public void inject(UpdateUserBirthdayActivity a) { injectUpdateUserBirthdayActivity(a); }
  @Override public void inject(UpdateUserZipCodeActivity a) { injectUpdateUserZipCodeActivity(a); }
  @Override public void inject(UpdateConfirmationActivity a) { injectUpdateConfirmationActivity(a); }
}
