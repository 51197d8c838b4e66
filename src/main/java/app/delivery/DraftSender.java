/*
 * Fills a server draft with sender, recipients and device metadata, posts it through ApiClient,
 * and reports the outcome to a DraftSendCallback. setSender and setRecipients write into the draft
 * immediately and record in senderSet and recipientsSet whether that worked. send posts only when
 * both flags are true, adding metadata just before. Server errors and local JSON failures reach
 * the callback through ErrorRunnable on the UI thread, while success is passed on directly from
 * the ApiClient callback.
 */
package app.delivery;

import agi.apiclient.content.Draft;
import agi.apiclient.content.ECard;
import agi.contacts.ContactRecord;
import agi.contacts.ContactRecord.Address.AddressType;
import agi.util.DebugInfo;

import android.app.Activity;

import app.util2.Logger;

import app.client.ApiClient;

import java.util.Locale;
import java.util.Map;

import org.json.JSONException;

import static agi.contacts.ContactRecord.Address.AddressType.DESTINATION_ADDRESS;
import static agi.util.DebugInfo.Info.APP_PACKAGE;
import static agi.util.DebugInfo.Info.APP_VERSION_CODE;
import static agi.util.DebugInfo.Info.APP_VERSION_NAME;
import static agi.util.DebugInfo.Info.BUILD_MODEL;
import static agi.util.DebugInfo.Info.BUILD_SDK;

/**
 * Handles preparing and sending a Draft to the server.
 */
public class DraftSender {
    public final Activity activity;
    public final Draft draft;
    public final DeliveryType deliveryType;

    public ContactRecord[] recipients;
    public ContactRecord sender;

    /**
     * Each setter call overwrites its flag, so a later failing call blocks send even after an
     * earlier success.
     */
    public boolean senderSet = false;
    public boolean recipientsSet = false;

    /**
     * Null until send is called, so failures raised before then reach no one, as ErrorRunnable
     * skips a null callback.
     */
    public DraftSendCallback callback;

    public DraftSender(Activity activity, Draft draft, DeliveryType deliveryType) {
        this.deliveryType = deliveryType;
        this.activity = activity;
        this.draft = draft;
    }

    public void setRecipients(ContactRecord[] recipients) {
        this.recipients = recipients;
        recipientsSet = addRecipients();
    }

    public void setSender(ContactRecord sender) {
        this.sender = sender;
        senderSet = addSender();
    }

    /**
     * A JSONException stops the remaining steps, including removal of the user-page keys, and
     * returns false; entries already written stay on the draft.
     */
    public boolean addMetaData() {
        DebugInfo info = DebugInfo.create(activity.getApplicationContext());
        boolean allDataAdded = true;
        try {
            draft.putPersonalization("app-package", info.get(APP_PACKAGE));
            draft.putPersonalization("app-version", info.get(APP_VERSION_CODE));
            draft.putPersonalization("agi-draft-id", Long.toString(draft.getDraftId()));
            draft.putPersonalization("agi-platform", "android");
            draft.putPersonalization("android-model", info.get(BUILD_MODEL));
            draft.putPersonalization("android-version", info.get(BUILD_SDK));
            draft.putPersonalization("agi-version", info.get(APP_VERSION_NAME));
            // Delivery types without user pages must not carry the four user-page entries, so they
            // are removed from the personalization.
            if (!deliveryType.includesUserPages()) {
                draft.removePersonalization("agi-user-page-1");
                draft.removePersonalization("agi-user-page-2");
                draft.removePersonalization("agi-user-page-3");
                draft.removePersonalization("agi-user-page-4");
            }
        } catch (JSONException e) {
            Logger.error(String.format("Could not add meta data to draft: %s", e.getMessage()));
            allDataAdded = false;
        }
        return allDataAdded;
    }

    public boolean addRecipients() {
        // Clearing first makes repeated setRecipients calls replace the recipient list rather than
        // add to it.
        draft.resetRecipients();
        boolean success = true;
        try {
            for (ContactRecord recipient : recipients) {
                // Recipients with a destination address are sent with its JSON and the lowercased
                // type name; Locale.ROOT keeps that name independent of the device language.
                if (recipient.getAddress(DESTINATION_ADDRESS) != null)
                    draft.addRecipientDetailed(recipient.getDisplayName(),
                            formatRecipient(recipient),
                            DESTINATION_ADDRESS.name().toLowerCase(Locale.ROOT),
                            recipient.getAddress(DESTINATION_ADDRESS).toJsonObject());
                else
                    draft.addRecipient(recipient.getDisplayName(),
                            formatRecipient(recipient));
            }
        } catch (JSONException e) {
            Logger.error(String.format("Could not add recipients to draft: %s", e.getMessage()));
            // On failure a callback already set gets -1 on the UI thread, and recipients added before the
            // error stay on the draft.
            activity.runOnUiThread(new ErrorRunnable());
            success = false;
        }
        return success;
    }

    public boolean addSender() {
        boolean success = true;
        try {
            // Sender fields are keyed by each address type's lowercased name, one entry per
            // address the contact holds.
            draft.setSender(sender.getDisplayName(), formatSender());

            for (Map.Entry<AddressType, ContactRecord.Address> address : sender.getAddresses().entrySet()) {
                draft.addSenderField(address.getKey().name().toLowerCase(Locale.ROOT), address.getValue().toJsonObject());
            }
        } catch (JSONException e) {
            Logger.error(String.format("Could not add sender to draft: %s", e.getMessage()));
            activity.runOnUiThread(new ErrorRunnable());
            success = false;
        }
        return success;
    }

    public String formatRecipient(ContactRecord recipient) {
        // The stored address is the option's key prefix joined by a colon to the option's own
        // formatting, e.g. prefix p and value v give p:v.
        return deliveryType.getKeyPrefix() + ":" + deliveryType.formatRecipient(recipient);
    }

    public String formatSender() {
        return deliveryType.getKeyPrefix() + ":" + deliveryType.formatSender(sender);
    }

    /**
     * Sends the draft only if {@link #setSender(ContactRecord)} and
     * {@link #setRecipients(ContactRecord[])} have both succeeded prior to this
     * call.
     */
    public void send(DraftSendCallback callback) {
        this.callback = callback;
        // Without both flags nothing is posted, and the callback fails with -1 synchronously on
        // the caller's thread.
        if (senderSet && recipientsSet) {
            addMetaData();
            ApiClient.getInstance(this.activity.getApplicationContext()).postDraft(draft, new PostResponseCallback());
        } else {
            Logger.error("Draft post failed, missing sender and recipients");
            this.callback.onFailure(-1);
        }
    }

    public interface DraftSendCallback {
        void onFailure(int errorCode);

        void onDraftCreated(ECard card);
    }

    public class PostResponseCallback implements ApiClient.Callback<ECard> {

        @Override
        public void onSuccess(ECard card) {
            getCallback(DraftSender.this).onDraftCreated(card);
        }

        @Override
        public void onError(int code, String cardId, String message) {
            Runnable runnable;
            // Errors whose message contains "block" are swallowed: the no-op runnable never calls
            // onFailure.
            if (message != null && message.contains("block")) {
                runnable = new NoOpRunnable();
            } else {
                runnable = new ErrorRunnable(code);
            }
            getActivity(DraftSender.this).runOnUiThread(runnable);
        }
    }

    /**
     * Static accessors let the inner callback classes reach the outer instance's fields.
     */
    public static Activity getActivity(DraftSender draftSender) {
        return draftSender.activity;
    }

    public static DraftSendCallback getCallback(DraftSender draftSender) {
        return draftSender.callback;
    }

    public class ErrorRunnable implements Runnable {
        public final int errorCode;

        public ErrorRunnable() {
            this(-1);
        }

        public ErrorRunnable(int errorCode) {
            this.errorCode = errorCode;
        }

        @Override
        public void run() {
            // The callback is read when the runnable runs, not when it is created; an
            // IllegalStateException from onFailure is logged instead of propagating on the UI
            // thread.
            try {
                DraftSendCallback current = getCallback(DraftSender.this);
                if (current != null) {
                    current.onFailure(errorCode);
                }
            } catch (IllegalStateException e) {
                Logger.error(String.format("Draft post failed: %s ", e.getMessage()));
            }
        }
    }

    public class NoOpRunnable implements Runnable {

        public NoOpRunnable() {
        }

        @Override
        public void run() {
        }
    }
}
