/*
 * Runs the email sending form: a recipient field, an optional delivery date, a send button and an
 * add-contacts button. onCreate inflates the layout, and initViews wires the fields and button
 * handlers. The date is chosen in a dialog of day, month and year spinners limited to today
 * through one year ahead. Send runs validateRecipients; once recipients are valid,
 * onRecipientsValid marks sending, shows a message dialog and checks the uploader's state. Both a
 * loaded e-card and a failed draft load lead to goToConfirmation, which hands the date on only
 * when it is not today.
 */
package agi.app.send.email;

import agi.analytics.Event;
import agi.apiclient.content.ECard;
import agi.app.ActivityDelegate;
import agi.app.AgiAppIntent;
import agi.app.R;
import agi.app.dialog.MessageDialogFragment;
import agi.app.send.RecipientsFormActivity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import app.ui.SearchActionBinder;
import app.ui.UploaderHolder;
import app.birthday.BirthdaySpinners;
import app.delivery.RecipientsField;
import app.delivery.ValidationMessages;
import send.delivery.email.EmailDeliveryOption;
import app.upload.UploadManager;
import app.util.DateFormatter;
import app.util.LayoutUtils;
import app.contacts.ContactsRepository;
import app.util2.Logger;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

public class SendEmailActivity extends RecipientsFormActivity {
    public BirthdaySpinners datePicker;
    /**
     * Null until a valid date is picked, and null means today.
     */
    public Date deliveryDate;
    public EditText deliveryDateField;
    public RelativeLayout deliveryDateLine;
    public EditText recipientField;
    public RecipientsField recipientsForm;

    /**
     * Exclusive upper bound for the picker, recomputed each time it opens.
     */
    public Date maxDate;
    /**
     * Inclusive lower bound for the picker, recomputed each time it opens.
     */
    public Date minDate;

    /**
     * Created lazily by getValidator and reused after that.
     */
    public ValidationMessages contactsSource;

    /**
     * Formats month/day/year without zero padding. goToConfirmation parses this text back with
     * "M/d/yyyy", so the today text from DateFormatter must fit that pattern too, or the date
     * extra is skipped.
     */
    public String getDeliveryDateText() {
        if (this.deliveryDate == null) {
            return DateFormatter.formatToday();
        }
        return new SimpleDateFormat("M'/'d'/'yyyy").format(this.deliveryDate);
    }

    // Midnight, one year and one day from now.
    public final Calendar getMaxCalendar() {
        // Field 1 is YEAR and 6 is DAY_OF_YEAR; fields 11 to 14 reset the hour, minute, second and
        // millisecond. Because the picker treats this bound as exclusive, the last accepted day is
        // exactly one year from today.
        Calendar instance = Calendar.getInstance();
        instance.add(1, 1);
        instance.add(6, 1);
        instance.set(11, 0);
        instance.set(12, 0);
        instance.set(13, 0);
        instance.set(14, 0);
        return instance;
    }

    // Midnight today.
    public final Calendar getMinCalendar() {
        // Also serves as the picker's starting date when no delivery date has been chosen.
        Calendar instance = Calendar.getInstance();
        instance.set(11, 0);
        instance.set(12, 0);
        instance.set(13, 0);
        instance.set(14, 0);
        return instance;
    }

    /**
     * Relies on initViews having set recipientField, so it must not be called before onCreate.
     */
    public void hideKeyboard() {
        ((InputMethodManager) getSystemService("input_method")).hideSoftInputFromWindow(this.recipientField.getWindowToken(), 0);
    }

    public void goToConfirmation() {
        // The progress dialog is closed first so it does not outlive this activity.
        MessageDialogFragment.dismissIfShowing(getSupportFragmentManager());
        AgiAppIntent.Action action = AgiAppIntent.Action.VIEW_SEND_CONFIRMATION;
        Intent createIntent = createIntent(AgiAppIntent.toIntentAction(action));
        try {
            Calendar instance = Calendar.getInstance();
            instance.setTime(new SimpleDateFormat("M/d/yyyy").parse(getDeliveryDateText()));
            // Only a date other than today is attached. On a parse failure the error is logged and
            // the confirmation screen still opens without a date.
            if (!DateFormatter.isSameDay(Calendar.getInstance(), instance)) {
                createIntent.putExtra("agi.app.extras.draft_delivery_date", getDeliveryDateText());
            }
        } catch (ParseException e) {
            Logger.printError("SendEmailActivity", e.getMessage());
        }
        // Copies this activity's extras onto the new intent. finish then removes the form, so Back
        // does not return to it.
        copyExtras(createIntent);
        new ActivityDelegate.DefaultActivityDelegate().startActivity(this, createIntent);
        finish();
    }

    public void initViews() {
        final View findViewById = findViewById(R.id.email_view_layout);
        LayoutUtils.setRepeatTiling(findViewById);
        findViewById.findViewById(R.id.email_view).setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                ((InputMethodManager) SendEmailActivity.this.getSystemService("input_method")).hideSoftInputFromWindow(findViewById.getWindowToken(), 0);
                // Returning false leaves the touch unconsumed, so child views still get it after
                // the keyboard hides.
                return false;
            }
        });
        this.deliveryDateLine = (RelativeLayout) findViewById.findViewById(R.id.delivery_date_line);
        this.deliveryDateLine.setVisibility(View.VISIBLE);
        this.recipientField = (EditText) findViewById(R.id.send_recipient_field);
        this.deliveryDateField = (EditText) findViewById(R.id.send_delivery_date_field);
        // 32 is InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS, matching the contact picker's
        // keyboard.
        this.recipientField.setInputType(32);
        setupRecipientField(this.recipientField);
        setupSendButton(findViewById(R.id.send_email_button));
        setupDeliveryDateField(this.deliveryDateField);
        setupAddContactsButton(findViewById(R.id.send_add_contacts));
        ((TextView) findViewById(R.id.send_to)).setTypeface(this.typeface);
        ((TextView) findViewById(R.id.send_delivery_date)).setTypeface(this.typeface);
        this.recipientField.setTypeface(this.typeface);
        this.deliveryDateField.setTypeface(this.typeface);
        // Built last; until then getRecipientInput returns null.
        this.recipientsForm = new RecipientsField(this.recipientField);
    }

    public final void showDatePicker() {
        View inflate = LayoutInflater.from(this).inflate(R.layout.birthday_date_picker, null);
        final AlertDialog create = new AlertDialog.Builder(this).setView(inflate).setPositiveButton("Done", new DialogInterface.OnClickListener() {
            // Replaced by the listener installed in onShow, so the dialog stays open on invalid dates.
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
            }
        }).setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.cancel();
            }
        }).create();
        // The dialog can close only through Done or Cancel.
        create.setCanceledOnTouchOutside(false);
        create.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialogInterface) {
                // getButton(-1) is BUTTON_POSITIVE, and it exists only once the dialog is shown.
                // Replacing its click listener here keeps the dialog open whenever the date is out
                // of range.
                create.getButton(-1).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Date time = SendEmailActivity.this.datePicker.getSelectedDate().getTime();
                        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("MMMMM d, yyyy");
                        // Accepts dates from minDate inclusive to maxDate exclusive. The toast
                        // names the last allowed day by taking one day off maxDate, and duration 1
                        // is LENGTH_LONG.
                        if (time.getTime() < SendEmailActivity.this.minDate.getTime() || time.getTime() >= SendEmailActivity.this.maxDate.getTime()) {
                            Calendar instance = Calendar.getInstance();
                            instance.setTime(SendEmailActivity.this.maxDate);
                            instance.add(6, -1);
                            Toast.makeText(SendEmailActivity.this, "Date must be between " + simpleDateFormat.format(SendEmailActivity.this.minDate) + " and " + simpleDateFormat.format(instance.getTime()), 1).show();
                            return;
                        }
                        SendEmailActivity.this.deliveryDate = time;
                        // The field shows the full month name, such as "March 7, 2031", while
                        // getDeliveryDateText uses the numeric form.
                        SendEmailActivity.this.deliveryDateField.setText(simpleDateFormat.format(SendEmailActivity.this.deliveryDate));
                        create.dismiss();
                    }
                });
            }
        });
        Calendar minCalendar = getMinCalendar();
        // Bounds are recomputed on every open, so they follow the current day. minDate comes from
        // a second getMinCalendar call, not from minCalendar itself.
        this.minDate = getMinCalendar().getTime();
        Calendar maxCalendar = getMaxCalendar();
        this.maxDate = maxCalendar.getTime();
        Calendar instance = Calendar.getInstance();
        // Starts the spinners on the previously chosen date, or on today at midnight.
        if (this.deliveryDate != null) {
            instance.setTime(this.deliveryDate);
        } else {
            instance = minCalendar;
        }
        // The year spinner spans from minCalendar's year to maxCalendar's year, both read through
        // field 1, YEAR.
        this.datePicker = new BirthdaySpinners(create.getContext(), (Spinner) inflate.findViewById(R.id.spinner_day), (Spinner) inflate.findViewById(R.id.spinner_month), (Spinner) inflate.findViewById(R.id.spinner_year), instance, minCalendar.get(1), maxCalendar.get(1), false);
        create.show();
    }

    @Override
    public void onDraftLoadFailed() {
        goToConfirmation();
    }

    @Override
    public void onECardLoaded(ECard eCard) {
        goToConfirmation();
    }

    @Override
    public void onRetrySend() {
    }

    @Override
    public ArrayList<String> extractAddresses(ContactsRepository contactsRepository, Uri uri) {
        return contactsRepository.getEmails(uri, getContentResolver());
    }

    @Override
    public ValidationMessages getValidator() {
        if (this.contactsSource == null) {
            this.contactsSource = new EmailDeliveryOption();
        }
        return this.contactsSource;
    }

    @Override
    public String getPickerTitle() {
        return getString(R.string.send_email_dialog_title);
    }

    @Override
    public String getNoContactsMessage() {
        return getString(R.string.send_email_error_noemails);
    }

    @Override
    public RecipientsField getRecipientInput() {
        return this.recipientsForm;
    }

    @Override
    public void onRecipientsValid() {
        setSendInProgress(true);
        MessageDialogFragment.showIfAbsent(getSupportFragmentManager());
        UploadManager uploader = ((UploaderHolder) getApplication()).getUploader();
        if (uploader != null && uploader.isFinished()) {
            if (uploader.isFailed()) {
                onUploadError();
            } else {
                onUploadComplete();
            }
        }
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.send_email_view);
        initViews();
    }

    @Override
    public void onStart() {
        super.onStart();
        lifecycle.trackScreen(this, Event.Screen.Email);
    }

    public void setupAddContactsButton(View view) {
        // Views missing from the layout are skipped, so the screen still opens without them.
        if (view != null) {
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    SendEmailActivity.this.pickContact();
                }
            });
        }
    }

    public void setupDeliveryDateField(EditText editText) {
        if (editText != null) {
            // The hint shows today's date in the same long format the field uses once a date is
            // picked.
            editText.setHint(new SimpleDateFormat("MMMMM d, yyyy").format(new Date()));
            editText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The keyboard is hidden before the picker opens, so it does not cover the
                    // dialog.
                    SendEmailActivity.this.hideKeyboard();
                    SendEmailActivity.this.showDatePicker();
                }
            });
        }
    }

    public void setupSendButton(View view) {
        if (view != null) {
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    SendEmailActivity.this.validateRecipients();
                }
            });
        }
    }

    public void setupRecipientField(TextView textView) {
        UploaderHolder application = (UploaderHolder) getApplication();
        // Binds the field's keyboard action through SearchActionBinder, with this activity as the
        // handler.
        new SearchActionBinder().bindSearchAction(textView, this);
    }
}
