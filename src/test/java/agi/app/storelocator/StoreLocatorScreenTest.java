package agi.app.storelocator;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import agi.app.AgiAppIntent;
import agi.app.R;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import app.client.ApiClientTest;

import java.util.function.Supplier;

import host.AppRunner;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import stubs.server.ApiServer;

/**
 * The store locator as the app starts it (its manifest action, the manifest's application): a
 * postal code typed and submitted lists the stand-in server's stores near it, and tapping one opens
 * the map screen with that store (Play services, absent here, draw no map).
 */
@RunWith(AppRunner.class)
public class StoreLocatorScreenTest {

    private ApiServer server;

    @After
    public void stop() {
        server.stop();
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void aSubmittedPostalCodeListsTheStoresNearItAndATappedOneOpensItsMap() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        server = ApiClientTest.serve(context);
        AgiAppIntent.setNamespace(context.getPackageName());
        Intent intent = new Intent(AgiAppIntent.toIntentAction(AgiAppIntent.Action.VIEW_STORE_LOCATOR));
        String screen = context.getPackageManager().resolveActivity(intent, 0).activityInfo.name;
        assertEquals(StoreLocatorActivity.class.getName(), screen);

        StoreLocatorActivity activity = Robolectric.buildActivity(StoreLocatorActivity.class, intent).setup().get();
        ((EditText) activity.findViewById(R.id.fragment_store_locator_search_zip_field)).setText("10017");
        activity.findViewById(R.id.fragment_store_locator_search_submit).performClick();
        Supplier<Fragment> shown = () -> activity.getSupportFragmentManager()
                .findFragmentById(R.id.activity_store_locator_layout_fragment);
        ApiClientTest.idle(400, () -> shown.get() instanceof StoreLocatorListFragment
                && ((StoreLocatorListFragment) shown.get()).getListAdapter() != null);
        StoreLocatorListFragment list = (StoreLocatorListFragment) shown.get();

        // Midtown Manhattan's stores, nearest first, not Chicago's or Toronto's.
        ListAdapter stores = list.getListAdapter();
        assertEquals(3, stores.getCount());
        View nearest = stores.getView(0, null, list.getListView());
        assertEquals("Card Corner Grand Central", text(nearest, R.id.fragment_store_locator_list_item_store));
        assertEquals("0.0", text(nearest, R.id.fragment_store_locator_list_item_miles));
        assertEquals("89 East 42nd Street, New York, NY 10017", text(nearest, R.id.fragment_store_locator_list_item_address));
        assertEquals("Card Corner Park Slope", text(stores.getView(2, null, list.getListView()),
                R.id.fragment_store_locator_list_item_store));

        // Tapping the nearest store opens the map screen with that store, its camera on the store.
        shadowOf(list.getListView()).performItemClick(0);
        ApiClientTest.idle(100, () -> shown.get() instanceof StoreLocatorMapFragment);
        StoreLocatorMapFragment map = (StoreLocatorMapFragment) shown.get();
        assertEquals("Card Corner Grand Central", map.store.storeName);
        assertEquals("89 East 42nd Street, New York, NY 10017", map.store.address);
        assertEquals(40.7527, map.mapOptions.getCamera().target.latitude, 1e-9);
        assertEquals(-73.9772, map.mapOptions.getCamera().target.longitude, 1e-9);
    }
}
