/*
 * Hosts a LocatorFragment in a test activity that also implements the fragment's listener, then
 * calls onExecute with the location permission twice while switching Robolectric's network
 * provider. With the provider on, the test expects no onLocationFound call and no started
 * activity. With it off, it expects the location source settings to be started. Both calls share
 * one fragment and one host, so the second check sees only what the second call started.
 */
package com.callelin.storelocator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import agi.app.settings.PermissionsFragment;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

import com.callelin.account.SignInActivity;

import host.AppRunner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

/**
 * Location on but no fix known yet: the locator delivers nothing and opens no settings screen
 * (it used to ask again without end). Location off: the settings screen is offered.
 */
@RunWith(AppRunner.class)
public class LocatorFragmentTest {

    /** Nothing in the app hosts the locator yet; any of its injected screens can. */
    public static class Host extends SignInActivity implements LocatorFragment.LocationListener {
        /**
         * Counts onLocationFound calls so the test can assert that none arrived.
         */
        int found;
        public void onLocationFound(Location location) { found++; }
        public void onDismiss() { }
    }

    @Test
    public void withLocationOnAndNoFixNothingIsDeliveredAndWithItOffTheSettingsAreOffered() {
        // setup takes the host activity through create, start and resume, so it can hold fragments
        // before the locator is added.
        Host host = Robolectric.buildActivity(Host.class).setup().get();
        LocatorFragment locator = new LocatorFragment();
        // commitNow attaches the fragment at once, so it already has its activity when onExecute
        // runs.
        host.getSupportFragmentManager().beginTransaction().add(locator, "locator").commitNow();
        LocationManager locations = (LocationManager) host.getSystemService(Context.LOCATION_SERVICE);

        shadowOf(locations).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        locator.onExecute(PermissionsFragment.Permission.LOCATION);
        assertEquals(0, host.found);
        // Null here means the started-activity queue is empty, so the intent read after the second
        // call can only come from that call.
        assertNull(shadowOf(host).getNextStartedActivity());

        shadowOf(locations).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
        locator.onExecute(PermissionsFragment.Permission.LOCATION);
        assertEquals(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS,
                shadowOf(host).getNextStartedActivity().getAction());
    }
}
