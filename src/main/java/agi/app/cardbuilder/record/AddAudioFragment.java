/*
 * Shows a button for recording narration on a card and keeps its label and delete button in step
 * with whether the draft already has audio. Each draft action goes through runWithDraftDecorator,
 * which loads the draft named by draftKey. Taps go to a child PermissionsFragment, whose onExecute
 * callback starts the recorder with request code 15. A successful result leaves the file path in
 * audioPath, and the next loadDraftAudio call attaches it, saves the draft and refreshes the
 * button. Turning the permission off goes through removeAudio, and draftKey is kept across
 * recreation through the saved instance state.
 */
package agi.app.cardbuilder.record;

import agi.analytics.Event;
import agi.apiclient.content.Draft;
import agi.apiclient.content.Flag;
import agi.app.AGIFragment;
import agi.app.AgiAppIntent;
import agi.app.R;
import agi.app.content.DraftDecorator;
import agi.app.settings.PermissionsFragment;

import app.analytics.order.CategoryTracker;
import app.audio.AudioUtils;
import app.client.storage.Attachment;
import app.design.json.AudioElement;
import app.design.json.MediaElement;
import app.util2.Logger;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.FragmentTransaction;

/**
 * Displays a simple button that can be used to record narration for a card.
 *
 * The button's state will vary depending on whether the user has already recorded audio for this card or not.
 */
public class AddAudioFragment extends AGIFragment  implements PermissionsFragment.PermissionListener {

    public Attachment audioAttachment;
    /**
     * Holds the path returned by the recorder until loadDraftAudio saves it into the draft and
     * resets it. Empty means nothing is pending.
     */
    public String audioPath = "";
    /**
     * Identifies the draft for every load. runWithDraftDecorator refuses to load while its
     * numericId is -1.
     */
    public DraftDecorator.ProductRequest draftKey = new DraftDecorator.ProductRequest();
    public TextView recordButton, deleteButton;
    public View rootView;


    public final void saveRecordedAudio(DraftDecorator draft, String recordedAudioUrl) {
        if (null == draft) {
            return;
        }

        // The action is picked before the new attachment is added: EditAudio if the draft already
        // has audio, otherwise AddVoiceMessage.
        Event.Action action = AudioUtils.hasAudio(draft.getDraft()) ? Event.Action.EditAudio : Event.Action.AddVoiceMessage;
        Event event = new CategoryTracker(Event.Category.CardBuilder, action).getEvent();
        getAnalyticsTracker().trackEvent(event);

        draft.setDraftNote("audio");

        // The attachment wraps an audio/3gpp element pointing at the local recorded file. It is
        // named user-recorded-audio and left out of personalizations. A failed save is only
        // logged.
        MediaElement audio = new AudioElement(null, "audio/3gpp");
        audio.setLocalHref(recordedAudioUrl);
        audioAttachment = new Attachment(audio, null);
        audioAttachment.setName("user-recorded-audio");
        audioAttachment.setIncludeInPersonalizations(false);
        draft.addAttachment(audioAttachment);
        draft.saveDraft(getActivity(), new Draft.SaveListener() {
            @Override
            public void onSaveFailed() {
                Logger.error("Could not save draft.");
            }

            @Override
            public void onSaved() {
                Logger.info("Save draft complete.");
            }
        });
    }

    @Override
    public void onExecute(PermissionsFragment.Permission permission) {
        startAudioRecorder();
    }

    public final void showPermissionSnackBar(){
        // Finds the child PermissionsFragment by the tag used in onCreateView and passes it the
        // snack bar view from the activity content's first child. onCreateView must have committed
        // that fragment first.
        PermissionsFragment permissionsFragment = (PermissionsFragment) getChildFragmentManager().findFragmentByTag("agi.app.settings.PermissionsFragment");
        ViewGroup parent = (ViewGroup) ((ViewGroup) getActivity().findViewById(android.R.id.content)).getChildAt(0);
        //Call Permission click when add audio button is clicked
        View v = parent.findViewById(R.id.card_builder_snack_bar);
        permissionsFragment.onPermissionClicked(v);
    }

    public final void runWithDraftDecorator(final DraftDecorator.DraftCallback callback) {
        //Load draft
        DraftDecorator.DraftLoader loader = new DraftDecorator.DraftLoader(getActivity(), getResourceLoader());
        DraftDecorator.ProductRequest request = draftKey;
        // A numericId of -1 reports INVALID_DRAFT_ID at once, without using the loader. Otherwise
        // only success is forwarded, and only to a non-null callback. Busy and failure go to the
        // BaseDraftCallback defaults, so the caller never sees them.
        if (request.numericId != -1) {
            loader.load(draftKey, new BaseDraftCallback() {
                @Override
                public void onSuccess(DraftDecorator draft) {
                    if (callback != null) callback.onSuccess(draft);
                }
            });
        } else {
            callback.onFailure(DraftDecorator.Error.INVALID_DRAFT_ID);
        }
    }

    /**
     * Receives the decorated audio url after the draft loads, or null at once when transcoding is
     * off. The url may also be empty.
     */
    public interface AudioRecordedListener {
        void onAudioRecorded(String audioPath);
    }

    /**
     * Loads the recorded audio url of the draft and passes it to the listener.
     *
     * @param listener Receives the audio url, or null when transcoding is disabled.
     */
    public void fetchRecordedAudio(final AudioRecordedListener listener) {
        //Only needed when transcoding is enabled.
        if ( Flag.isEnabledFor(Flag.ECard.TRANSCODING) ) {
            runWithDraftDecorator(new BaseDraftCallback() {
                @Override
                public void onSuccess(DraftDecorator draft) {
                    String audio = null;
                    if (listener != null) {
                        audio = AudioUtils.getDecoratedAudioUrl(draft);
                        listener.onAudioRecorded(audio);
                    }
                }
            });
        }
        else {
            listener.onAudioRecorded(null);
        }
    }

    /**
     * Turning off the permission routes through removeAudio, which does nothing when the draft
     * holds no audio.
     */
    @Override
    public void onDisable(PermissionsFragment.Permission permission) {
        // Remove the recorded audio from the draft
        runWithDraftDecorator(new BaseDraftCallback() {
            @Override
            public void onSuccess(DraftDecorator draft) {
                removeAudio(draft);
            }
        });
    }

    /**
     * Refreshes the button state, shows the root and rebinds the record button. findViewById with
     * the button's own id returns the button itself, so this replaces the listener set in
     * onResume. Taps now load the draft before showing the snack bar.
     */
    @Override
    public void onEnable(PermissionsFragment.Permission permission) {
        loadDraftAudio();
        rootView.setVisibility(View.VISIBLE);

        View v =  recordButton.findViewById(R.id.add_audio_record_button);
        v.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                runWithDraftDecorator(new BaseDraftCallback() {
                    @Override
                    public void onSuccess(DraftDecorator draft) {
                        showPermissionSnackBar();
                    }
                });
            }
        });
    }



    /**
     * Null drafts and drafts without audio are ignored. Otherwise the removal is tracked, the note
     * is set, and the draft is saved. loadDraftAudio refreshes the button whether the save
     * succeeds or fails.
     */
    public final void removeAudio(DraftDecorator draft) {
        if (draft == null) return;
        if (AudioUtils.hasAudio(draft.getDraft())) {
            Event event = new CategoryTracker(Event.Category.CardBuilder, Event.Action.RemoveAudio).getEvent();
            getAnalyticsTracker().trackEvent(event);

            draft.setDraftNote("audio");
            draft.saveDraft(getActivity(), new Draft.SaveListener() {
                @Override
                public void onSaveFailed() {
                    loadDraftAudio();
                }

                @Override
                public void onSaved() {
                    loadDraftAudio();
                }
            });
        }
    }

    /** Sets the {@link DraftDecorator.ProductRequest} keys for the draft. Should be called if the Draft changes. */
    public void setDraftKey(DraftDecorator.ProductRequest productRequest) {
        // Ignores null and a request with the same numericId, so calling again with the same draft
        // does not reload. A new id replaces the key and refreshes the audio state.
        if ((productRequest != null) && (productRequest.numericId != draftKey.numericId)) {
            draftKey = productRequest;
            // load the draft audio with the new key
            loadDraftAudio();
        }
    }
    /**
     * Does nothing until both buttons are bound in onCreateView. It restores the record label and
     * hides delete.
     */
    public final void resetRecordLabel() {
        if (null != recordButton && null != deleteButton) {
            recordButton.setText(R.string.add_audio_record_message);
            deleteButton.setVisibility(View.GONE);
        }
    }


    public final void showRemoveAudioDialog(final DraftDecorator draft) {
        // A null negative listener just dismisses the dialog. The positive button calls
        // removeAudio and resets the label right away, without waiting for the save.
        new AlertDialog.Builder(getActivity())
                .setTitle(R.string.card_builder_remove_audio_alert_title)
                .setMessage(R.string.card_builder_remove_audio_alert_message)
                .setNegativeButton(R.string.card_builder_remove_audio_alert_negative, null)
                .setPositiveButton(R.string.card_builder_remove_audio_alert_positive, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        removeAudio(draft);
                        resetRecordLabel();
                    }
                })
                .create().show();
    }

    /**
     * Shows the re-record label and the delete button. Its listener captures this draft for the
     * removal dialog.
     */
    public final void showReRecordOption(final DraftDecorator draft) {
        if (null != recordButton && null != deleteButton) {
            recordButton.setText(R.string.add_audio_re_record_message);
            deleteButton.setVisibility(View.VISIBLE);
            deleteButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    showRemoveAudioDialog(draft);
                }
            });
        }
    }

    /**
     * Tracks the tap, loads the draft and builds an EDIT_AUDIO intent. The existing audio url is
     * added only when non-empty, then the recorder starts with request code 15, which
     * onActivityResult checks.
     */
    public final void startAudioRecorder() {
        Event event = new CategoryTracker(Event.Category.CardBuilder, Event.Action.TapAddVoiceMessage).getEvent();
        getAnalyticsTracker().trackEvent(event);

        runWithDraftDecorator(new BaseDraftCallback() {
            @Override
            public void onSuccess(DraftDecorator draft) {

                final Intent intent = draft.createIntentWithAction(AgiAppIntent.toIntentAction(AgiAppIntent.Action.EDIT_AUDIO));

                fetchRecordedAudio(new AudioRecordedListener() {
                    @Override
                    public void onAudioRecorded(String audioUrl) {
                        if (!TextUtils.isEmpty(audioUrl)) {
                            intent.putExtra("agi.app.extras.recorded_audio_message", audioUrl);
                        }
                        startActivityForResult(intent, 15);
                    }
                });
            }
        });
    }

    public final void updateRecordButtonState(final DraftDecorator draft, final String audioUrl) {
        // Posted to the UI thread because it is called from draft-load callbacks. A null or empty
        // url resets the label, and any other url shows the re-record option.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (TextUtils.isEmpty(audioUrl)) {
                    resetRecordLabel();
                } else {
                    showReRecordOption(draft);
                }
            }
        });
    }


    public final void loadDraftAudio() {

        // With transcoding disabled nothing loads, so a pending audioPath stays unsaved and the
        // button is not refreshed.
        if (!AudioUtils.isTranscodingEnabled()) return;

        runWithDraftDecorator(new BaseDraftCallback() {

            @Override
            public void onSuccess(DraftDecorator draft) {
                //Check if we just recorded the audio and if so- update our draft before updating the button and fire event.
                if (!TextUtils.isEmpty(audioPath)) {
                    // A pending path is saved once and then cleared, so later loads do not attach
                    // the same file again.
                    saveRecordedAudio(draft, audioPath);
                    audioPath = "";
                }

                String audioUrl = AudioUtils.getDecoratedAudioUrl(draft);
                updateRecordButtonState(draft, audioUrl);
            }

        });
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Returns the inner add_audio_root view rather than the inflated root. That view is what
        // onResume hides and onEnable shows.
        View fragmentView = inflater.inflate(R.layout.add_audio_fragment, container,false);
        rootView = fragmentView.findViewById(R.id.add_audio_root);
        recordButton =  (TextView)rootView.findViewById(R.id.add_audio_record_button);
        deleteButton = (TextView) rootView.findViewById(R.id.add_audio_delete_button);

        // The PermissionsFragment has no view and is added under the tag that the click handlers
        // use to find it again.
        PermissionsFragment permissionsFragment = PermissionsFragment.newInstance(PermissionsFragment.Permission.RECORD_AUDIO);
        FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
        transaction.add(permissionsFragment, "agi.app.settings.PermissionsFragment");
        transaction.commit();

        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (savedInstanceState != null) {
            // Restores the keys written in onSaveInstanceState. A missing id falls back to -1,
            // which blocks draft loads until setDraftKey supplies another.
            long draftId = savedInstanceState.getLong("agi.app.extras.draft_id", -1L);
            String productId = savedInstanceState.getString("agi.app.extras.product");
            draftKey = new DraftDecorator.ProductRequest(productId, draftId);

        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Only successful results with request code 15 are kept. The path is saved into the draft
        // by the next loadDraftAudio call.
        if (requestCode == 15 && resultCode == Activity.RESULT_OK) {
            if (intent != null && intent.hasExtra("agi.app.extras.recorded_audio_message")) {
                audioPath = intent.getStringExtra("agi.app.extras.recorded_audio_message");
                //Event will be fired in loadDraftAudio
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        //Only allow permission and add audio code to run if the permission is enabled
        if (PermissionsFragment.Permission.RECORD_AUDIO.shouldBeEnabled()) {
            recordButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {

                    //Grab a pointer to the child fragment
                    PermissionsFragment permissionsFragment = (PermissionsFragment) getChildFragmentManager().findFragmentByTag("agi.app.settings.PermissionsFragment");
                    ViewGroup parent = (ViewGroup) ((ViewGroup) getActivity().findViewById(android.R.id.content)).getChildAt(0);
                    //Call Permission click when add audio button is clicked
                    permissionsFragment.onPermissionClicked(parent.findViewById(R.id.card_builder_snack_bar));
                }
            });
        } else {
            // When the permission should not be enabled, the whole root is hidden and no click
            // listener is bound.
            rootView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Written as a long and a string and read back by onActivityCreated under the same extra
        // keys.
        outState.putLong("agi.app.extras.draft_id", draftKey.numericId);
        outState.putString("agi.app.extras.product", draftKey.key);
    }

    /**
     * Busy is ignored and failures are only logged, so the anonymous subclasses here implement
     * only onSuccess.
     */
    public static abstract class BaseDraftCallback implements DraftDecorator.DraftCallback {

        public void onBusy() { }

        public void onFailure(DraftDecorator.Error error) {
            Logger.error("Error " + error);
        }
    }
}
