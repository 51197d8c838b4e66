/*
 * Activity that lets the user build a card from a catalog item and send it. Each resume loads the
 * item for the draft, then creates, saves or reuses the draft, and ends in onDraftSaved. That runs
 * the account check and renders the front (page 2) and inside (page 3) pages, with taps on the
 * photo, message and signature opening editors that replace this screen. The send button goes
 * through sendCard, which branches on login, the signedIn flag, access and a one-time upsell
 * before opening the send options. Results from sign-in, register and preview set resultOk, and
 * onPostResume turns that into another send.
 */
package com.callelin.cardbuilder;

import agi.analytics.Event;
import agi.apiclient.content.Draft;
import agi.app.AgiAppIntent;
import agi.app.account.AuthModel;
import agi.app.cardbuilder.record.AddAudioFragment;
import agi.app.content.DraftDecorator;
import agi.app.dialog.MessageDialogFragment;
import agi.app.purchase.BillingModel;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.callelin.CalleLinApplication;
import com.callelin.R;
import com.callelin.account.AccountOptionsFragment;
import com.callelin.account.SubscribeUpsellFragment;
import com.callelin.purchase.SubscriptionFragment;

import app.ui.FragmentInjector;
import app.ui.UploaderHolder;
import app.account.AccountEvent;
import app.account.ConfirmationListener;
import app.analytics.order.CategoryTracker;
import app.dialog.SpinnerDialog;
import app.purchase.BillingEvent;
import app.catalog.ContentItem;
import app.catalog.presenter.ContentCallbackAdapter;
import app.catalog.presenter.ContentSource;
import app.client.ClientConfig;
import app.entitlement.OwnedProductsLoader;
import app.entitlement.RegisteredAccessCheck;
import app.util2.Logger;

import app.account2.AgAuthHelper;
import app.cardbuilder.CardBuilderBaseActivity;
import app.design.PathContainer;
import app.design.TextElement;
import app.design.ImageSource;
import app.draft.DraftSession;
import app.draft.RelativeLayoutRenderer;
import app.render.svg.DefaultCardLoader;
import app.common.ConfirmDialogs;
import agi.app.product.RenderableCard;

import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import androidx.navigation.Navigation;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;


import javax.inject.Inject;

public class CardBuilderActivity extends CardBuilderBaseActivity implements AccountOptionsFragment.OnClickListener, SubscribeUpsellFragment.OnClickListener, Observer<BillingEvent>, View.OnClickListener {
	/**
	 * Dialog id handled by onCreateDialog alongside id 100, the spinner; showing it offers
	 * discardDraft.
	 */
	private static final int DISCARD_DRAFT_ALERT_DIALOG = 10016;
	/**
	 * Catalog item set by loadDraft's callback and null until then; onClickPreviewButton returns
	 * early while null, and createDraft, sendCard and showSubscriptionFragment read it.
	 */
	public ContentItem product;
	public BroadcastReceiver uploadReceiver;
	public RelativeLayout frontPage;
	public RelativeLayout insidePage;
	public RelativeLayoutRenderer frontPageRenderer;
	public RelativeLayoutRenderer insidePageRenderer;
	public BillingModel billingModel;
	public AuthModel authModel;
	public View sendButton;
	public Dialog activeDialog;
	public RelativeLayout leftIconHolder;
	public RelativeLayout rightIconHolder;
	/**
	 * Set true by onAccepted and false by onSignInFailed, each also changing the send button
	 * label; sendCard uses it to choose between refreshing access and running the account check
	 * again.
	 */
	public boolean signedIn = false;
	/**
	 * Keeps the subscribe upsell to at most one showing per activity instance.
	 */
	public boolean upsellShown = false;
	/**
	 * Set by onActivityResult and cleared by onPostResume, which then calls sendCard.
	 */
	public Boolean resultOk = false;
	@Inject
	public OwnedProductsLoader subscriptionStore;
	@Inject
	public ContentSource draftLoader;

	/**
	 * Dismisses the progress message and clears the application's uploader before launching send
	 * options with this draft's extras copied in.
	 */
	public final void openSendOptions() {
		MessageDialogFragment.dismissIfShowing(getSupportFragmentManager());
		((UploaderHolder) getApplication()).setUploader(null);
		Intent intent = draftDecorator.createIntentWithAction(AgiAppIntent.toIntentAction(AgiAppIntent.Action.VIEW_SEND_OPTIONS));
		copyExtras(intent);
		startActivity(intent);
	}

	/**
	 * Loads access, then checks it for the given item; allowed goes to onAccepted, anything else
	 * to onSignInFailed, and each calls the listener's matching method if there is one.
	 */
	public final void checkSignInAndProceed(final ContentItem detail, final ConfirmationListener confirmationListener) {
		subscriptionStore.loadAccess(content -> {
			content.checkAccess(detail, (__, allowed) -> {
				if (allowed) {
					onAccepted(confirmationListener);
				} else {
					onSignInFailed(confirmationListener);
				}
			});
		});
	}

	/**
	 * Counterpart of onAccepted: dismisses the message, calls onDismissed, clears signedIn and
	 * shows the sign-in label on the send button.
	 */
	public final void onSignInFailed(ConfirmationListener confirmationListener) {
		MessageDialogFragment.dismissIfShowing(getSupportFragmentManager());
		if (confirmationListener != null) {
			confirmationListener.onDismissed();
		}
		signedIn = false;
		((TextView) findViewById(R.id.cardbuilder_send_button)).setText(R.string.set_sign_in);
	}

	@Override
	public void onChanged(BillingEvent event) {
		// Only a completed subscription purchase acts; other billing events are ignored.
		switch (event.getAction()) {
			case DID_PURCHASE_SUBSCRIPTION:
				onSubscriptionPurchased();
				break;
			default:
				break;
		}
	}

	/**
	 * Marks the user accepted without a listener, so signedIn is true before sendCard runs and it
	 * takes the access-refresh branch.
	 */
	public final void onSubscriptionPurchased() {
		MessageDialogFragment.showIfAbsent(getSupportFragmentManager());
		((CalleLinApplication) getApplicationContext().getApplicationContext()).setSessionManager(null);
		onAccepted(null);
		sendCard();
	}

	/**
	 * With a valid session the observer is attached before autoSignIn starts. It removes itself on
	 * the first event it gets. Auto sign-in, and validation or expired-password errors after a
	 * sign-out, go on to the access check; any other action ends the flow without calling the
	 * listener. Without a valid session the access check runs directly.
	 */
	public final void signInThenProceed(final ContentItem detail, final ConfirmationListener confirmationListener) {
		if (authModel.isSessionValid()) {
			authModel.getLiveData().observe(this, new Observer<AccountEvent>() {
				@Override
				public void onChanged(AccountEvent event) {
					authModel.getLiveData().removeObserver(this);
					switch (event.getAction()) {
						case DID_AUTO_SIGN_IN:
							proceedWithSignInCheck(CardBuilderActivity.this, detail, confirmationListener);
							break;
						case ERROR_VALIDATION:
						case ERROR_PASSWORD_EXPIRED:
							authModel.signOut();
							proceedWithSignInCheck(CardBuilderActivity.this, detail, confirmationListener);
							break;
					}
				}
			});
			authModel.autoSignIn();
		} else {
			checkSignInAndProceed(detail, confirmationListener);
		}
	}

	/**
	 * The early return keeps repeated renderPages calls from stacking icons in the holder.
	 */
	public final void addIconToGroup(ViewGroup group, int id) {
		if (group.getChildCount() > 0) {
			return;
		}
		ImageView imageView = new ImageView(getApplicationContext());
		group.addView(imageView);
		imageView.setImageMatrix(new Matrix());
		imageView.setImageResource(id);
		// Layout params are read after addView, which assigns them; the cast holds because both
		// holders passed in are RelativeLayouts. The icon then takes the holder's own width and
		// height.
		RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) (imageView.getLayoutParams());
		lp.height = group.getLayoutParams().height;
		lp.width = group.getLayoutParams().width;
	}

	@Override
	public void onSignInAg() {
		// Request code 17 marks a sign-in; this variant adds the identity provider id extra, and
		// onSignInCalleLin sends the same action without it.
		Intent intent = new Intent(AgiAppIntent.toIntentAction(AgiAppIntent.Action.VIEW_SIGN_IN));
		intent.putExtra("agi.app.extras.id", getString(R.string.ag_idp_id));
		startActivityForResult(intent, 17);
	}

	@Override
	public void onSignInCalleLin() {
		Intent intent = new Intent(AgiAppIntent.toIntentAction(AgiAppIntent.Action.VIEW_SIGN_IN));
		startActivityForResult(intent, 17);
	}

	@Override
	public void onCreateAccount() {
		// Request code 18 marks registration; onActivityResult treats it like sign-in.
		Intent intent = new Intent(AgiAppIntent.toIntentAction(AgiAppIntent.Action.VIEW_REGISTER));
		intent.putExtra("agi.app.extras.product_id", draftDecorator.getProductId());
		startActivityForResult(intent, 18);
	}

	@Override
	public void onContinue() {
		openSendOptions();
	}

	@Override
	public void onSubscribe() {
		showPurchaseFlow();
	}

	/**
	 * Called after the front page is rendered, so the frame is the last child and is drawn over
	 * the rendered elements, sized to the whole front page.
	 */
	public final void addFrameView() {
		View frame = new View(getApplicationContext());
		frame.setBackgroundResource(R.drawable.cardbuilder_full_frame);
		frontPage.addView(frame);
		frame.getLayoutParams().height = frontPage.getLayoutParams().height;
		frame.getLayoutParams().width = frontPage.getLayoutParams().width;
	}

	public void bindViews() {
		frontPage = (RelativeLayout) findViewById(R.id.cardbuilder_pager_front);
		insidePage = (RelativeLayout) findViewById(R.id.cardbuilder_pager_back);
		leftIconHolder = (RelativeLayout) findViewById(R.id.cardbuilder_pager_back_icon);
		rightIconHolder = (RelativeLayout) findViewById(R.id.cardbuilder_pager_back_icon_right);
		sendButton = findViewById(R.id.cardbuilder_send_button);
		sendButton.setOnClickListener(this);
		// The decorator comes from the launching intent; onRestoreInstanceState and loadDraft in
		// onResume both run later and depend on it.
		draftDecorator = new DraftDecorator(getIntent());
	}

	/**
	 * AG auth users go through signInThenProceed, which may auto sign in first; everyone else goes
	 * straight to the access check.
	 */
	public final void proceedWithAccountCheck(final ContentItem detail, final ConfirmationListener confirmationListener) {
		if (AgAuthHelper.isAgAuthUser(getApplicationContext(), client)) {
			signInThenProceed(detail, confirmationListener);
		} else {
			checkSignInAndProceed(detail, confirmationListener);
		}
	}

	public final void showAccountOptions() {
		new AccountOptionsFragment().show(getSupportFragmentManager(), "AccountOptionsFragment");
	}

	public final void showUpsellDialog() {
		new MaterialAlertDialogBuilder(this).setView(getLayoutInflater().inflate(R.layout.dialog_subscription_upsell, null)).create().show();
	}

	public final void showSubscribeUpsell() {
		new SubscribeUpsellFragment().show(getSupportFragmentManager(), "SubscribeUpsellFragment");
	}

	/**
	 * The renderers are null until renderPages has run, hence the checks; all four containers are
	 * emptied and the draft saver is released if one exists.
	 */
	@Override
	public void releaseResources() {
		super.releaseResources();
		if (frontPageRenderer != null) {
			frontPageRenderer.releaseResources();
		}
		if (insidePageRenderer != null) {
			insidePageRenderer.releaseResources();
		}
		frontPage.removeAllViews();
		insidePage.removeAllViews();
		leftIconHolder.removeAllViews();
		rightIconHolder.removeAllViews();
		System.gc();
		if (draftSaver != null) {
			draftSaver.release();
		}
	}

	public final void showSubscriptionFragment() {
		// Reads product.getId(), so product must already be loaded.
		Navigation.findNavController(this, R.id.card_builder_nav_host).setGraph(R.navigation.subscription_nav_graph, SubscriptionFragment.newInstance(product.getId()));
	}

	/**
	 * Opens the message editor in a new task and finishes this screen, passing the draft extras;
	 * the message extra is added only when it passes both comparisons with the empty text and the
	 * default message.
	 */
	public final void openMessageEditor(CharSequence message) {
		Intent intent = draftDecorator.createIntentWithAction(AgiAppIntent.toIntentAction(AgiAppIntent.Action.ENTER_MESSAGE));
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		copyExtras(intent);
		if (!message.equals("") && !message.equals(getString(R.string.default_message))) {
			intent.putExtra("agi.app.extras.message", message);
		}
		startActivity(intent);
		finish();
	}

	public final void openPhotoEditor() {
		Intent intent = draftDecorator.createIntentWithAction(AgiAppIntent.toIntentAction(AgiAppIntent.Action.EDIT_PHOTO));
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		copyExtras(intent);
		startActivity(intent);
		finish();
	}

	/**
	 * Posting to frontPage defers the work until the layout has been measured, so the page rect
	 * has real sizes. Both pages are rendered into the front page's rect. Each listener runs once
	 * its renderer has built views, then finds the element view by type and attaches the tap
	 * handler that tracks the event and opens the matching editor.
	 */
	public final void renderPages() {
		frontPage.post(() -> {
			RectF pageRect = new RectF(0, 0, frontPage.getMeasuredWidth(), frontPage.getMeasuredHeight());
			RelativeLayoutRenderer.RelativeLayoutListener frontPageListener = () -> {
				View frontPageUserImage = findElementView(frontPage, ImageSource.class);
				frontPageUserImage.setOnClickListener(v -> {
					Event event = new CategoryTracker(Event.Category.CardBuilder, Event.Action.TapAddPhoto).getEvent();
					lifecycle.trackEvent(event);
					openPhotoEditor();
				});
			};
			RelativeLayoutRenderer.RelativeLayoutListener insidePageListener = () -> {
				View message = findElementView(insidePage, TextElement.class);
				message.setOnClickListener(v -> {
                    Event event = new CategoryTracker(Event.Category.CardBuilder, Event.Action.TapAddMessage).getEvent();
					lifecycle.trackEvent(event);
					openMessageEditor(((TextElement) message.getTag()).getText());
				});
				View signature = findElementView(insidePage, PathContainer.class);
				signature.setOnClickListener(v -> {
                    Event event = new CategoryTracker(Event.Category.CardBuilder, Event.Action.TapAddSignature).getEvent();
					lifecycle.trackEvent(event);
					openSignatureEditor(v);
				});
			};
			frontPageRenderer = new RelativeLayoutRenderer(getBaseContext(), frontPage, frontPageListener);
			frontPageRenderer.setRotated(false);
			// Page 2 is the front; the frame and icons are added after rendering so they sit above
			// the rendered content.
			draftDecorator.getProduct().renderPage(2, frontPageRenderer, pageRect);
			addFrameView();
			insidePageRenderer = new RelativeLayoutRenderer(getBaseContext(), insidePage, insidePageListener);
			insidePageRenderer.setRotated(false);
			draftDecorator.getProduct().renderPage(3, insidePageRenderer, pageRect);
			addIconToGroup(leftIconHolder, R.drawable.whimsy_star);
			addIconToGroup(rightIconHolder, R.drawable.pager_back_icon_right);
		});
	}

	@Override
	public void onSaveCancelled() {
		createDraft();
	}

	/**
	 * Passes the tapped signature's size and the inside page's size so the editor can place it,
	 * plus the element's unique id; this screen then finishes.
	 */
	public final void openSignatureEditor(final View v) {
		RectF coverRect = new RectF();
		coverRect.set(0, 0, v.getWidth(), v.getHeight());
		final RectF pageRect = new RectF();
		pageRect.set(0, 0, insidePage.getWidth(), insidePage.getHeight());
		Intent intent = draftDecorator.createIntentWithAction(AgiAppIntent.toIntentAction(AgiAppIntent.Action.EDIT_SIGNATURE));
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.putExtra("agi.app.extras.page_rect", pageRect);
		intent.putExtra("agi.app.extras.rect", coverRect);
		// The signature screen renders the inside page and finds the signature by its id.
		intent.putExtra("agi.app.extras.page_index", 3);
		intent.putExtra("agi.app.extras.instance_identifier", ((PathContainer) v.getTag()).getUniqueIdentifier());
		copyExtras(intent);
		startActivity(intent);
		finish();
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Closes any child still running for this request before handling the result.
		finishActivity(requestCode);
		switch (requestCode) {
			// Preview (13) and register (18) fall through into the sign-in (17) check, so
			// RESULT_OK from any of the three sets resultOk; other codes leave it unchanged.
			case 13:
			case 18:
				if (Activity.RESULT_OK == resultCode) {
					resultOk = true;
				}
			case 17:
				if (Activity.RESULT_OK == resultCode) {
					resultOk = true;
				}
				break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Success path of the access check: dismisses the message, notifies the listener, switches the
	 * send button to the confirm label and sets signedIn, which sendCard reads next.
	 */
	public final void onAccepted(ConfirmationListener confirmationListener) {
		MessageDialogFragment.dismissIfShowing(getSupportFragmentManager());
		if (confirmationListener != null) {
			confirmationListener.onAccepted();
		}
		((TextView) findViewById(R.id.cardbuilder_send_button)).setText(R.string.set_confirm);
		signedIn = true;
	}

	public void onClick(View v) {
		int viewId = v.getId();
		// Only the send button is handled here; clicks from other views fall through.
		if (sendButton.getId() == viewId) {
			lifecycle.trackAction(Event.Category.Navigational, Event.Action.Send);
			sendCard();
		}
	}

	public void onClickPreviewButton(View v) {
		if (product == null) {
			return;
		}
        Event event = new CategoryTracker(Event.Category.CardBuilder, Event.Action.Preview).getEvent();
		lifecycle.trackEvent(event);
		Intent intent = new Intent(AgiAppIntent.toIntentAction(AgiAppIntent.Action.VIEW_CARD_PREVIEW));
		// The product id fills both the detail and product id extras, and the item's path goes in
		// as the purchase SKU; the preview's result returns as request 13.
		intent.putExtra("agi.app.extras.detail", product.getId());
		intent.putExtra("agi.app.extras.product_id", product.getId());
		intent.putExtra("agi.util.PurchaseManager.extra_purchase_sku", product.getPath());
		intent.putExtra("agi.app.extras.preview_activity_zoom_optional", getResources().getDimension(R.dimen.cardbuilder_preview_spread_height));
		intent.putExtra("agi.app.extras.id", draftDecorator.getDraftId());
		intent.putExtra("agi.app.extras.card_side", agi.app.product.RenderableCard.Side.InsideOfCard);
		// The voice message, once fetched, goes to the preview with the card.
		AddAudioFragment audio = (AddAudioFragment) getSupportFragmentManager().findFragmentByTag("AddAudioFragment");
		// Without the audio fragment the preview opens at once; with it, the launch waits for
		// fetchRecordedAudio's callback, and an empty URI is left out of the extras.
		if (audio == null) {
			startActivityForResult(intent, 13);
		} else {
			audio.fetchRecordedAudio(uri -> {
				if (!TextUtils.isEmpty(uri)) {
					intent.putExtra("agi.app.extras.recorded_audio_message", uri);
				}
				startActivityForResult(intent, 13);
			});
		}
	}

	/**
	 * Hands the voice message fragment this screen's tracker and the draft's key, so it records
	 * for this draft.
	 */
	public final void attachRecordedAudio() {
		AddAudioFragment audio = (AddAudioFragment) getSupportFragmentManager().findFragmentByTag("AddAudioFragment");
		if (audio != null) {
			// Does nothing when the fragment has not been added.
			FragmentInjector.inject(audio, lifecycle);
			audio.setDraftKey(new DraftDecorator.ProductRequest(draftDecorator.getProductIdString(), draftDecorator.getDraftId()));
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_cardbuilder);
		// The models exist before bindViews and before any billing event can arrive, since onChanged and
		// sendCard use them.
		authModel = new ViewModelProvider(this).get(AuthModel.class);
		// This activity is itself the billing observer, so onChanged receives purchase events for
		// as long as this owner is active.
		billingModel = new ViewModelProvider(this).get(BillingModel.class);
		billingModel.getLiveData().observe(this, this);
		bindViews();
		lifecycle.trackScreen(this, Event.Screen.CardBuilder);
	}

	/**
	 * Stores the built dialog in activeDialog; id 100 is the spinner. Any other id returns
	 * whatever activeDialog already holds.
	 */
	@Override
	public Dialog onCreateDialog(int id) {
		switch (id) {
			case 100:
				activeDialog = SpinnerDialog.showSpinner(this);
				break;
			case DISCARD_DRAFT_ALERT_DIALOG:
				activeDialog = ConfirmDialogs.createAlertDialog(this, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// Confirming the alert discards the draft and finishes the screen.
						discardDraft();
					}
				});
				break;
		}
		return activeDialog;
	}

	public void onDestroy() {
		super.onDestroy();
		// Pairs with the observe call in onCreate.
		billingModel.getLiveData().removeObserver(this);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is always consumed (true is returned), so the default back handling never runs. Yes
		// discards and finishes; No only closes the dialog and clears activeDialog. Tapping
		// outside cannot dismiss it.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Dialog dialog = new MaterialAlertDialogBuilder(this)
								.setTitle(R.string.cardbuilder_exit_label)
								.setMessage(R.string.back_warning)
								.setPositiveButton(R.string.generic_yes, (di, which) -> {
									discardDraft();
								})
								.setNegativeButton(R.string.generic_no, (di, which) -> {
									di.dismiss();
									activeDialog = null;
								})
								.create();
			dialog.setCanceledOnTouchOutside(false);
			dialog.show();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	public void onPostResume() {
		super.onPostResume();
		// Cleared before sendCard so a later resume does not send a second time.
		if (resultOk) {
			resultOk = false;
			sendCard();
		}
	}

	/**
	 * Restores only keys that onSaveInstanceState wrote, into the decorator bindViews created in
	 * onCreate.
	 */
	public void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		if (savedInstanceState.containsKey("agi.app.extras.draft_id")) {
			draftDecorator.setDraftId(savedInstanceState.getLong("agi.app.extras.draft_id"));
		}
		if (savedInstanceState.containsKey("agi.app.extras.thumb")) {
			draftDecorator.setThumb(savedInstanceState.getString("agi.app.extras.thumb"));
		}
	}

	public void onResume() {
		super.onResume();
		// Runs on every resume, so coming back re-fetches the item and runs the draft steps and
		// page rendering again.
		loadDraft();
	}

	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// The draft id is saved only when a draft object is loaded, and the thumb only when one is
		// set.
		if (draftDecorator.getDraft() != null) {
			outState.putLong("agi.app.extras.draft_id", draftDecorator.getDraftId());
		}
		if (draftDecorator.getThumb() != null) {
			outState.putString("agi.app.extras.thumb", draftDecorator.getThumb());
		}
	}

	public void onStart() {
		super.onStart();
		// A new receiver is built and registered on each start and unregistered in onStop;
		// complete and error both just remove the spinner.
		uploadReceiver = new BroadcastReceiver() {
			public void onReceive(Context context, Intent intent) {
				String action = intent.getAction();
				if (AgiAppIntent.toIntentAction(AgiAppIntent.Action.UPLOAD_COMPLETE).equals(action)) {
					onUploadComplete();
				} else if (AgiAppIntent.toIntentAction(AgiAppIntent.Action.UPLOAD_ERROR).equals(action)) {
					onUploadError();
				}
			}
		};
		IntentFilter filter = new IntentFilter(AgiAppIntent.toIntentAction(AgiAppIntent.Action.UPLOAD_COMPLETE));
		filter.addAction(AgiAppIntent.toIntentAction(AgiAppIntent.Action.UPLOAD_ERROR));
		// Not exported, so only broadcasts from this app reach it.
		registerReceiver(uploadReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
	}

	public void onStop() {
		super.onStop();
		try {
			// Unregistering a receiver that is not registered throws IllegalArgumentException,
			// which is ignored here.
			unregisterReceiver(uploadReceiver);
		} catch (IllegalArgumentException e) {  }
	}

	public final void createDraft() {
		// Spinner 100 stays up until DraftCreationTask's onPostExecute or an upload broadcast
		// removes it.
		showDialog(100);
		// The catalog card is read by the SVG card loader the injection module binds; the task
		// then takes the draft made from it.
		new DraftSession(getApplicationContext(), new DraftSession.DraftSessionListener() {
			@Override
			public void onDraftReady(Draft draft, String key) {
				new DraftCreationTask(getApplicationContext(), product, draft).execute(new Void[0]);
			}

			@Override
			public void onError() {
				// On error the task still runs with a null draft, which makes onPostExecute show
				// the discard alert instead of continuing.
				new DraftCreationTask(getApplicationContext(), product, null).execute(new Void[0]);
			}

			@Override
			public void onStart() {
			}
		}).render(product, new DefaultCardLoader(getApplicationContext()));
	}

	public final void discardDraft() {
		// Tracks the discard, clears the tracker's product number and finishes the screen.
		draftDecorator.fetchDraft(getApplicationContext());
        Event event = new CategoryTracker(Event.Category.CardBuilder, Event.Action.Discard).getEvent();
		lifecycle.trackEvent(event);
		CategoryTracker.setProductNumber(null);
		finish();
	}

	public void onUploadComplete() {
		removeDialog(100);
	}

	public void onUploadError() {
		removeDialog(100);
	}

	/**
	 * The loaded item sets the thumb and product, then one of three paths runs. Draft id -1 (no
	 * draft yet, as on a fresh launch) creates one, and the task later calls onDraftSaved. A known
	 * id with no loaded draft goes through startSaving. A loaded draft goes to onDraftSaved
	 * directly.
	 */
	public final void loadDraft() {
		draftLoader.fetchContent(draftDecorator.getDetail(), new ContentCallbackAdapter() {
			@Override
			public void onContentLoaded(ContentItem content) {
				draftDecorator.setThumb(content.getImageUrl());
				product = content;
				if (draftDecorator.getDraftId() == -1) {
					createDraftAfterLoad(CardBuilderActivity.this);
				} else if (draftDecorator.getDraft() == null) {
					startSaving();
				} else {
					onDraftSaved();
				}
			}
		});
	}

	public final void showPurchaseFlow() {
		// AG auth users get the inline upsell dialog; others get the subscription screen in the
		// nav host.
		if (AgAuthHelper.isAgAuthUser(getApplicationContext(), client)) {
			showUpsellDialog();
		} else {
			showSubscriptionFragment();
		}
	}

	@Override
	public void onSessionError(final String type, final String entryPoint) {
		// Session errors are only logged; the screen carries on.
		Logger.debug(String.format("Entry point error %s: %s.", type, entryPoint));
	}

	@Override
	public String getActivityName() {
		return "CardBuilderActivity";
	}

	/**
	 * No rating prompt is shown on this screen.
	 */
	@Override
	public void showRatingPrompt() {
	}

	@Override
	public void onDraftSaved() {
		attachRecordedAudio();
		// Both outcomes render the pages, so the card appears whether or not access is accepted;
		// the check also sets signedIn and the send button label for the next send.
		proceedWithAccountCheck(product, new ConfirmationListener() {
			@Override
			public void onAccepted() {
				renderPages();
			}

			@Override
			public void onDismissed() {
				renderPages();
			}
		});
	}

	/**
	 * Not logged in shows the account options. Logged in but not yet accepted shows the account
	 * check. Accepted refreshes access and checks it on the product, which loads the subscription.
	 * A non-entitled user who is not an AG auth user sees the upsell once; every other outcome
	 * opens the send options.
	 */
	public final void sendCard() {
		if (client.isLoggedIn()) {
			if (signedIn) {
				// The true argument asks for refreshed access. A result that is not a
				// RegisteredAccessCheck opens send options without checking.
				subscriptionStore.loadAccessWithRefresh(items -> {
					if (items instanceof RegisteredAccessCheck) {
						items.checkAccess(product, (__, allowed) -> {
							// The choice rests on getEntitled, not on the callback's allowed
							// value.
							boolean entitled = ((RegisteredAccessCheck) items).getEntitled();
							if (entitled) {
								openSendOptions();
							} else if (!upsellShown
								&& !AgAuthHelper.isAgAuthUser(getApplicationContext(), client)) {
								showSubscribeUpsell();
								upsellShown = true;
							} else {
								openSendOptions();
							}
						});
					} else {
						openSendOptions();
					}
				}, true);
			} else {
				// The message stays up while the account check runs; both listener paths dismiss
				// it before moving on.
				MessageDialogFragment.showIfAbsent(getSupportFragmentManager());
				proceedWithAccountCheck(product, new ConfirmationListener() {
					@Override
					public void onAccepted() {
						MessageDialogFragment.dismissIfShowing(getSupportFragmentManager());
						openSendOptionsFromCallback(CardBuilderActivity.this);
					}
					@Override
					public void onDismissed() {
						MessageDialogFragment.dismissIfShowing(getSupportFragmentManager());
						showPurchaseFlowFromCallback(CardBuilderActivity.this);
					}
				});
			}
		} else {
			showAccountOptions();
		}
	}

	/**
	 * Static setter that returns the value it assigns.
	 */
	public static ContentItem setProduct(CardBuilderActivity activity, ContentItem product) {
		return activity.product = product;
	}

	/**
	 * Completes the Draft made from the catalog item off the main thread. The result is null when
	 * the product could not be read.
	 */
	public class DraftCreationTask extends AsyncTask<Void, Void, Draft> {
		/**
		 * Application context and catalog item captured when the task is built, plus the draft it
		 * completes, null after a DraftSession error.
		 */
		public final Context context;
		public final ContentItem product;
		public final Draft draft;

		public DraftCreationTask(Context context, ContentItem product, Draft draft) {
			this.context = context;
			this.product = product;
			this.draft = draft;
		}

		@Override
		public void onPreExecute() {
		}

		@Override
		public Draft doInBackground(Void... params) {
			// The local product shadows the field, so this.product is the catalog item; its
			// glitter and shine-and-texture flags are copied onto the card, the latter as foil.
			RenderableCard product = draft == null ? null : (RenderableCard) draft.getProduct();
			if (product != null) {
				if (this.product.hasGlitter()) {
					product.setHasGlitter(true);
				}
				if (this.product.hasShineAndTexture()) {
					product.setHasFoil(true);
				}
			}
			return draft;
		}

		@Override
		public void onPostExecute(Draft result) {
			// A result that arrives after the activity has left the resumed state is dropped
			// before it touches dialogs or the draft.
			if (!isResumed2()) {
				return;
			}
			removeDialog(100);
			// A null draft shows the discard alert, whose confirm calls discardDraft.
			if (result == null) {
				showDialog(DISCARD_DRAFT_ALERT_DIALOG);
				return;
			}
			// Stores the finished draft, clears the active dialog and continues as if the draft
			// had been saved.
			draftDecorator.setDraft(result);
			activeDialog = null;
			onDraftSaved();
		}
	}

	/**
	 * Static forwarders that let callbacks reach the matching instance methods on the given
	 * activity.
	 */
	public static void createDraftAfterLoad(CardBuilderActivity activity) {
		activity.createDraft();
	}

	public static void renderPagesFromCallback(CardBuilderActivity cardBuilderActivity) {
		cardBuilderActivity.renderPages();
	}

	public static void showPurchaseFlowFromCallback(CardBuilderActivity cardBuilderActivity) {
		cardBuilderActivity.showPurchaseFlow();
	}
	public static void openSendOptionsFromCallback(CardBuilderActivity activity) {
		activity.openSendOptions();
	}
	public static void callDiscardDraft(CardBuilderActivity activity) {
		activity.discardDraft();
	}

	public static AuthModel getAuthModel(CardBuilderActivity activity) {
		return activity.authModel;
	}
	public static void proceedWithSignInCheck(CardBuilderActivity activity, ContentItem detail, ConfirmationListener confirmationListener) {
		activity.checkSignInAndProceed(detail, confirmationListener);
	}
	public static Dialog setActiveDialog(CardBuilderActivity activity, Dialog dialog) {
		return activity.activeDialog = dialog;
	}
}
