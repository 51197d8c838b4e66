package agi.app.storelocator;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import agi.app.R;
import agi.util.Environment;

import android.content.Context;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import app.client.ApiClientTest;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import stubs.server.ApiServer;

/** The store list asks the API server the settings name for the stores near a postal code. */
@RunWith(RobolectricTestRunner.class)
@Config(application = ApiClientTest.App.class)
public class StoreSearchTest {

    private ApiServer server;

    @After
    public void stop() {
        server.stop();
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void aPostalCodeListsTheStoresNearItNearestFirst() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        server = ApiServer.start(0);
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString("agi.env", "dev")
                .putString("agi.api.sandbox_ip_address", "127.0.0.1")
                .putString("agi.api.sandbox_port", String.valueOf(server.port())).commit();
        Environment.clearCurrent();
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();

        StoreLocatorListFragment list = StoreLocatorListFragment.newInstance("10017", true);
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, list).commitNow();
        for (int i = 0; i < 400 && list.getListAdapter() == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }

        // Midtown Manhattan's stores, not Chicago's or Toronto's.
        ListAdapter stores = list.getListAdapter();
        assertEquals(3, stores.getCount());
        View nearest = stores.getView(0, null, list.getListView());
        assertEquals("Card Corner Grand Central", text(nearest, R.id.fragment_store_locator_list_item_store));
        assertEquals("0.0", text(nearest, R.id.fragment_store_locator_list_item_miles));
        assertEquals("89 East 42nd Street, New York, NY 10017", text(nearest, R.id.fragment_store_locator_list_item_address));
        assertEquals("Card Corner Park Slope", text(stores.getView(2, null, list.getListView()),
                R.id.fragment_store_locator_list_item_store));
    }
}
