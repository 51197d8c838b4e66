/*
 * Shows the stores near a postal code. onCreate checks the code passed in its arguments and, if it
 * has the ZIP-style or letter-digit form, shows a loading dialog and starts a background request
 * to the API's stores endpoint. The JSON reply reaches onResult, which closes the dialog, turns
 * the items array into maps for a SimpleAdapter, and tells the host activity whether stores loaded
 * or failed. An optional field lets the user search again from here. An invalid code, an empty
 * items list or a null result shows a no-stores alert, and its OK clears the field.
 */
package agi.app.storelocator;

import agi.app.R;
import agi.app.dialog.MessageDialogFragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.ListFragment;

import app.client.ClientConfig;
import app.store.StoreLocation;
import app.template.LoadTask;
import app.text.Patterns;
import app.util2.Logger;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URL;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class StoreLocatorListFragment
        extends ListFragment
        implements
            View.OnClickListener,
            AlertDialog.OnClickListener,
            TextView.OnEditorActionListener,
            LoadTask.LoadCallback {

    public interface StoreLocatorListListener {
        void onStoreSelected(StoreLocation store);
        void onStoresLoaded();
        void onStoresFailed();
    }

    /**
     * Both are null unless showSearch caused onCreateView to inflate the field stub.
     */
    public Button submitButton;
    public EditText zipField;

    /**
     * Null when the host does not implement the listener; every callback checks for that first.
     */
    public StoreLocatorListListener listener;
    public Activity hostActivity;

    public boolean showSearch;
    /**
     * Points at whichever loading dialog was last found or shown under the MessageDialogFragment
     * tag.
     */
    public DialogFragment messageDialog;

    /**
     * Reads the whole response body in 1024-char chunks using the platform default charset; any
     * failure is logged and rethrown to the caller.
     */
    public static String readUrl(String urlString) throws IOException {
        try {
            BufferedReader reader = new BufferedReader(new InputStreamReader(new URL(urlString).openStream()));
            StringBuffer buffer = new StringBuffer();
            int read;
            char[] chars = new char[1024];
            while ((read = reader.read(chars)) != -1)
                buffer.append(chars, 0, read);

            try {
                reader.close();
            }catch (IOException e) {
                e.printStackTrace();
            }

            return buffer.toString();
        } catch (Exception e) {
            Logger.error(e.getMessage());
            throw e;
        }
    }

    /**
     * compute builds the request and returns the parsed JSON object, or null when the code is null
     * or the read or the parse throws.
     */
    public static void requestStores(final ClientConfig config, final String postalCode, final LoadTask.LoadCallback callback) {
        LoadTask task = new LoadTask(callback) {

            @Override
            public Object compute() {
                // A null code skips the request. replaceAll drops one trailing slash, so the base
                // URL joins simple/stores with exactly one slash.
                if (postalCode != null) {
                    // The code is URI-encoded, so the optional space in the second pattern is sent
                    // as %20. The API server and client id are the app's, as its settings give them.
                    String url = config.getApiUrl().replaceAll("/$", "") + "/simple/stores?zip=" +
                            Uri.encode(postalCode) +
                            "&client_id=" + config.getClientId();

                    try {
                        String data = readUrl(url);
                        // A reply that is not a JSON object throws here and also ends as null.
                        JSONObject jsonObject = new JSONObject(data);

                        return jsonObject;
                    } catch (Exception e) {
                        Logger.error(e.getMessage());
                    }
                }
                return null;
            }
        };

        task.execute();
    }

    public static StoreLocatorListFragment newInstance(String postalCode, boolean showSearch) {
        StoreLocatorListFragment fragment = new StoreLocatorListFragment();
        Bundle args = new Bundle();

        args.putString("postalCode", postalCode);
        args.putBoolean("showSearch", showSearch);
        fragment.setArguments(args);

        return fragment;
    }

    public int[] getItemViewIds() {
        // One per StoreLocation.getKeys() entry; 0 leaves that key (location, street, city, state,
        // zip) unshown, as the address line holds them.
        return new int[] {
                0,
                R.id.fragment_store_locator_list_item_miles,
                R.id.fragment_store_locator_list_item_address,
                R.id.fragment_store_locator_list_item_store,
                0,
                0,
                0,
                0,
        };
    }

    public int getItemLayoutId() {
        return R.layout.fragment_store_locator_list_item;
    }

    /**
     * Accepts 12345 or 12345-6789, or the letter-digit form such as A1B 2C3 or A1B2C3.
     */
    public boolean isValidPostal(String postalCode) {
        return Patterns.matches(postalCode, "^[0-9]{5}(-[0-9]{4})?$") ||
                Patterns.matches(postalCode, "^[A-Z][0-9][A-Z] ?[0-9][A-Z][0-9]$");
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        hostActivity = activity;

        // A host that is not a StoreLocatorListListener still shows the list; only the callbacks
        // are lost.
        try {
            listener = (StoreLocatorListListener) activity;
        } catch (ClassCastException e) {
            listener = null;
            Logger.error(e.getMessage());
        }
    }

    @Override
    public void onClick(View view) {
        searchFromField();
    }

    /**
     * The no-stores alert's OK empties the field so that a new code can be typed.
     */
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
        // The search starts before any view exists. A null or empty code starts nothing, and an
        // invalid code shows the no-stores alert at once.
        searchFor(args.getString("postalCode"));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_store_locator_list_layout, container, false);
        // When showSearch is false the stub stays uninflated, so zipField and submitButton stay
        // null.
        ViewStub stub = (ViewStub) view.findViewById(R.id.fragment_store_locator_list_field_viewstub);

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
        if (actionId == EditorInfo.IME_ACTION_GO) {
            searchFromField();
            return true;
        }

        return false;
    }

    /**
     * Finds the dialog by its tag in the activity's fragment manager and leaves it alone if the
     * activity is finishing. executePendingTransactions applies the dismiss now, so a later lookup
     * by tag no longer finds it.
     */
    public void dismissMessageDialog(String tag) {
        messageDialog = (DialogFragment) getActivity().getSupportFragmentManager().findFragmentByTag(tag);
        if (messageDialog != null && !getActivity().isFinishing()) {
            messageDialog.dismiss();
            messageDialog = null;
        }

        getActivity().getSupportFragmentManager().executePendingTransactions();
    }

    @Override
    public void onListItemClick(ListView listView, View view, int position, long id) {
        if (listener != null) {
            // Each row's item is a map built in onResult, so fromMap can rebuild the store from
            // it.
            StoreLocation store = StoreLocation.fromMap(
                (HashMap) getListView().getItemAtPosition(position)
            );

            listener.onStoreSelected(store);
        }
    }

    @Override
    public void onResult(Object result) {
        dismissMessageDialog("MessageDialogFragment");
        if (result != null) {
            try {
                JSONObject jsonObject = (JSONObject) result;
                JSONArray jsonArray = jsonObject.getJSONArray("items");
                // Rows come from StoreLocation.toMaps. A missing items key or a result that is not
                // a JSONObject throws here and is reported as a failure, with no alert.
                List items = StoreLocation.toMaps(StoreLocation.fromJsonArray(jsonArray));

                if (items.size() > 0) {
                    // Each key from StoreLocation.getKeys() binds to the view id at the same index
                    // in getItemViewIds, so the two arrays must keep the same length and order.
                    SimpleAdapter adapter = new SimpleAdapter(
                        hostActivity,
                        items,
                        getItemLayoutId(),
                        StoreLocation.getKeys(),
                        getItemViewIds()
                    );

                    setListAdapter(adapter);
                    if (listener != null) {
                        listener.onStoresLoaded();
                    }
                } else {
                    // An empty list shows the alert but reports neither loaded nor failed.
                    showNoStoresDialog();
                }
            } catch (Exception e) {
                Logger.error(e.getMessage());
                if (listener != null) {
                    listener.onStoresFailed();
                }
            }
        } else {
            showNoStoresDialog();
            if (listener != null) {
                listener.onStoresFailed();
            }
        }
    }

    public final void showNoStoresDialog() {
        new AlertDialog.Builder(hostActivity)
            .setMessage(R.string.fragment_store_locator_list_no_stores_text)
            .setPositiveButton(R.string.agi_app_alert_dialog_ok, this)
            .create()
            .show();
    }

    /**
     * Reuses a dialog already registered under the tag and shows nothing once the activity is
     * finishing; the isAdded check stops the same dialog from being shown twice.
     */
    public void showLoadingDialog() {
        FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
        messageDialog = (DialogFragment) fragmentManager.findFragmentByTag("MessageDialogFragment");

        if (!getActivity().isFinishing()) {
            if (messageDialog == null) {
                messageDialog = MessageDialogFragment.newInstance();
            }

            if (!messageDialog.isAdded()) {
                messageDialog.show(fragmentManager, "MessageDialogFragment");
            }
        }
    }

    public void searchFor(String postalCode) {
        if (postalCode != null && !"".equals(postalCode)) {
            if (isValidPostal(postalCode)) {
                runStoreSearch(postalCode);
            } else {
                showInvalidPostal(postalCode);
            }
        }
    }

    public void searchFromField() {
        searchFor(getZipText());
    }

    /**
     * The code itself is not used; an invalid code gets the same alert as an empty result.
     */
    public void showInvalidPostal(String postalCode) {
        showNoStoresDialog();
    }

    public void runStoreSearch(String postalCode) {
        if (postalCode != null) {
            showLoadingDialog();
            // The application object must be a ClientConfig, because it supplies the API URL and
            // the client id.
            requestStores((ClientConfig) hostActivity.getApplication(), postalCode, this);
        }
    }

    public void clearZipField() {
        if (zipField != null) {
            zipField.setText("");
        }
    }

    public String getZipText() {
        return zipField.getText().toString();
    }

    @Override
    public void onLoadStart() {

    }
}
