/*
 * Each test signs in a registered user, builds the billing model over a purchase helper and keeps
 * every event the model posts. buyTheSelectedOffer starts a purchase and waits for success or
 * failure, and checkALockedCard loads the entitlement check and runs it on a locked item. The
 * @After method clears the paid state set through Purchases.setPaid.
 */
package agi.app.purchase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import agi.billing.BillingResult;
import agi.billing.PurchaseManager;

import android.app.Activity;
import android.content.Context;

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

import host.AppRunner;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import stubs.server.ApiServer;

/**
 * The subscription screen's model on the billing stand-in and the stand-in server: what it offers,
 * what a purchase does, and what the entitlement check that gates locked cards and sending then
 * answers.
 */
@RunWith(AppRunner.class)
public class SubscriptionPurchaseTest {

    private final Context context = RuntimeEnvironment.getApplication();
    private ApiServer server;
    private ApiClient client;
    private BillingModel model;
    private final List<BillingEvent> events = new ArrayList<>();

    @Before
    public void signInAndOpenTheSubscriptionScreen() throws Exception {
        server = ApiClientTest.serve(context);
        client = ApiClient.getInstance(context);
        ApiClientTest.register(client);

        model = new BillingModel(new SubscriptionPurchaseHelper(context, client, PurchaseManager.getInstance(context)), new SavedStateHandle());
        // Every event is kept in order, so the events.get(n) calls below depend on the exact
        // sequence the model posts.
        model.getLiveData().observeForever(events::add);
    }

    @After
    public void unpaid() {
        Purchases.setPaid(null);
        server.stop();
    }

    private void buyTheSelectedOffer() throws InterruptedException {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        model.purchase(activity, "1001");
        // Waits for either final action, so the test goes on whether the purchase succeeds or
        // fails.
        ApiClientTest.idle(400, () -> events.stream().anyMatch(e -> e.getAction() == Action.DID_PURCHASE_SUBSCRIPTION
                || e.getAction() == Action.ERROR_PURCHASE_SUBSCRIPTION));
    }

    /** The check CardBuilderActivity reads before sending, run on a locked card. */
    private RegisteredAccessCheck checkALockedCard(boolean[] allowed) throws InterruptedException {
        // Single-element arrays let lambdas, which can capture only effectively final locals, hand
        // their results back.
        final AccessCheck[] check = {null};
        new OwnedProductsLoader(context, null).loadAccessWithRefresh(c -> check[0] = c, true);
        ApiClientTest.idle(400, () -> check[0] != null);
        ContentItem locked = new ContentItem();
        locked.locked = true;
        locked.path = "premium.card";
        // The item is marked locked and given a path, and the callback writes whether access was
        // granted into allowed[0].
        check[0].checkAccess(locked, (item, result) -> allowed[0] = result);
        return (RegisteredAccessCheck) check[0];
    }

    @Test
    public void anUnpaidUserIsOfferedTheSubscriptionAndStaysUnpaidAfterThePurchaseFlow() throws Exception {
        List<billing.offer.Offer> offers = model.getOffers();
        assertEquals(2, offers.size());
        // Of the two offers, the second is preselected, and its annual SKU is the one the purchase
        // uses.
        assertTrue(offers.get(1).isSelected());
        assertEquals("annual.subscription", model.getSelectedSku().getSku());

        buyTheSelectedOffer();

        assertEquals(Action.ERROR_PURCHASE_SUBSCRIPTION, events.get(0).getAction());
        assertEquals(BillingResult.USER_CANCELED, events.get(0).getResult());
        // allowed starts true, so only a callback that reports false lets the later assertFalse
        // pass.
        boolean[] allowed = {true};
        assertFalse(checkALockedCard(allowed).getEntitled());
        assertFalse(allowed[0]);
    }

    @Test
    public void aPaidStandInIsValidatedByTheServerAndLetThrough() throws Exception {
        // Marking the entitlement id as paid makes the purchase succeed, so the flow goes on to
        // server validation.
        Purchases.setPaid(context.getString(agi.billing.R.string.purchases_entitlement_id));
        model.getOffers();

        buyTheSelectedOffer();

        assertEquals(Action.ON_VALIDATE, events.get(0).getAction());
        // Index 2 skips ON_VALIDATE and the one event that comes between it and the purchase
        // result.
        BillingEvent bought = events.get(2);
        assertEquals(Action.DID_PURCHASE_SUBSCRIPTION, bought.getAction());
        assertEquals("annual", bought.getProduct().getOfferCode());
        // Here allowed starts false, the reverse of the first test, so only a callback that grants
        // access passes.
        boolean[] allowed = {false};
        assertTrue(checkALockedCard(allowed).getEntitled());
        assertTrue(allowed[0]);
        assertTrue(client.getCurrentUser().ownsProduct("annual.subscription"));
    }
}
