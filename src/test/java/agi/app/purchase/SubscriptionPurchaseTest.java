package agi.app.purchase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import agi.billing.BillingResult;
import agi.billing.PurchaseManager;
import agi.client.types.User;
import agi.util.Environment;

import android.app.Activity;
import android.content.Context;
import android.os.Looper;
import android.preference.PreferenceManager;

import androidx.lifecycle.SavedStateHandle;

import app.catalog.ContentItem;
import app.client.ApiClient;
import app.client.ApiClientTest;
import app.entitlement.AccessCheck;
import app.entitlement.OwnedProductsLoader;
import app.entitlement.RegisteredAccessCheck;
import app.purchase.BillingEvent;
import app.purchase.SubscriptionPurchaseHelper;

import com.revenuecat.purchases.Purchases;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import stubs.server.ApiServer;

/**
 * The subscription screen's model on the billing stand-in and the stand-in server: what it offers,
 * what a purchase does, and what the entitlement check that gates locked cards and sending then
 * answers.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = ApiClientTest.App.class)
public class SubscriptionPurchaseTest {

    private final Context context = RuntimeEnvironment.getApplication();
    private ApiServer server;
    private ApiClient client;
    private BillingModel model;
    private final List<BillingEvent> events = new ArrayList<>();

    @Before
    public void signInAndOpenTheSubscriptionScreen() throws Exception {
        server = ApiServer.start(0);
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString("agi.env", "dev")
                .putString("agi.api.sandbox_ip_address", "127.0.0.1")
                .putString("agi.api.sandbox_port", String.valueOf(server.port())).commit();
        Environment.clearCurrent();
        PurchaseManager purchases = PurchaseManager.getInstance(context);
        purchases.initialize(null);
        ApiClient.instance = null;
        client = ApiClient.getInstance(context);
        User user = new User();
        user.setEmail("ada@example.com");
        final boolean[] registered = {false};
        client.register(user, "secret1", false, new ApiClient.Callback<User>() {
            public void onSuccess(User result) { registered[0] = true; }
            public void onError(int status, String type, String message) { }
        });
        await(() -> registered[0]);

        model = new BillingModel(new SubscriptionPurchaseHelper(context, client, purchases), new SavedStateHandle());
        model.getLiveData().observeForever(events::add);
    }

    @After
    public void unpaid() {
        Purchases.setPaid(null);
        server.stop();
    }

    private interface Condition {
        boolean holds();
    }

    private static void await(Condition condition) throws InterruptedException {
        for (int i = 0; i < 400 && !condition.holds(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    private void buyTheSelectedOffer() throws InterruptedException {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        model.purchase(activity, "1001");
        await(() -> events.stream().anyMatch(e -> e.getAction() == Action.DID_PURCHASE_SUBSCRIPTION
                || e.getAction() == Action.ERROR_PURCHASE_SUBSCRIPTION));
    }

    /** The check CardBuilderActivity reads before sending, run on a locked card. */
    private RegisteredAccessCheck checkALockedCard(boolean[] allowed) throws InterruptedException {
        final AccessCheck[] check = {null};
        new OwnedProductsLoader(context, null).loadAccessWithRefresh(c -> check[0] = c, true);
        await(() -> check[0] != null);
        ContentItem locked = new ContentItem();
        locked.locked = true;
        locked.path = "premium.card";
        check[0].checkAccess(locked, (item, result) -> allowed[0] = result);
        return (RegisteredAccessCheck) check[0];
    }

    @Test
    public void anUnpaidUserIsOfferedTheSubscriptionAndStaysUnpaidAfterThePurchaseFlow() throws Exception {
        List<billing.offer.Offer> offers = model.getOffers();
        assertEquals(2, offers.size());
        assertTrue(offers.get(1).isSelected());
        assertEquals("annual.subscription", model.getSelectedSku().getSku());

        buyTheSelectedOffer();

        assertEquals(Action.ERROR_PURCHASE_SUBSCRIPTION, events.get(0).getAction());
        assertEquals(BillingResult.USER_CANCELED, events.get(0).getResult());
        boolean[] allowed = {true};
        assertFalse(checkALockedCard(allowed).getEntitled());
        assertFalse(allowed[0]);
    }

    @Test
    public void aPaidStandInIsValidatedByTheServerAndLetThrough() throws Exception {
        Purchases.setPaid(context.getString(agi.billing.R.string.purchases_entitlement_id));
        model.getOffers();

        buyTheSelectedOffer();

        assertEquals(Action.ON_VALIDATE, events.get(0).getAction());
        BillingEvent bought = events.get(2);
        assertEquals(Action.DID_PURCHASE_SUBSCRIPTION, bought.getAction());
        assertEquals("annual", bought.getProduct().getOfferCode());
        boolean[] allowed = {false};
        assertTrue(checkALockedCard(allowed).getEntitled());
        assertTrue(allowed[0]);
        assertTrue(client.getCurrentUser().ownsProduct("annual.subscription"));
    }
}
