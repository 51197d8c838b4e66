/*
 * Supplies the email-specific parts of the add-contact screen: the addresses taken from a contact,
 * the chooser title, the no-address message and an email keyboard type.
 */
package agi.app.send.email;

import agi.app.R;
import agi.app.send.AddContactFragment;
import agi.contacts.ContactRecord;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

public class AddEmailContactFragment extends AddContactFragment {
    @Override
    public List<String> getRecipientAddresses(ContactRecord contactRecord) {
        ArrayList<String> arrayList = new ArrayList<>();
        if (!TextUtils.isEmpty(contactRecord.email)) {
            arrayList.add(contactRecord.email);
        }
        if (contactRecord.emails.size() > 0) {
            for (String str : contactRecord.emails) {
                if (!(TextUtils.isEmpty(str) || arrayList.contains(str))) {
                    arrayList.add(str);
                }
            }
        }
        return arrayList;
    }

    @Override
    public String getChooserTitle() {
        return getString(R.string.send_email_dialog_title);
    }

    @Override
    public String getNoAddressMessage() {
        return getString(R.string.send_email_error_noemails);
    }

    @Override
    public int getInputType() {
        // 32 is InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS.
        return 32;
    }
}
