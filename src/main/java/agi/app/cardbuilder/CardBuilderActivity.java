/*
 * Runs a paged card editor. onCreate restores an optional page index from the launching Intent and
 * builds the draft wrapper. Each onResume fetches the content item, then creates, loads or binds
 * the draft, and binding renders the current page through the pager. Taps on rendered text, photo
 * and signature areas start an editor activity and finish this one. The next button walks forward
 * page by page and ends in proceedToSend, and results from preview (request 4) and sign-in or
 * register (5, 6) lead back into that send flow.
 */
package agi.app.cardbuilder;

import agi.analytics.Event;
import agi.apiclient.content.Draft;
import agi.app.ActivityDelegate;
import agi.app.AgiAppIntent;
import agi.app.R;
import agi.app.account.AccountOptionsFragmentDialog;
import agi.app.cardbuilder.record.AddAudioFragment;
import agi.app.content.DraftDecorator;
import agi.app.dialog.MessageDialogFragment;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.RectF;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import app.catalog.ContentItem;
import app.catalog.presenter.ContentCallbackAdapter;
import app.catalog.presenter.ContentPresenter;
import app.ui.UploaderHolder;
import app.account.AccountListener;
import app.analytics.order.CategoryTracker;
import app.draft.DraftSession;
import app.draft.RelativeLayoutRenderer;
import app.draft.RendererFactory;
import app.card.layout.CardPager;
import app.card.layout.PageListener;
import app.fragment.FragmentUtils;
import app.render.svg.CardLoader;
import app.upload.UploadManager;
import app.design.ImageSource;
import app.design.PathContainer;
import app.design.TextElement;

import javax.inject.Inject;

public class CardBuilderActivity extends BaseRendererActivity implements AccountListener,
        PageListener, EditAlertDialogFragment.EditAlertListener {

    /**
     * Store handed to DraftSession.loadTemplate in saveDraft, so it must be injected before a
     * draft is first created.
     */
    @Inject
    public CardLoader contentStore;

    public TextView nextButton;
    /**
     * Starts true. handleOpen sets it to false, and the next showRatingPrompt then skips the
     * registration gate once and sets it back to true.
     */
    public boolean ignoreNextAction = true;
    public ActivityDelegate activityDelegate;
    /**
     * Stays null until saveDraft first runs, which is why onPause checks it before pausing.
     */
    public DraftSession draftSaveTask;
    public RendererFactory pageRenderer;
    public CardPager pager;
    /**
     * Shared by all the show*Alert methods and by dismissDialog, so it holds whichever tagged
     * dialog was looked up or built last.
     */
    public DialogFragment dialogFragment;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.card_builder);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        ViewGroup hub = (ViewGroup) findViewById(R.id.card_builder_hub);
        nextButton = (TextView) hub.findViewWithTag("hub_next_button");

        activityDelegate = new ActivityDelegate.DefaultActivityDelegate();
        pageRenderer = new RendererFactory.DefaultRendererFactory(getApplicationContext());
        pager = new CardPager(getApplicationContext(), hub);

        // Restore the current page using the specified page index
        if (getIntent().hasExtra("agi.app.extras.page_index")) {
            // The default of 1 applies only when the extra exists but is not an int, since
            // hasExtra was checked first.
            int preferredPageIndex = getIntent().getIntExtra("agi.app.extras.page_index", 1);
            pager.selectPageFor(preferredPageIndex);
            pager.lockCurrent();
        }

        // Initialize draft from Intent extras.
        loadDraftFromIntent();
    }

    /**
     * super is not called, so nothing goes into outState. After recreation, onCreate rebuilds the
     * page and draft from the launching Intent.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        // just override parent class
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returns handleBackPress's result directly, so super.onKeyDown never receives the back
        // key.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // The back key steps back through the pages.
            return handleBackPress(null);
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onPause() {
        super.onPause();
        if (draftSaveTask != null)
            draftSaveTask.pause();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, so the content item is fetched again and the draft is created,
        // loaded or rebound each time the screen returns.
        loadDraft2();
    }

    @Override
    public void onStart() {
        super.onStart();
        lifecycle.trackScreen(this, Event.Screen.CardBuilder);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Clears any loading dialog before the result is acted on.
        MessageDialogFragment.dismissIfShowing(getSupportFragmentManager());
        // A page index in the result is selected, rendered and locked before the result code is
        // dispatched below. Here the default is 0.
        if (data != null && data.hasExtra("agi.app.extras.page_index")) {
            int selectedIndex = data.getIntExtra("agi.app.extras.page_index", 0);
            pager.selectPageFor(selectedIndex);
            pager.render(draft.getDraft(), pageRenderer, this);
            pager.lockCurrent();
        }
        if (resultCode == RESULT_OK) {
            handleOkResult(requestCode, resultCode, data);
        } else if (resultCode == 2) {
            handleCancelResult(requestCode, resultCode, data);
        } else {
            handleOtherResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void handleOpen() {
        // Arms the one-time skip checked in showRatingPrompt.
        ignoreNextAction = false;
        super.handleOpen();
    }

    public void onClickPreviewButton(View view) {
        Event event = new CategoryTracker(Event.Category.CardBuilder, Event.Action.Preview).getEvent();
        lifecycle.trackEvent(event);
        // The callback may run later, after recorded audio is fetched. Request code 4 routes the
        // preview's result to the case 4 branches.
        launchPreview(new IntentCallback() {
            @Override
            public void onIntent(Intent intent) {
                // preview intent
                activityDelegate.startActivityForResult(CardBuilderActivity.this, intent, 4);
            }
        });
    }

    public void onClickNextButton(View view) {
        if (pager.hasNext()) {
            // isLastPage only reports pager.needsRender(). When it is true, the cover alert is
            // shown and the page does not advance.
            if (isLastPage()) {
                showCoverAlert();
            } else {
                // still more pages, so show it
                boolean isInside = pager.next();
                // The button shows the send label once next() reports the pager has left the
                // inside pages.
                if (!isInside && nextButton != null) {
                    nextButton.setText(R.string.cardbuilder_button_send);
                }
                pager.showCurrent();
                pager.render(draft.getDraft(), pageRenderer, this);
            }
        } else {
            if (nextButton != null) {
                nextButton.setText(R.string.cardbuilder_button_send);
            }
            // no more pages, so launch send options
            proceedToSend();
        }
    }

    public boolean isLastPage() {
        // Delegates entirely to the pager's render state. It does not compare indexes.
        return (pager.needsRender());
    }

    /**
     * Continues to the next step of sending the card.
     */
    public void proceedToSend() {
        // Gates are checked in order: guest, then cover, then photo alert. As written here,
        // isCoverInvalid and needsPhotoAlert return false, so a signed-in user reaches
        // showFinalError.
        if (isGuest()) {
            new FragmentUtils().addFragment(getSupportFragmentManager(),
                    createAccountOptionsFragment(), "AccountOptionsFragmentDialog");
        } else if (isCoverInvalid()) {
            handleCoverConfirm();
        } else if (needsPhotoAlert()) {
            showPhotoAlert();
        } else {
            showFinalError();
        }
    }

    /**
     * Returning false makes handleRegistrationGate go straight to startSendOptions.
     */
    public boolean needsShields() {
        return false;
    }

    public boolean needsPhotoAlert() {
        return false;
    }

    @Override
    public void resetRenderer() {
        super.resetRenderer();
        // Releases the pager's pages and, when present, the inherited download task, after the
        // base renderer state is reset.
        pager.releaseAll();
        if (downloadTask != null) {
            downloadTask.release();
        }
    }

    @Override
    public void onLoadFailed() {
        // A failed load falls back to creating a fresh draft from the product template.
        saveDraft();
    }

    @Override
    public void onDraftLoaded(Draft draft) {
        super.onDraftLoaded(draft);
        MessageDialogFragment.dismissIfShowing(getSupportFragmentManager());
        // needsPublish is false here, so no upload starts after a load.
        if (needsPublish())
            startSendingDraft();

        // Refresh fragment to attach recorded audio.
        attachRecordedAudio();
    }

    public boolean needsPublish() {
        return false;
    }

    @Override
    public void bindDraft(DraftDecorator draft) {
        // Renders from the parameter's draft, not the field. refreshButtons and the draft
        // callbacks pass the field.
        pager.render(draft.getDraft(), pageRenderer, this);
    }

    @Override
    public void onError2(String message) {
        // The message text is not shown. The generic error dialog finishes the activity on OK.
        showErrorDialog();
    }

    @Override
    public void onLayoutReady(RelativeLayoutRenderer renderer, ViewGroup container, int pageNumber) {
        // Layout completion is the point where the loading dialog from saveDraft or showFinalError
        // is cleared.
        MessageDialogFragment.dismissIfShowing(getSupportFragmentManager());
        pager.showCurrent();
    }

    @Override
    public void refreshPages() {
        // Negative choice of the cover alert: keeps the current page locked without advancing.
        pager.lockCurrent();
    }

    @Override
    public void refreshButtons() {
        // Positive choice of the cover alert: locks the page, advances once, switches to the send
        // label and re-renders the field draft.
        pager.lockCurrent();
        pager.next();
        if (nextButton != null) {
            nextButton.setText(R.string.cardbuilder_button_send);
        }
        bindDraft(draft);
    }

    public boolean isCoverInvalid() {
        return false;
    }

    @Override
    public void onTextTag(View parent, final TextElement textEditElement, final int pageIndex) {
        // The same listener goes on the tag's view and on its parent, so a tap on either opens the
        // message editor.
        final View parentView = (View) parent.getParent();

        View.OnClickListener tapListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Event event = new CategoryTracker(Event.Category.CardBuilder, Event.Action.TapAddMessage).getEvent();
                lifecycle.trackEvent(event);
                // handles field touch
                openMessageEditor(textEditElement, pageIndex);
            }
        };

        parentView.setOnClickListener(tapListener);
        parent.setOnClickListener(tapListener);
    }

    @Override
    public void onMarkerTag(View parent, final ImageSource imageSource, final int position) {
        // Each tap logs TapAddPhoto and then opens the photo editor for this source and page.
        parent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Event event = new CategoryTracker(Event.Category.CardBuilder, Event.Action.TapAddPhoto).getEvent();
                lifecycle.trackEvent(event);
                // handles photo touch
                openPhotoEditor(imageSource, position);
            }
        });
    }

    @Override
    public void onPictureTag(View parent, final PathContainer pathContainer, final int position) {
        // The tapped view is passed on so its size can be sent to the signature editor.
        parent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Event event = new CategoryTracker(Event.Category.CardBuilder, Event.Action.TapAddSignature).getEvent();
                lifecycle.trackEvent(event);
                // handles signature touch
                openSignatureEditor(pathContainer, position, view);
            }
        });
    }

    @Override
    public void onSignedIn() {
        // Request code 5. Its OK, cancel and other results all end in proceedToSend.
        Intent intent = new Intent(AgiAppIntent.toIntentAction(AgiAppIntent.Action.VIEW_SIGNIN));
        intent.putExtra("agi.app.extras.timeout", true);
        activityDelegate.startActivityForResult(CardBuilderActivity.this,
                intent, 5);
    }

    @Override
    public void onSignedOut() {
        // Request code 6, handled exactly like 5 in the result switches.
        Intent intent = new Intent(AgiAppIntent.toIntentAction(AgiAppIntent.Action.VIEW_REGISTER));
        activityDelegate.startActivityForResult(CardBuilderActivity.this, intent, 6);
    }

    public void handleRegistrationGate() {
        // needsShields is false here, so this goes straight to the send options.
        if (needsShields()) {
            showShieldsAlert();
        } else {
            startSendOptions();
        }
    }

    @Override
    public void startSendOptions() {
        // The intent is built from the draft and started without a result, so no result returns
        // here.
        Intent intent = draft.createIntentWithAction(AgiAppIntent.toIntentAction(
                AgiAppIntent.Action.VIEW_SEND_OPTIONS));
        activityDelegate.startActivity(this, intent);
    }

    @Override
    public void showRatingPrompt() {
        MessageDialogFragment.dismissIfShowing(getSupportFragmentManager());
        // Continue unless this action is to be skipped once.
        if (ignoreNextAction) {
            handleRegistrationGate();
        } else {
            // Re-arms the flag, so only the first prompt after handleOpen is skipped.
            ignoreNextAction = true;
        }
    }

    @Override
    public void onDiscard() {
        Event event = new CategoryTracker(Event.Category.CardBuilder, Event.Action.Discard).getEvent();
        lifecycle.trackEvent(event);
        // removes the product number from the tracker.
        CategoryTracker.setProductNumber(null);
        // The exit dialog is dismissed before finishing, and dismissDialog also runs pending
        // fragment transactions.
        dismissDialog("ExitAlert");
        activityDelegate.finish(CardBuilderActivity.this);
    }

    public void showShieldsAlert() {
        FragmentManager fm = getSupportFragmentManager();
        // Reuses a dialog already registered under the tag. Otherwise it builds one whose
        // arguments carry the labels. This alert has only a positive label and no listener.
        dialogFragment = (DialogFragment) fm.findFragmentByTag("ShieldsAlert");
        if (dialogFragment == null) {
            Bundle localBundle = new Bundle();
            localBundle.putString("title",
                    getString(R.string.alert_dialog_shields_title));
            localBundle.putString("message",
                    getString(R.string.alert_dialog_shields_msg));
            localBundle.putString("positiveLabel",
                    getString(R.string.alert_dialog_shields_dismiss));
            dialogFragment = new ShieldsAlert();
            dialogFragment.setArguments(localBundle);
        }
        dialogFragment.show(fm, "ShieldsAlert");
    }

    public void showExitAlert() {
        FragmentManager fm = getSupportFragmentManager();
        dialogFragment = (DialogFragment) fm.findFragmentByTag("ExitAlert");
        if (dialogFragment == null) {
            Bundle localBundle = new Bundle();
            localBundle.putString("title",
                    getString(R.string.signature_exit_dialog_title));
            localBundle.putString("message",
                    getString(R.string.card_builder_exit));
            localBundle.putString("positiveLabel",
                    getString(R.string.signature_exit_dialog_positive));
            localBundle.putString("negativeLabel",
                    getString(R.string.signature_exit_dialog_negative));
            // ExitAlert only overrides the negative button, which calls onDiscard through the
            // listener set below.
            dialogFragment = new ExitAlert();
            dialogFragment.setArguments(localBundle);
            ((ExitAlert) dialogFragment).setListener(this);
        }
        dialogFragment.show(fm, "ExitAlert");
    }

    public void showCoverAlert() {
        FragmentManager fm = getSupportFragmentManager();
        dialogFragment = (DialogFragment) fm.findFragmentByTag("CoverAlert");
        if (dialogFragment == null) {
            Bundle localBundle = new Bundle();
            localBundle.putString("title",
                    getString(R.string.alert_dialog_cover_noedit_title));
            localBundle.putString("message",
                    getString(R.string.alert_dialog_cover_noedit_msg));
            localBundle.putString("positiveLabel",
                    getString(R.string.alert_dialog_cover_noedit_personalize));
            localBundle.putString("negativeLabel",
                    getString(R.string.alert_dialog_cover_noedit_continue));
            // The positive button calls refreshButtons and the negative one calls refreshPages,
            // both through this activity as listener.
            dialogFragment = new CoverAlert();
            dialogFragment.setArguments(localBundle);
            ((CoverAlert) dialogFragment).setListener(this);
        }
        dialogFragment.show(fm, "CoverAlert");
    }

    public void showPhotoAlert() {
        FragmentManager fm = getSupportFragmentManager();
        dialogFragment = (DialogFragment) fm.findFragmentByTag("PhotoAlert");
        if (dialogFragment == null) {
            Bundle localBundle = new Bundle();
            localBundle.putString("title",
                    getString(R.string.alert_dialog_cover_noedit_title));
            localBundle.putString("message",
                    getString(R.string.alert_dialog_photo_scaled_msg));
            localBundle.putString("positiveLabel",
                    getString(R.string.alert_dialog_photo_scaled_positive));
            localBundle.putString("negativeLabel",
                    getString(R.string.alert_dialog_photo_scaled_negative));
            // The positive button goes to startSendOptions, which skips the shields check in
            // handleRegistrationGate. The title reuses the cover alert's string.
            dialogFragment = new PhotoAlert();
            dialogFragment.setArguments(localBundle);
            ((PhotoAlert) dialogFragment).setListener(this);
        }
        dialogFragment.show(fm, "PhotoAlert");
    }

    public void dismissDialog(String tag) {
        // The assignment inside the condition updates the shared field. A dialog is dismissed only
        // while the activity is resumed, but pending transactions run in every case.
        if ((dialogFragment = (DialogFragment) getSupportFragmentManager().findFragmentByTag(tag)) != null &&
                isResumed()) {
            dialogFragment.dismiss();
            dialogFragment = null;
        }
        getSupportFragmentManager().executePendingTransactions();
    }

    /**
     * Opens the editor for the message.
     *
     * @param element message
     */
    public void openMessageEditor(TextElement element, int pageIndex) {
        Intent intent = draft.createIntentWithAction(
                AgiAppIntent.toIntentAction(AgiAppIntent.Action.ENTER_MESSAGE));
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        copyExtras(intent);
        intent.putExtra("agi.app.extras.page_index", pageIndex);
        intent.putExtra("agi.app.extras.instance_identifier", element.getUniqueIdentifier());

        String message = element.getText();
        // The current text is forwarded only when it is non-empty and differs from the tap-to-add
        // placeholder, so the editor opens empty for an untouched field.
        if (!message.equals("") && !message.equals(getString(R.string.hub_tap_message))) {
            intent.putExtra("agi.app.extras.message", message);
        }
        activityDelegate.startActivity(CardBuilderActivity.this, intent);
        // This activity finishes right after starting the editor. The page index in the intent is
        // the same extra onCreate reads to restore a page.
        activityDelegate.finish(CardBuilderActivity.this);
    }

    /**
     * Opens the editor for the photo.
     *
     * @param source image
     */
    public void openPhotoEditor(ImageSource source, int pageIndex) {
        Intent intent = draft.createIntentWithAction(AgiAppIntent.toIntentAction(
                AgiAppIntent.Action.EDIT_PHOTO));
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        copyExtras(intent);
        intent.putExtra("agi.app.extras.page_index", pageIndex);
        intent.putExtra("agi.app.extras.instance_identifier", source.getUniqueIdentifier());

        activityDelegate.startActivity(CardBuilderActivity.this, intent);
        activityDelegate.finish(CardBuilderActivity.this);
    }

    /**
     * Opens the editor for the signature.
     *
     * @param container path container
     * @param view      tapped view whose bounds are passed along
     */
    public void openSignatureEditor(PathContainer container, int pageIndex, View view) {
        // Unlike the message and photo editors, this one also receives the tapped view's size and
        // the page bounds.
        Intent intent = buildEditIntent(AgiAppIntent.Action.EDIT_SIGNATURE, pageIndex,
                view, container.getUniqueIdentifier());
        activityDelegate.startActivity(CardBuilderActivity.this, intent);
        activityDelegate.finish(CardBuilderActivity.this);
    }

    /**
     * position becomes the page index extra and resourceId the instance identifier, both read the
     * same way as in the other editors.
     */
    public Intent buildEditIntent(AgiAppIntent.Action action, int position, View view, int resourceId) {
        // Bounds of the tapped view and of the current page.
        RectF localRect = new RectF();
        // Local coordinates only. For example, a 300x120 view gives RectF(0, 0, 300, 120), with no
        // screen offset.
        localRect.set(0, 0, view.getWidth(), view.getHeight());

        RectF pageRect = pager.getCurrentBounds();
        pageRect.set(pageRect);

        Intent intent = draft.createIntentWithAction(AgiAppIntent.toIntentAction(action));
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        copyExtras(intent);
        intent.putExtra("agi.app.extras.page_rect", pageRect);
        intent.putExtra("agi.app.extras.rect", localRect);

        // Reference to selected element.
        intent.putExtra("agi.app.extras.page_index", position);
        intent.putExtra("agi.app.extras.instance_identifier", resourceId);

        return intent;
    }

    /**
     * Used for draft creation errors and onError2. Pressing OK finishes the activity.
     */
    public final void showErrorDialog() {
        new AlertDialog.Builder(CardBuilderActivity.this)
                .setTitle(R.string.alert_dialog_title_error)
                .setMessage(R.string.alert_dialog_msg_default_error)
                .setNeutralButton(R.string.button_ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // end the activity
                        finish();
                    }
                }).create().show();

    }

    public void showFinalError() {
        // Shows the loading dialog before the inherited session load, and onLayoutReady later
        // dismisses it.
        MessageDialogFragment.showIfAbsent(getSupportFragmentManager());
        loadSession();
    }

    /**
     * Steps back one page, or shows the exit alert on the first page.
     *
     * @return the result for {@link #onKeyDown(int, KeyEvent)}
     */
    public boolean handleBackPress(View view) {
        // Traced: on the first page the exit alert shows and true is returned. If previous()
        // succeeds, false is returned, and if it fails, true. The page is re-rendered and shown in
        // every case.
        if (nextButton != null) {
            nextButton.setText(R.string.button_next);
        }
        boolean isOutside = true;
        if (!pager.hasPrevious()) {
            showExitAlert();
        } else if (pager.previous()) {
            isOutside = false;
        }
        pager.render(draft.getDraft(), pageRenderer, this);
        pager.showCurrent();
        return isOutside;
    }

    /**
     * Starts uploading the files of the draft.
     */
    public final void startSendingDraft() {
        getHostContext();
        UploadManager uploadManager = new UploadManager(this);
        ((UploaderHolder) getApplication()).setUploader(uploadManager);
        uploadManager.uploadDecoratedFiles(draft);
    }

    /**
     * Creates a new draft for the product and binds it once it is available.
     */
    public final void saveDraft() {
        // onStart shows the loading dialog. onDraftReady dismisses it, stores the new draft and
        // thumbnail, binds and attaches audio, and onError ends in the error dialog that finishes
        // the activity.
        DraftSession.DraftSessionListener callback = new DraftSession.DraftSessionListener() {
            @Override
            public void onDraftReady(Draft createdDraft, String thumb) {
                MessageDialogFragment.dismissIfShowing(getSupportFragmentManager());
                draft.setDraft(createdDraft);
                draft.setThumb(thumb);
                bindDraft(draft);
                attachRecordedAudio();
            }

            @Override
            public void onError() {
                showErrorDialog();
            }

            @Override
            public void onStart() {
                MessageDialogFragment.showIfAbsent(getSupportFragmentManager());
            }
        };
        (draftSaveTask = new DraftSession(getApplicationContext(), callback))
                .loadTemplate(String.valueOf(draft.getProductId()), contentStore);
    }

    /**
     * @param callback with intent to launch
     */
    public void launchPreview(final IntentCallback callback) {

        // Build the intent for the preview activity.
        Intent intent = new Intent(AgiAppIntent.toIntentAction(AgiAppIntent.Action.VIEW_CARD_PREVIEW));
        // Carries the content detail, draft id, product id and the pager's current side, so the
        // preview can show the same side.
        intent.putExtra("agi.app.extras.detail", draft.getDetail());
        intent.putExtra("agi.app.extras.id", draft.getDraftId());
        intent.putExtra("agi.app.extras.product_id", draft.getProductId());
        intent.putExtra("agi.app.extras.card_side", pager.getCurrentSide());

        // Give recorded audio to preview activity.
        FragmentManager fm = getSupportFragmentManager();
        final Fragment fragment = fm.findFragmentByTag("AddAudioFragment");
        // Without the audio fragment the intent is delivered at once. Otherwise delivery waits for
        // the fragment's recorded audio callback.
        if (fragment == null) {
            callback.onIntent(intent);
        } else {
            AddAudioFragment addAudioFragment = (AddAudioFragment) fragment;
            addAudioFragment.fetchRecordedAudio(new AddAudioFragment.AudioRecordedListener() {
                @Override
                public void onAudioRecorded(String uri) {
                    // Only a non-empty URI is attached. Null or "" still delivers the intent
                    // without the audio extra.
                    if (!TextUtils.isEmpty(uri))
                        intent.putExtra("agi.app.extras.recorded_audio_message", uri);

                    callback.onIntent(intent);
                }
            });
        }
    }

    public final void loadDraftFromIntent() {
        // Runs before draft exists, so only the pager is touched here. The draft field is then
        // replaced from the launching Intent.
        pager.showCurrent();

        draft = new DraftDecorator(getIntent());
        String number = String.valueOf(draft.getProductIdString());
        // The tracker's product number stays set until onDiscard or a request 9 OK result clears
        // it.
        CategoryTracker.setProductNumber(number);

        if (nextButton != null) {
            nextButton.setText(R.string.button_next);
        }
    }

    /**
     * Fetches the {@link ContentItem} of the draft, then creates, loads or binds the draft.
     */
    public final void loadDraft2() {
        ContentPresenter presenter = new ContentPresenter(getApplicationContext());
        presenter.fetchContent(draft.getDetail(), new ContentCallbackAdapter() {

            @Override
            public void onContentLoaded(ContentItem item) {

                // Set the draft's thumbnail from the content item.
                draft.setThumb(item.getThumbnail());

                // -1 marks a draft that was never created, so one is made from the template. An id
                // with no loaded draft triggers a load, and otherwise everything is present and
                // only binding remains.
                if (draft.getDraftId() == -1L) {
                    // If there's no draft id, create new draft.
                    saveDraft();
                } else if (draft.getDraft() == null) {
                    loadDraft();
                } else {
                    // All data is available, so bind views with draft.
                    bindDraft(draft);
                    attachRecordedAudio();
                }
            }
        });
    }

    /**
     * Passes the draft key to {@link AddAudioFragment}.
     */
    public final void attachRecordedAudio() {
        // Gives the audio fragment the product id and draft id pair. Nothing happens when no
        // fragment is tagged AddAudioFragment.
        FragmentManager fm = getSupportFragmentManager();
        AddAudioFragment fragment =
                (AddAudioFragment) fm.findFragmentByTag("AddAudioFragment");
        if (fragment != null) {
            fragment.setDraftKey(new DraftDecorator.ProductRequest(
                    draft.getProductIdString(), draft.getDraftId()));
        }
    }

    public final void handleOkResult(int requestCode, int resultCode, Intent data) {
        // OK from preview (4), sign-in (5) or register (6) resumes proceedToSend. Code 9 binds,
        // refetches the draft, logs a discard, clears the product number and finishes.
        switch (requestCode) {
            case 4:
                proceedToSend();
                break;
            case 5:
            case 6:
                proceedToSend();
                break;
            case 9:
                bindDraft(draft);
                draft.fetchDraft(getApplicationContext());
                Event event = new CategoryTracker(Event.Category.CardBuilder,
                        Event.Action.Discard).getEvent();
                lifecycle.trackEvent(event);
                CategoryTracker.setProductNumber(null);
                activityDelegate.finish(CardBuilderActivity.this);
                break;
        }
    }

    public final void handleCancelResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case 4:
                // A cancelled preview acts like a tap on next, passing a null view.
                onClickNextButton(null);
                break;
        }
    }

    public final void handleOtherResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case 4:
                if (data != null && data.hasExtra("agi.app.extras.page_index")) {
                    int lastPageIndex = getIntent().getIntExtra("agi.app.extras.page_index", 1);
                    pager.selectPageFor(lastPageIndex);
                }
                break;
            case 5:
            // Any result other than OK or 2, including RESULT_CANCELED, re-runs proceedToSend, so
            // a guest sees the account options again.
            case 6:
                // back traversal
                proceedToSend();
                break;
        }
    }

    public void handleCoverConfirm() {

    }

    public Context getHostContext() {
        return CardBuilderActivity.this;
    }

    public Fragment createAccountOptionsFragment() {
        // proceedToSend adds this fragment under the tag AccountOptionsFragmentDialog.
        return AccountOptionsFragmentDialog.newInstance();
    }

    /**
     * Has no overrides, so both buttons keep EditAlertDialogFragment's behaviour.
     */
    public static class ShieldsAlert extends EditAlertDialogFragment {

    }

    public static class PhotoAlert extends EditAlertDialogFragment {

        @Override
        public void onPositive() {
            getListener().startSendOptions();
        }
    }

    /**
     * Its two buttons map to this activity's refreshButtons and refreshPages, one advancing and
     * one staying.
     */
    public static class CoverAlert extends EditAlertDialogFragment {

        @Override
        public void onPositive() {
            getListener().refreshButtons();
        }

        @Override
        public void onNegative() {
            getListener().refreshPages();
        }
    }

    public static class ExitAlert extends EditAlertDialogFragment {

        @Override
        public void onNegative() {
            getListener().onDiscard();
        }
    }

    /**
     * Lets launchPreview hand over the intent after a possibly delayed audio fetch, not as a
     * return value.
     */
    public interface IntentCallback {
        void onIntent(Intent intent);
    }
}
