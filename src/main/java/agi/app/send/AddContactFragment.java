/*
 * Provides the add-contact part of a send form, built around a RecipientsField that pairs a name
 * field with a recipient field. The keyboard's send action hides the keyboard and calls the
 * activity's OnSubmitListener. The add button asks a child PermissionsFragment to handle the
 * contacts permission. That fragment calls back through onExecute, which launches the device
 * address book with request code 1001. The result comes back to onActivityResult as JSON contact
 * strings, and subclasses turn each contact into addresses. No address shows a toast, one address
 * is appended, and several open a chooser.
 */
package agi.app.send;

import agi.app.AGIFragment;
import agi.app.AgiAppIntent;
import agi.app.R;
import agi.app.settings.PermissionsFragment;
import agi.contacts.ContactRecord;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import app.delivery.RecipientsField;

import androidx.fragment.app.FragmentTransaction;

import java.util.List;

/**
 * Provides the basis for handling Add Contacts buttons and their resulting actions.
 */
public abstract class AddContactFragment
    extends AGIFragment
    implements PermissionsFragment.PermissionListener {

    /**
     * Created in onCreateView, so addRecipient and getEnteredRecipients need the view to exist
     * first.
     */
    public RecipientsField formHelper;
    public EditText recipientField;
    public EditText nameField;
    /**
     * Set only when the attached activity implements OnSubmitListener; otherwise it stays null and
     * the keyboard send action falls through.
     */
    public OnSubmitListener listener;
    public View rootView;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 1001 matches the request code used in onExecute; cancelled or other results are ignored.
        if (resultCode == Activity.RESULT_OK && requestCode == 1001) {
            handleContactsResult(data);
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        if(activity instanceof OnSubmitListener) {
            listener = (OnSubmitListener) activity;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.add_contact_fragment, container, false);

        // The name field is found by tag, while the recipient field is found by id.
        nameField = rootView.findViewWithTag("send_name_field");

        recipientField = rootView.findViewById(R.id.send_recipient_field);
        // The subclass chooses the keyboard input type for the kind of address it collects.
        recipientField.setInputType(getInputType());

        formHelper = new RecipientsField(nameField, recipientField);

        recipientField.setImeOptions(EditorInfo.IME_ACTION_SEND);
        recipientField.setOnEditorActionListener(new TextView.OnEditorActionListener(){

            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Returning false, for other actions or when no listener is attached, leaves the
                // key event to the default editor handling.
                if(actionId == EditorInfo.IME_ACTION_SEND) {
                    hideSoftKeyboard();

                    OnSubmitListener submitListener = getListener();
                    if(null != submitListener) {
                        submitListener.onSubmit();
                        return true;
                    }
                }

                return false;
            }
        });

        // begin monitoring contact permission state

        PermissionsFragment frag = PermissionsFragment.newInstance(PermissionsFragment.Permission.CONTACTS);
        // The child fragment is added under the same tag string that showPermissionSnackBar later
        // uses to find it, so the two must match.
        FragmentTransaction tx = getChildFragmentManager().beginTransaction();
        tx.add(frag, "agi.app.settings.PermissionsFragment");
        tx.commit();

        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();

        // The click listener is bound here rather than in onCreateView; the null check covers a
        // resume before any view was created.
        if(null != rootView) {
            rootView.findViewById(R.id.add_contact_button).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onAddContactClicked();
                }
            });
        }
    }

    public abstract int getInputType();

    public void addRecipient(String name, String recipient) {
        formHelper.setTextAndAppend(name, recipient);
    }

    public OnSubmitListener getListener() {
        return listener;
    }

    /**
     * The click does not open the picker itself; the permission fragment decides, and the picker
     * only starts from onExecute.
     */
    public void onAddContactClicked() {
        showPermissionSnackBar();
    }

    /**
     * After the contacts activity returns with a result, finds the recipient addresses in the collected data.
     * If no address was found, a message is shown to the user.
     *
     * @param contactData  returned by the contact picker activity.
     */
    public void handleContactsResult(Intent contactData) {
        // The picker returns a list of contacts serialized as JSON strings, each parsed by
        // ContactRecord.fromJson.
        List<String> contacts = contactData.getStringArrayListExtra("agi.app.extras.contacts");

        for(String jsonContact : contacts) {
            ContactRecord contactRecord = ContactRecord.fromJson(jsonContact);

            String name = getDisplayName(contactRecord);
            List<String> addresses = getRecipientAddresses(contactRecord);

            // Each contact is handled on its own, so picking two contacts that each have two
            // addresses opens two chooser dialogs.
            if(addresses == null || addresses.size() == 0) {
                Toast.makeText(getActivity(), getNoAddressMessage(), Toast.LENGTH_LONG).show();
            } else if(addresses.size() == 1) {
                addRecipient(name, addresses.get(0));
            } else {
                showRecipientChooser(name, addresses);
            }
        }
    }

    public String getDisplayName(ContactRecord contactRecord) {
        // A non-empty nickname wins over the record's display name.
        if(!TextUtils.isEmpty(contactRecord.nickName)) {
            return contactRecord.nickName;
        }

        return contactRecord.getDisplayName();
    }

    public String[] getEnteredRecipients() {
        return formHelper.getRecipients();
    }

    public final void hideSoftKeyboard() {
        // Does nothing before the view exists, since the window token comes from the recipient
        // field.
        if(recipientField != null) {
            InputMethodManager input = (InputMethodManager) getActivity().getSystemService(Activity.INPUT_METHOD_SERVICE);
            input.hideSoftInputFromWindow(recipientField.getWindowToken(), 0);
        }
    }

    public void showPermissionSnackBar() {
        PermissionsFragment frag = (PermissionsFragment)getChildFragmentManager().findFragmentByTag("agi.app.settings.PermissionsFragment");
        Activity activity = getActivity();
        // The snack bar host is looked up under the first child of the activity's content frame,
        // through a local rootView that shadows the field.
        ViewGroup parent = (ViewGroup)activity.findViewById(android.R.id.content);
        ViewGroup rootView = (ViewGroup)(parent.getChildAt(0));
        frag.onPermissionClicked(rootView.findViewById(R.id.send_snack_bar));
        hideSoftKeyboard();
    }

    public final void showRecipientChooser(final String name, final List<String> addresses) {
        if(addresses == null) {
            return;
        }

        CharSequence choices[] = addresses.toArray(new CharSequence[addresses.size()]);

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(getChooserTitle());

        // -1 preselects no item; tapping an address closes the dialog and appends the contact's
        // name with that address.
        builder.setSingleChoiceItems(choices, -1, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                formHelper.setTextAndAppend(name, choices[which].toString());
            }
        });

        builder.create().show();
    }

    public abstract String getNoAddressMessage();

    public abstract String getChooserTitle();

    public abstract List<String> getRecipientAddresses(ContactRecord contactRecord);

    @Override
    public void onExecute(PermissionsFragment.Permission permission) {
        // Runs when the permission fragment reports the action may proceed; the picker's result
        // returns to onActivityResult under 1001.
        Intent intent = new Intent(AgiAppIntent.toIntentAction(AgiAppIntent.Action.ADDRESS_BOOK_DEVICE));
        startActivityForResult(intent, 1001);
    }

    @Override
    public void onEnable(PermissionsFragment.Permission permission) {
        if(rootView != null) {
            // Makes the add button visible once the contacts permission is enabled; onDisable
            // leaves it as it is.
            rootView.findViewById(R.id.add_contact_button).setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onDisable(PermissionsFragment.Permission permission) {
        // nothing to do when disabled
    }

    /**
     * Implemented by the host activity to send the form when the keyboard send action fires.
     */
    public interface OnSubmitListener {
        void onSubmit();
    }
}
