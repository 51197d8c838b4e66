/*
 * Entry search screen with an optional postal code field. When the user presses the button or the
 * keyboard's GO action, it checks the text and either passes it up through onZipSubmitted or shows
 * a no-stores alert whose OK clears the field. It makes no request itself: the host activity opens
 * the list fragment, and that fragment does the lookup.
 */
package agi.app.storelocator;

import agi.app.R;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import app.text.Patterns;
import app.util2.Logger;

public class StoreLocatorSearchFragment
        extends Fragment
        implements
        View.OnClickListener,
        AlertDialog.OnClickListener,
        TextView.OnEditorActionListener {

    public interface StoreLocatorSearchListener {
        void onZipSubmitted(String zipText);
    }

    public Button submitButton;
    public EditText zipField;

    /**
     * Null when the host activity does not implement StoreLocatorSearchListener; searches are
     * still checked, but a valid code is passed to no one.
     */
    public StoreLocatorSearchListener listener;
    public Activity hostActivity;

    /**
     * Read from the arguments in onCreate, defaulting to true; it decides whether onCreateView
     * inflates the field stub.
     */
    public boolean showSearch;

    public static StoreLocatorSearchFragment newInstance(boolean showSearch) {
        StoreLocatorSearchFragment fragment = new StoreLocatorSearchFragment();
        Bundle args = new Bundle();

        args.putBoolean("showSearch", showSearch);

        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        hostActivity = activity;

        try {
            listener = (StoreLocatorSearchListener) activity;
        } catch (ClassCastException e) {
            listener = null;
            Logger.error(e.getMessage());
        }
    }

    @Override
    public void onClick(View view) {
        performSearch();
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (which == DialogInterface.BUTTON_POSITIVE) {
            clearZipField();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();

        showSearch = args.getBoolean("showSearch", true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_store_locator_search_layout, container, false);
        // When showSearch is false the stub stays uninflated, so zipField and submitButton stay
        // null.
        ViewStub stub = (ViewStub) view.findViewById(R.id.fragment_store_locator_search_field_viewstub);

        if (showSearch) {
            View fieldView = stub.inflate();
            zipField = (EditText) fieldView.findViewById(R.id.fragment_store_locator_search_zip_field);
            zipField.setOnEditorActionListener(this);

            submitButton = (Button) fieldView.findViewById(R.id.fragment_store_locator_search_submit);
            submitButton.setOnClickListener(this);
        }
        return view;
    }

    @Override
    public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
        // IME_ACTION_GO is the only editor action handled here; returning true consumes it, and
        // returning false passes any other action on.
        if (actionId == EditorInfo.IME_ACTION_GO) {
            performSearch();
            return true;
        }

        return false;
    }

    /**
     * The postal code is not shown; the alert has a fixed message.
     */
    public void showNoStoresDialog(String postalCode) {
        new AlertDialog.Builder(hostActivity)
                .setMessage(R.string.fragment_store_locator_search_no_stores_text)
                .setPositiveButton(R.string.agi_app_alert_dialog_ok, this)
                .create()
                .show();
    }

    public void notifyListener(String postalCode) {
        if (listener != null) {
            // Reads the field again instead of using the parameter; both hold the same text when
            // called from performSearch.
            listener.onZipSubmitted(getZipText());
        }
    }

    public void performSearch() {
        String zipText = getZipText();

        // Example: 12345-6789 and A1B 2C3 pass and go to the listener, while 1234 fails and opens
        // the alert.
        if (isValidPostal(zipText)) {
            notifyListener(zipText);
        } else {
            showNoStoresDialog(zipText);
        }
    }

    /**
     * Uses the same two patterns as the list fragment's check, so a code accepted here is not
     * rejected when the list searches for it again.
     */
    public boolean isValidPostal(String postalCode) {
        return Patterns.matches(postalCode, "^[0-9]{5}(-[0-9]{4})?$") ||
                Patterns.matches(postalCode, "^[A-Z][0-9][A-Z] ?[0-9][A-Z][0-9]$");
    }

    public void clearZipField() {
        if (zipField != null) {
            zipField.setText("");
        }
    }

    public String getZipText() {
        return zipField.getText().toString();
    }
}
