/*
 * Store-locator location flow. onCreate adds a view-less PermissionsFragment as a child, then
 * either shows a one-time rationale dialog or goes straight to that fragment's permission button.
 * Permission callbacks lead to ensureLocationEnabled, which opens system location settings when
 * the provider is off and otherwise hands the tracker's last location to the host activity's
 * LocationListener. Two shared-preference flags carry state across launches: whether the rationale
 * was accepted, and whether the first launch has already passed.
 */
package com.callelin.storelocator;

import agi.app.settings.PermissionsFragment;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Location;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.view.ViewGroup;

import androidx.fragment.app.FragmentTransaction;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;

import app.locator.LocationTracker;

import com.callelin.R;

public class LocatorFragment extends Hilt_LocatorFragment implements PermissionsFragment.PermissionListener {

    private SharedPreferences preferences;
    /**
     * The preference under this key is written true when the rationale is accepted and false when
     * it is declined. onEnable reads it with a default of false.
     */
    private String permissionKey;
    /**
     * Set only when the host activity implements LocationListener; otherwise delivery and dismiss
     * notifications are skipped.
     */
    private LocatorFragment.LocationListener listener;
    private String firstLaunchKey;

    boolean isFirstLaunch;
    boolean showRationale;

    final DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {

        @Override
        public void onClick(DialogInterface dialog, int which) {

            switch (which) {
                case DialogInterface.BUTTON_POSITIVE:

                    //Save preference that we have requested permission is true, then request OS
                    preferences.edit().putBoolean(permissionKey, true).commit();

                    // Looks up the child added in onCreate by tag and clicks its permission
                    // button. The button must be found under the first child of the activity's
                    // content view.
                    PermissionsFragment permissionsFragment = (PermissionsFragment) getChildFragmentManager().findFragmentByTag("agi.app.settings.PermissionsFragment");
                    ViewGroup contentLayout = (ViewGroup) getActivity().findViewById(android.R.id.content);
                    ViewGroup parentLayout = (ViewGroup) contentLayout.getChildAt(0);
                    permissionsFragment.onPermissionClicked(parentLayout.findViewById(R.id.permissionButton));
                    break;

                case DialogInterface.BUTTON_NEGATIVE:

                    //Save preference that we have not requested permission yet, then cancel.
                    preferences.edit().putBoolean(permissionKey, false).commit();

                    if (null != listener) listener.onDismiss();

                    break;

                // Any other button, or a dismissal reported with another code, is treated like a
                // decline for the listener, but nothing is saved.
                default:

                    if (null != listener) listener.onDismiss();

                    break;

            }

        }
    };

    @Override
    public void onExecute(PermissionsFragment.Permission permission) {

        //Makes sure location is enabled, then delivers the location
        ensureLocationEnabled();
    }

    @Override
    public void onEnable(PermissionsFragment.Permission permission) {
        //Only when the rationale was accepted before
        if (preferences.getBoolean(permissionKey, false)) {
            ensureLocationEnabled();
        }
    }

    @Override
    public void onDisable(PermissionsFragment.Permission permission) {

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 0 is the location-settings screen opened in ensureLocationEnabled. The
        // result code is ignored because deliverLocation re-checks the provider.
        switch (requestCode) {
            case 0:
                deliverLocation();
                break;
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        if (activity instanceof LocatorFragment.LocationListener) {
            this.listener = (LocatorFragment.LocationListener) activity;
        }

    }

    private void showPermissionsFragment() {
        //Permission Request Fragment
        PermissionsFragment permissionsFragment = (PermissionsFragment) getChildFragmentManager().findFragmentByTag("agi.app.settings.PermissionsFragment");

        // Does nothing if the child fragment cannot be found.
        if (permissionsFragment != null) {
            //If fragment was already created, just call OnPermissionClicked

            //Get the top view of the application and find the permissionButton
            ViewGroup contentLayout = (ViewGroup) getActivity().findViewById(android.R.id.content);
            ViewGroup parentLayout = (ViewGroup) contentLayout.getChildAt(0);

            permissionsFragment.onPermissionClicked(parentLayout.findViewById(R.id.permissionButton));
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //Permission Request Fragment Initialization
        PermissionsFragment permissionsFragment = PermissionsFragment.newInstanceWithOption(PermissionsFragment.Permission.LOCATION,
                PermissionsFragment.DisplayOption.WITHOUT_SNACKBAR);

        FragmentTransaction ft = getChildFragmentManager().beginTransaction();
        ft.add(permissionsFragment, "agi.app.settings.PermissionsFragment");
        // commitNow adds the child at once, so the tag lookup in showPermissionsFragment or the
        // dialog listener can find it.
        ft.commitNow();

        preferences = PreferenceManager.getDefaultSharedPreferences(getContext());
        permissionKey = getResources().getString(R.string.maps_permission_key);
        firstLaunchKey = getResources().getString(R.string.maps_first_launch_key);
        showRationale = getResources().getBoolean(R.bool.show_rationale);
        // Defaults to true when the key has never been written, which makes a fresh install count
        // as a first launch.
        isFirstLaunch = preferences.getBoolean(firstLaunchKey, true);

        //Will only present at first launch, subsequent launches will go directly into the OS prompt
        if (showRationale && isFirstLaunch) {
            // Cleared before the dialog is shown, so the rationale appears once even if the dialog
            // is dismissed without a choice.
            preferences.edit().putBoolean(firstLaunchKey, false).commit();
            new MaterialAlertDialogBuilder(getActivity())
                    .setMessage(R.string.maps_rationale_message)
                    .setPositiveButton(R.string.maps_rationale_positive, dialogClickListener)
                    .setNegativeButton(R.string.maps_rationale_negative, dialogClickListener)
                    .create().show();
        } else {
            showPermissionsFragment();
        }

    }

    @Override
    public void onPause() {
        super.onPause();
        // Tracker updates are paused and resumed along with the fragment's own lifecycle.
        LocationTracker.pauseUpdates();
    }

    @Override
    public void onResume() {
        super.onResume();
        LocationTracker.resumeUpdates();
    }

    private void ensureLocationEnabled() {
        // Init the tracker
        LocationTracker.init(getContext());

        // With the provider on, the location is delivered directly. Otherwise the settings screen
        // is opened, and its result returns through request code 0.
        if(LocationTracker.isProviderEnabled()) {
            deliverLocation();
        } else {
            Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
            startActivityForResult(intent, 0);
        }
    }

    private void deliverLocation() {
        if (listener == null) return;

        // If this is null while the provider is on, nothing further happens and the listener is
        // not called.
        Location location = LocationTracker.requireLastLocation();

        if (location != null) {
            listener.onLocationFound(location);
        } else if (!LocationTracker.isProviderEnabled()) {
            // No Location found: location is off, so the settings screen is offered (with it on,
            // asking again would only come back here)
            ensureLocationEnabled();
        }
    }

    public interface LocationListener {
        void onLocationFound(Location location);
        void onDismiss();
    }
}
