/*
 * Opens CardBuilderActivity directly through its EDIT_CARD intent action for product 1002, with a
 * user registered on the test's server. It checks that Send on that card shows a SubscriptionModal
 * inside the builder's nav host and starts no send options screen. settle idles after each step so
 * server calls and fragment changes finish before the checks.
 */
package com.callelin.cardbuilder;

import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import agi.app.AgiAppIntent;

import android.content.Context;
import android.content.Intent;

import androidx.fragment.app.FragmentManager;

import app.client.ApiClient;
import app.client.ApiClientTest;

import com.callelin.purchase.SubscriptionModal;

import host.AppRunner;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import stubs.server.ApiServer;

/** The card builder, by its manifest action, on a subscribers' card for a signed-in user who has not paid. */
@RunWith(AppRunner.class)
public class CardBuilderScreenTest {

    private final Context context = RuntimeEnvironment.getApplication();
    private ApiServer server;

    @After
    public void stop() {
        server.stop();
    }

    private static void settle() throws InterruptedException {
        // The condition is always false, so nothing ends the idle early.
        ApiClientTest.idle(200, () -> false);
    }

    @Test
    public void sendingALockedCardUnpaidOffersTheSubscriptionAndSendsNothing() throws Exception {
        server = ApiClientTest.serve(context);
        ApiClientTest.register(ApiClient.getInstance(context));
        // The namespace is set before toIntentAction builds the action string that the intent and
        // the later check both use.
        AgiAppIntent.setNamespace(context.getPackageName());
        Intent edit = new Intent(AgiAppIntent.toIntentAction(AgiAppIntent.Action.EDIT_CARD))
                .setPackage(context.getPackageName()).putExtra("agi.app.extras.detail", "1002")
                .putExtra("agi.app.extras.product_id", 1002L);
        CardBuilderActivity builder = Robolectric.buildActivity(CardBuilderActivity.class, edit).setup().get();
        settle();
        FragmentManager offers = builder.getSupportFragmentManager()
                .findFragmentById(com.callelin.R.id.card_builder_nav_host).getChildFragmentManager();
        // Before Send, no offer is shown in the nav host.
        assertTrue(offers.getFragments().isEmpty());

        builder.findViewById(com.callelin.R.id.cardbuilder_send_button).performClick();
        settle();

        assertTrue(offers.getFragments().get(0) instanceof SubscriptionModal);
        ShadowActivity shadow = shadowOf(builder);
        // Drains every activity the builder started, and none may carry the send options action.
        for (Intent started = shadow.getNextStartedActivity(); started != null; started = shadow.getNextStartedActivity()) {
            assertNotEquals(AgiAppIntent.toIntentAction(AgiAppIntent.Action.VIEW_SEND_OPTIONS), started.getAction());
        }
    }
}
