/*
 * Lets the user choose how to send the current draft. When the base renderer binds a draft, the
 * activity builds one delivery type per name in the deliveryMethods array. Enabled flags for these
 * types are either empty or taken from a content item fetched with the detail id in the intent,
 * and an icon button is shown for each available type. Choosing a type either launches that type's
 * screen with this screen's extras, first starting a fresh metadata upload when needed, or shows a
 * dialog with retry and exit buttons when the type rejects the extras. onCreateDialog cancels the
 * held dialog before making a new one, so the dialog field holds one dialog at a time.
 */
package agi.app.send;

import agi.analytics.Event;
import agi.apiclient.content.Draft;
import agi.app.ActivityDelegate;
import agi.app.AgiAppIntent;
import agi.app.R;
import agi.app.cardbuilder.BaseRendererActivity;
import agi.app.content.DraftDecorator;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import app.catalog.ContentItem;
import app.catalog.presenter.ContentCallbackAdapter;
import app.catalog.presenter.ContentPresenter;
import app.ui.UploaderHolder;
import app.delivery.DeliveryMethodFactory;
import app.delivery.DeliveryType;
import app.dialog.ErrorDialogs;
import app.upload.UploadManager;

import java.util.ArrayList;
import java.util.Map;

public class SendOptionsActivity extends BaseRendererActivity {
    public ActivityDelegate activityDelegate;
    public ArrayList<DeliveryType> deliveryOptions;
    public DeliveryMethodFactory deliveryOptionFactory;
    public DeliveryType selectedOption;
    public Dialog dialog;
    public ViewGroup optionsContainer;
    public DraftDecorator decorator;
    public Draft loadedDraft;

    public static void dismissDialog(SendOptionsActivity activity) {
        activity.cancelCurrentDialog();
    }

    public static void restoreOptions(SendOptionsActivity activity, Map<String, Boolean> savedValues) {
        activity.updateOptions(savedValues);
    }

    @Override
    public void bindDraft(DraftDecorator draft) {
        this.decorator = draft;
        // The detail id decides where the enabled flags come from; once options exist, a later
        // bind only redraws them.
        final String detailId = getIntent().getStringExtra("agi.app.extras.detail");
        if (deliveryOptions == null) {
            if (null == detailId) {
                // With no detail id, every delivery type is built from an empty enabled list.
                updateOptions(null);
            } else {
                loadDetail(detailId);
            }
        } else {
            renderOptions();
        }
    }

    public final void renderOptions() {
        optionsContainer = (ViewGroup) findViewById(R.id.deliveryOptionsRoot);
        LayoutInflater inflater = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Clearing first keeps repeated calls from stacking duplicate buttons.
        optionsContainer.removeAllViews();
        for (DeliveryType option : deliveryOptions) {
            // Types that report themselves unavailable get no button at all.
            if (option.isAvailable(getApplicationContext())) {
                // A button showing the option's icon. It is added by hand because attachToRoot
                // is false.
                ImageView child = (ImageView) inflater.inflate(R.layout.delivery_option, optionsContainer, false);
                child.setImageResource(option.getIconResId());
                optionsContainer.addView(child);
                View.OnClickListener listener = createOptionClickListener(option);

                child.setOnClickListener(listener);
            }
        }
    }

    public final void updateOptions(Map<String, Boolean> savedValues) {

        ArrayList<String> savedValuesArray = new ArrayList<String>();
        if (savedValues != null) {
            for (Map.Entry<String, Boolean> currentSavedValue : savedValues.entrySet()) {
                // Only keys mapped to true are kept; for example, {"email": true, "print": false}
                // yields ["email"].
                if (currentSavedValue.getValue()) {
                    savedValuesArray.add(currentSavedValue.getKey());
                }
            }
        }

        deliveryOptions = buildDeliveryOptions(savedValuesArray);
        renderOptions();
    }

    public final void cancelCurrentDialog() {
        if (dialog != null && dialog.isShowing()) {
            dialog.cancel();
        }
        dialog = null;
    }

    public View.OnClickListener createOptionClickListener(final DeliveryType option) {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The choice is stored so that the retry button of the rejection dialog can run
                // selectOption on it again.
                selectedOption = option;
                selectOption(option);
            }
        };
    }

    public DialogInterface.OnClickListener createExitListener() {
        return new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Exit cancels and clears the held dialog, then finishes the screen through the
                // delegate.
                dismissDialog(SendOptionsActivity.this);
                activityDelegate.finish(SendOptionsActivity.this);
            }
        };
    }

    public DialogInterface.OnClickListener createRetryListener() {
        return new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Runs the same check again, so the dialog is shown again if the extras still do
                // not fit.
                selectOption(selectedOption);
            }
        };
    }

    public final ArrayList<DeliveryType> buildDeliveryOptions(ArrayList<String> enabledList) {
        String[] optionNames = getResources().getStringArray(R.array.deliveryMethods);
        ArrayList<DeliveryType> options = new ArrayList<DeliveryType>();

        // One type per array entry, in array order, each given the same enabled list, so the
        // button order follows the resource array.
        for (int i = 0; i < optionNames.length; i++) {
            options.add(deliveryOptionFactory.createDelivery(optionNames[i], enabledList));
        }

        return options;
    }

    public final void loadDetail(String detailId) {
        // The fetch is asynchronous, so options are built only when the content callback fires. A
        // null item falls back to the empty enabled list.
        new ContentPresenter(getApplicationContext()).fetchContent(detailId, new ContentCallbackAdapter() {
            @Override
            public void onContentLoaded(ContentItem contentItem) {
                super.onContentLoaded(contentItem);

                final Map<String, Boolean> savedValues;

                if (contentItem == null) {
                    savedValues = null;
                } else {
                    savedValues = contentItem.getResolvedFlags();
                }

                restoreOptions(SendOptionsActivity.this, savedValues);
            }
        });
    }

    public void launchOption(DeliveryType option) {
        UploaderHolder app = (UploaderHolder) this.getApplication();

        // A new upload starts only when the previous one has not succeeded and the chosen type
        // includes the user's pages. SendConfirmationActivity resets that success state after each
        // send.
        if (!app.getUploader().isSucceeded() && option.includesUserPages()) {
            // Start a new metadata upload when the previous one has not succeeded.
            UploadManager uploader = new UploadManager(getApplicationContext());
            // The new uploader replaces the one held by the application object, so later screens
            // read its state.
            app.setUploader(uploader);
            uploader.uploadDecoratedMetadata(decorator);
        }

        // The target screen is named by the type's intent action and built from the draft
        // decorator, and it also receives a copy of this screen's extras.
        Intent target = decorator.createIntentWithAction(AgiAppIntent.toIntentAction(option.getIntentAction()));
        copyExtras(target);
        activityDelegate.startActivity(this, target);
    }

    public void selectOption(DeliveryType option) {
        // When the type rejects the current extras, its title resource id serves as the dialog id,
        // and onCreateDialog's default case turns that id into the message text.
        if (!option.acceptsBundle(getIntentExtras())) {
            showDialog(option.getTitleResId());
        } else {
            launchOption(option);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        this.setContentView(R.layout.send_options_view);
        // The factory and the delegate are set here, because bindDraft builds options through the
        // factory and the option listeners finish and launch through the delegate.
        deliveryOptionFactory = new DeliveryMethodFactory.DefaultDeliveryMethodFactory(getApplicationContext());
        activityDelegate = new ActivityDelegate.DefaultActivityDelegate();

    }

    @Override
    @SuppressWarnings("deprecation")
    public Dialog onCreateDialog(int id) {
        // Any dialog already held is cancelled first, so only one is kept in the field.
        cancelCurrentDialog();

        switch (id) {
            case -101: {
                dialog = ErrorDialogs.createErrorDialog(this, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                break;
            }

            // The base's own ids (its draft download progress, its save error) go to its handling.
            case 100:
            case 102:
                return super.onCreateDialog(id);

            // For this id no dialog is created, and null is returned.
            case -1: {
                dialog = null;
                break;
            }

            default: {
                TextView content = new TextView(this);
                // The id itself is read as a string resource, which selectOption supplies by
                // passing a title resource id.
                content.setText(getResources().getString(id));
                content.setGravity(Gravity.CENTER_HORIZONTAL);

                dialog = new AlertDialog.Builder(this).setView(content)
                        .setPositiveButton(R.string.send_options_print_invalid_positive, createRetryListener())
                        .setNegativeButton(R.string.send_options_print_invalid_negative, createExitListener())
                        .create();
                break;
            }
        }

        return dialog;
    }

    @Override
    public void onStart() {
        super.onStart();
        lifecycle.trackScreen(this, Event.Screen.SendInfo);
        // The draft is loaded here only when loadedDraft is still null.
        if(null == loadedDraft) {
            super.loadDraft();
        }
    }
}
