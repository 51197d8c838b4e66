/*
 * Hosts the store locator flow in a single fragment container. It adds a search fragment on first
 * creation, shows a store list after a postal code is submitted, and shows a map for a chosen
 * store. The fragments call back through the search and list listener interfaces. Each forward
 * step replaces the container and goes on the back stack, so Back returns to the previous step.
 * The soft keyboard is hidden when a search is submitted and again when stores load or fail.
 */
package agi.app.storelocator;

import agi.analytics.Event;
import agi.app.AGIActivity;
import agi.app.AGIBaseApplication;
import agi.app.R;

import android.app.Service;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import app.analytics.AnalyticsTracker;
import app.ui.ActivityInjector;
import app.store.StoreLocation;

import com.google.android.gms.maps.GoogleMapOptions;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;

import androidx.fragment.app.FragmentTransaction;

import java.util.HashMap;

/**
 * Activity that runs the store locator portion of the user journey.
 */
public class StoreLocatorActivity
        extends AGIActivity
        implements
            StoreLocatorSearchFragment.StoreLocatorSearchListener,
            StoreLocatorListFragment.StoreLocatorListListener {

    /**
     * Set in onCreate; hideSoftKeyboard needs its window token, so both fields must be set before
     * any listener callback arrives.
     */
    public View contentView;
    public InputMethodManager inputMethodManager;

    @Override
    public void onLifecycleAttached(AnalyticsTracker tracker) {
        tracker.trackScreen(this, Event.Screen.StoreLocator);
    }

    public void hideSoftKeyboard() {
        inputMethodManager.hideSoftInputFromWindow(contentView.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
    }

    @Override
    public void onStoresLoaded() {
        hideSoftKeyboard();
    }

    public StoreLocatorListFragment newStoreListFragment(String zipText, boolean showSearch) {
        return StoreLocatorListFragment.newInstance(zipText, showSearch);
    }

    public StoreLocatorMapFragment newStoreMapFragment(StoreLocation store) {
        StoreLocatorMapFragment fragment = null;
        // Only a two-element location is read, as latitude then longitude. Anything else yields a
        // map fragment with no options, and that fragment adds no marker.
        if (store.location != null && store.location.length == 2) {
            LatLng latlng = new LatLng(store.location[0], store.location[1]);
            // Example: location {40.0, -75.0} centres the camera there at zoom 15 with a 30-degree
            // tilt, and the map fragment puts its marker at this target.
            CameraPosition position = new CameraPosition.Builder().target(latlng).tilt(30).zoom(15).build();
            GoogleMapOptions options = new GoogleMapOptions().camera(position);

            fragment = StoreLocatorMapFragment.newInstance(options, (HashMap) store.toMap());
        } else {
            fragment = StoreLocatorMapFragment.newEmptyInstance();
        }

        return fragment;
    }

    public StoreLocatorSearchFragment newSearchFragment(boolean showSearch) {
        return StoreLocatorSearchFragment.newInstance(showSearch);
    }

    @Override
    public void onStoreSelected(StoreLocation store) {
        if (store != null) {
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.replace(R.id.activity_store_locator_layout_fragment, newStoreMapFragment(store));
            transaction.addToBackStack(null);
            transaction.commit();
        }
    }

    @Override
    public void onStoresFailed() {
        hideSoftKeyboard();
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // No component injects this screen: it takes the application's tracker.
        ActivityInjector.inject(this, ((AGIBaseApplication) getApplication()).analytics);
        setContentView(R.layout.activity_store_locator_layout);

        inputMethodManager =  (InputMethodManager) getSystemService(Service.INPUT_METHOD_SERVICE);
        contentView = findViewById(android.R.id.content);

        // A non-null bundle means the activity is being recreated, and the fragment manager
        // restores the current fragment and back stack, so adding here again would stack a second
        // search fragment.
        if (bundle == null) {
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.add(R.id.activity_store_locator_layout_fragment, newSearchFragment(true));
            transaction.commit();
        }
    }

    @Override
    public void onZipSubmitted(String zipText) {
        if (zipText != null) {
            hideSoftKeyboard();

            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            // The list fragment starts its own search for this code in its onCreate and shows its
            // own field as well.
            transaction.replace(R.id.activity_store_locator_layout_fragment, newStoreListFragment(zipText, true));
            transaction.addToBackStack(null);
            transaction.commit();
        }
    }
}
