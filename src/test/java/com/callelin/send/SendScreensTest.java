/*
 * Runs the send flows end to end against an ApiServer. personalise opens a carousel card in the
 * builder with a typed message, signUpFromSend registers a new user from the builder's Send, and
 * notNow and choose lead through the upsell to a delivery method. After sending, the tests read
 * what the server recorded through ApiClient's mailbox fetch and each row's e-card JSON. messageOf
 * reloads the sent draft to tie its message to the e-card's inside-page rendering. DeviceContacts
 * answers the e-mail form's contact lookups, and Purchases.setPaid decides whether billing treats
 * the user as paid, which stop resets.
 */
package com.callelin.send;

import static host.AppHost.until;
import static host.AppHost.withText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import agi.apiclient.content.Draft;
import agi.apiclient.content.MailboxItem;
import agi.app.product.DefaultEditablePage;
import agi.app.send.share.ShareActivity;
import agi.app.ui.FormEditTextElement;
import agi.app.webview.WebViewActivity;
import agi.client.types.MailboxItemList;
import agi.client.types.outbox.Status;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import app.client.ApiClient;
import app.client.ApiClientTest;
import app.client.storage.DraftLoader;
import app.client.storage.DraftLoaderCallback;
import app.design.TextElement;
import app.dialog.SimpleMessageDialog;
import app.featured.FeaturedProductAdapter;

import com.callelin.R;
import com.callelin.cardbuilder.BaseRendererActivity;
import com.callelin.cardbuilder.CardBuilderActivity;
import com.callelin.cardbuilder.message.EnterMessageActivity;
import com.callelin.cardbuilder.message.MessageActivity;
import com.callelin.displaypreview.CardDisplayActivity;
import com.callelin.outbox.OutboxActivity;
import com.callelin.ui.Header;
import com.revenuecat.purchases.Purchases;

import host.AppHost;
import host.AppRunner;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowDialog;

import stubs.server.ApiServer;

/**
 * Sending a card, from the app's start as a new user: home → card → Personalise → a message typed
 * in the card builder → Send, which has the user create an account, then the send options screen
 * the builder starts, and each delivery method to the stand-in server's record.
 */
@RunWith(AppRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class SendScreensTest {

    /**
     * Shared by all helpers, so each helper's host.next picks up the screen the previous step
     * started.
     */
    private final AppHost host = new AppHost();
    private ApiServer server;

    /** Each test is a fresh start of the app's process, whose statics Robolectric keeps between tests. */
    @Before
    public void freshProcess() throws Exception {
        AppHost.newProcess();
        server = ApiServer.start(0);
        AppHost.pointAt(server.port());
    }

    @After
    public void stop() {
        // Clears the paid entitlement so the next test starts as an unpaid user.
        Purchases.setPaid(null);
        server.stop();
    }

    private static void tap(Fragment dialog, int id) {
        // Taps a view inside the fragment's own view, and requireView throws if that view doesn't
        // exist yet.
        dialog.requireView().findViewById(id).performClick();
    }

    /** home → the carousel's card → Personalise → its message typed in the builder; gives the builder the editor opens again. */
    private CardBuilderActivity personalise(String card, String message) throws Exception {
        host.start(3);
        RecyclerView carousel = host.screens.get(2).findViewById(R.id.featured_card_carousel);
        // Scans every laid-out carousel child and clicks each one whose product number equals
        // card. If none matches, nothing is clicked.
        for (int i = 0; i < carousel.getChildCount(); i++) {
            FeaturedProductAdapter.FeaturedViewHolder holder = (FeaturedProductAdapter.FeaturedViewHolder)
                    carousel.getChildViewHolder(carousel.getChildAt(i));
            if (card.equals(holder.getBinding().getProductState().getProductNumber())) {
                carousel.getChildAt(i).performClick();
            }
        }
        CardDisplayActivity display = (CardDisplayActivity) host.next(20_000);
        until(() -> display.cardView);
        display.personalizeButton.performClick();
        CardBuilderActivity builder = (CardBuilderActivity) host.next(20_000);
        // The builder's back pager holds the inside page. Waiting for its message element to have
        // a click listener means the page is rendered and tappable.
        ViewGroup inside = builder.findViewById(R.id.cardbuilder_pager_back);
        until(() -> {
            View text = BaseRendererActivity.findElementView(inside, TextElement.class);
            return text != null && text.hasOnClickListeners() ? text : null;
        }).performClick();
        EnterMessageActivity enter = (EnterMessageActivity) host.next(20_000);
        until(() -> enter.messageItem);
        enter.messageEditText.setText(message);
        ((Header) enter.findViewById(R.id.header)).getActionIcon().performClick();
        MessageActivity sizing = (MessageActivity) host.next(20_000);
        // The sizing screen's card settings must be loaded before its header action returns to the
        // builder.
        until(() -> sizing.cardSettings);
        ((Header) sizing.findViewById(R.id.header)).getActionIcon().performClick();
        return (CardBuilderActivity) host.next(20_000);
    }

    /** The builder's Send for a signed-out user: Create account, Ada registers, and the builder goes on sending. */
    private void signUpFromSend(CardBuilderActivity builder) throws Exception {
        builder.sendButton.performClick();
        // On Send, a signed-out user is shown the account options fragment, and Create account is
        // chosen there.
        tap(until(() -> builder.getSupportFragmentManager().findFragmentByTag("AccountOptionsFragment")), R.id.createAccount);
        Activity register = host.next(20_000);
        ((FormEditTextElement) register.findViewById(R.id.first_nameEdtAct)).setText("Ada");
        ((FormEditTextElement) register.findViewById(R.id.last_nameEdtAct)).setText("Lovelace");
        ((FormEditTextElement) register.findViewById(R.id.emailEdtAct)).setText("ada@example.com");
        ((FormEditTextElement) register.findViewById(R.id.passwordEdtAct)).setText("secret1");
        register.findViewById(R.id.btnCreateAccountReg).performClick();
        // Registration ends in a message dialog, and its OK lets the builder go on with the send.
        until(() -> ShadowDialog.getLatestDialog() instanceof SimpleMessageDialog ? (SimpleMessageDialog) ShadowDialog.getLatestDialog() : null)
                .okButton.performClick();
        host.next(2_000);
    }

    /** "Not now" on the subscription upsell the builder shows; gives the send options screen it starts. */
    private Activity notNow(CardBuilderActivity builder) throws Exception {
        // button_continue is the upsell's not-now choice, after which the builder starts the send
        // options screen.
        tap(until(() -> builder.getSupportFragmentManager().findFragmentByTag("SubscribeUpsellFragment")), R.id.button_continue);
        return host.next(20_000);
    }

    /** Taps the send options screen's delivery method (e-mail first, then share) and gives the screen it starts. */
    private Activity choose(Activity options, int method) throws Exception {
        ViewGroup methods = options.findViewById(R.id.deliveryOptionsRoot);
        // Waits until the delivery list has more than method children, so the chosen index exists
        // before it is tapped.
        until(() -> methods.getChildCount() > method ? methods.getChildAt(method) : null).performClick();
        return host.next(20_000);
    }

    private static String formMessage() {
        // Reads the latest dialog's body and dismisses it with OK, so the next form error is shown
        // as a new latest dialog.
        SimpleMessageDialog dialog = (SimpleMessageDialog) ShadowDialog.getLatestDialog();
        String text = dialog.bodyView.getText().toString();
        dialog.okButton.performClick();
        return text;
    }

    private static boolean ratingAsked(Activity screen) {
        // Walks every dialog shown so far and counts only one still showing whose view tree has
        // the rating message text.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing() && withText(dialog.getWindow().getDecorView(), screen.getString(R.string.rating_dialog_message)) != null) {
                return true;
            }
        }
        return false;
    }

    private static List<MailboxItem> outbox(Status status) throws Exception {
        // The mailbox is fetched with the registered user's client, and await gives back the
        // listed rows.
        ApiClientTest.Answer<MailboxItemList> listed = new ApiClientTest.Answer<>();
        ApiClient.getInstance(RuntimeEnvironment.getApplication()).fetchMailbox(listed, status);
        return listed.await().value;
    }

    /** The e-card as the stand-in keeps it. */
    private static JSONObject ecard(MailboxItem row) throws Exception {
        // row.details is a URL on the server, and the item object of its JSON is the e-card.
        try (InputStream in = new URL(row.details).openStream()) {
            return new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getJSONObject("item");
        }
    }

    /** The message of the draft a screen sent, whose inside page (the rendering the stand-in keeps) the e-card carries. */
    private static String messageOf(Activity sent, JSONObject ecard) throws Exception {
        // A one-element array lets the callback pass the draft out of the anonymous class.
        // onFailed leaves it null, so the wait below then gets no value.
        Draft[] loaded = {null};
        new DraftLoader(new DraftLoaderCallback() {
            @Override public void onFailed() { }
            @Override public void onDraftLoaded(Draft draft) { loaded[0] = draft; }
        }).loadDraftForPreview(sent, sent.getIntent().getLongExtra("agi.app.extras.draft_id", -1));
        // The draft id comes from the sent screen's intent, or -1 if the extra is missing.
        Draft draft = until(() -> loaded[0]);
        // The agi-user-page-3 personalization is the inside page's rendering URL. The e-card must
        // carry the same value, and it must point at the local server.
        String inside = draft.getPersonalizations().getString("agi-user-page-3");
        assertEquals(inside, ecard.getJSONObject("personalizations").getString("agi-user-page-3"));
        assertTrue(inside.startsWith("http://127.0.0.1:"));
        // The first message instance on page 3 is the message typed in personalise.
        return ((DefaultEditablePage) draft.getProduct().getPage(3)).getMessageInstances().get(0).getText();
    }

    /** The device's address book, as its contacts provider holds it: Carol, with her e-mail address. */
    public static class DeviceContacts extends ContentProvider {
        public boolean onCreate() { return true; }

        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // A URI whose path starts with /contacts gets the single person with id 7. Any other
            // URI is answered as an e-mail lookup for the id in the first selection argument.
            if (uri.getPath().startsWith("/contacts")) {
                MatrixCursor people = new MatrixCursor(new String[] {ContactsContract.Contacts._ID, ContactsContract.Contacts.DISPLAY_NAME});
                people.addRow(new Object[] {"7", "Carol"});
                return people;
            }
            MatrixCursor emails = new MatrixCursor(new String[] {ContactsContract.CommonDataKinds.Email.DATA});
            // Only id 7 has an address, and other ids get an empty cursor.
            if ("7".equals(args[0])) {
                emails.addRow(new Object[] {"carol@example.com"});
            }
            return emails;
        }

        public String getType(Uri uri) { return null; }

        public Uri insert(Uri uri, ContentValues values) { return null; }

        public int delete(Uri uri, String selection, String[] args) { return 0; }

        public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
    }

    @Test
    public void aCardIsSentByEmailToTypedAndPickedRecipientsOnAChosenDayThenAgainFromItsConfirmation() throws Exception {
        // DeviceContacts is registered under the contacts authority and READ_CONTACTS is granted,
        // so the form's contact list reads from it.
        Robolectric.setupContentProvider(DeviceContacts.class, ContactsContract.AUTHORITY);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS);
        CardBuilderActivity builder = personalise("1001", "Happy birthday, Bob!");
        signUpFromSend(builder);
        // Index 0 of the delivery methods is e-mail.
        SendEmailActivity form = (SendEmailActivity) choose(notNow(builder), 0);

        ((EditText) form.findViewById(R.id.send_recipient_field)).setText("bob@example.com, eve@example.com");
        // After two addresses are typed, the contacts screen adds a picked one.
        form.findViewById(R.id.add_contact_button).performClick();
        ListView book = host.next(20_000).findViewById(R.id.contacts_list);
        // Waits for the single contact row before tapping it.
        until(() -> book.getAdapter() != null && book.getAdapter().getCount() == 1 ? book : null);
        book.performItemClick(book.getChildAt(0), 0, 0);
        // Waits for the return to the form.
        host.next(2_000);
        // The picked address is appended, and the list is rejoined with commas and no spaces.
        assertEquals("bob@example.com,eve@example.com,carol@example.com",
                ((EditText) form.findViewById(R.id.send_recipient_field)).getText().toString());
        // The delivery day, forty days on, chosen in the form's date picker.
        Calendar day = Calendar.getInstance();
        // Forty days ahead can fall in another month or year, so each spinner is set from the
        // computed Calendar.
        day.add(Calendar.DAY_OF_MONTH, 40);
        form.findViewById(R.id.send_delivery_date_field).performClick();
        AlertDialog picker = (AlertDialog) ShadowDialog.getLatestDialog();
        Spinner year = picker.findViewById(R.id.spinner_year);
        // Year items are matched as strings against the computed year.
        for (int i = 0; i < year.getCount(); i++) {
            if (String.valueOf(day.get(Calendar.YEAR)).equals(year.getItemAtPosition(i))) {
                year.setSelection(i);
            }
        }
        ((Spinner) picker.findViewById(R.id.spinner_month)).setSelection(day.get(Calendar.MONTH));
        // The month is set first, and the dialog idles before the day is chosen so the day spinner
        // follows the new month. Calendar months count from 0 and days from 1, so day 19 of the
        // second month selects month index 1 and day index 18.
        ApiClientTest.idle(50, () -> false);
        ((Spinner) picker.findViewById(R.id.spinner_day)).setSelection(day.get(Calendar.DAY_OF_MONTH) - 1);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Sends to the three recipients on the chosen day.
        form.findViewById(R.id.send_email_button).performClick();

        Activity confirmation = host.next(20_000);
        assertEquals(SendConfirmationActivity.class, confirmation.getClass());
        assertEquals(confirmation.getString(R.string.send_date, new SimpleDateFormat("MMMM d, yyyy").format(day.getTime())),
                ((TextView) confirmation.findViewById(R.id.send_date)).getText().toString());
        // This is the first card sent, so no rating prompt is expected yet.
        assertFalse(ratingAsked(confirmation));
        // On the stand-in: scheduled for the day, one row per recipient, with the typed message.
        List<String> to = new ArrayList<>();
        // Expects one FUTURE row per recipient, each dated the chosen day at midnight in
        // MM/dd/yyyy form, from the registered user's address and carrying the typed message.
        for (MailboxItem row : outbox(Status.FUTURE)) {
            to.add(row.toEmail);
            assertEquals(new SimpleDateFormat("MM/dd/yyyy").format(day.getTime()) + " 00:00:00", row.deliveryDate);
            assertEquals("ada@example.com", row.fromEmail);
            assertEquals("Happy birthday, Bob!", messageOf(confirmation, ecard(row)));
        }
        // Sorted so the comparison doesn't depend on the order in which the server lists rows.
        to.sort(null);
        assertEquals(Arrays.asList("bob@example.com", "carol@example.com", "eve@example.com"), to);

        // On the host's screen, the confirmation scrolls down to "Find a store", which opens the web page.
        AppHost.scrollToAndTap(confirmation, R.string.send_store_locator);
        WebViewActivity page = (WebViewActivity) host.next(20_000);
        // The store locator page is loaded from the /web/store-locator path of this test's server.
        assertEquals("http://127.0.0.1:" + server.port() + "/web/store-locator", shadowOf(page.webView).getLastLoadedUrl());
        page.finish();
        // Waits for the return to the confirmation screen after the web page finishes.
        host.next(500);

        // Send again: the form refuses an empty list and a bad address with its own messages.
        AppHost.tap(confirmation, R.string.send_again);
        // Send again reaches the send options once more, and e-mail is chosen again.
        form = (SendEmailActivity) choose(host.next(20_000), 0);
        // With the recipient field empty, Send shows the empty-form error.
        form.findViewById(R.id.send_email_button).performClick();
        assertEquals(form.getString(R.string.form_error_empty), formMessage());
        ((EditText) form.findViewById(R.id.send_recipient_field)).setText("bob at example");
        form.findViewById(R.id.send_email_button).performClick();
        assertEquals(form.getString(R.string.form_error_invalid), formMessage());
        ((EditText) form.findViewById(R.id.send_recipient_field)).setText("dan@example.com");
        // A well-formed single address is sent at once, opening the next confirmation.
        form.findViewById(R.id.send_email_button).performClick();
        Activity again = host.next(20_000);
        // The second card sent is where the rating prompt's rule (RatingPrompt(2, 1)) first asks.
        assertTrue(ratingAsked(again));

        // Back home → More → My Outbox: the card sent today is listed; the scheduled one is not sent yet.
        again.findViewById(R.id.send_back_home).performClick();
        // Back home, then the More tab's My Outbox entry.
        FragmentActivity home = (FragmentActivity) host.next(20_000);
        home.findViewById(R.id.navigation_more).performClick();
        AppHost.tap(home, R.string.my_outbox);
        // The outbox asks for the password again: the last sign-in (SignInTimer) is too old.
        Activity signIn = host.next(20_000);
        ((FormEditTextElement) signIn.findViewById(R.id.passwordField)).setText("secret1");
        // Signs in again with the password used at registration.
        signIn.findViewById(R.id.signInButton).performClick();
        OutboxActivity myOutbox = (OutboxActivity) host.next(20_000);
        // Waits for the outbox adapter. It lists one row, the card sent now to the last address,
        // because the scheduled card is not sent yet.
        until(() -> myOutbox.adapter);
        assertEquals(1, myOutbox.adapter.getCount());
        assertEquals("dan@example.com", myOutbox.adapter.getItem(0).toEmail);
    }

    @Test
    public void aSubscribersCardIsSharedWithItsLinkThroughTheShareSheet() throws Exception {
        // Card 1002 is the one that needs a subscription.
        CardBuilderActivity builder = personalise("1002", "Thank you for the tea!");
        signUpFromSend(builder);
        // A card for subscribers: the builder offers the subscription, which this test's own call
        // lets the billing stand-in sell.
        Fragment offer = until(() -> builder.getSupportFragmentManager().findFragmentById(R.id.card_builder_nav_host)
                .getChildFragmentManager().getFragments().stream().findFirst().orElse(null));
        // The entitlement id the app reads from its billing resources is marked paid before the
        // purchase button is tapped.
        Purchases.setPaid(builder.getString(agi.billing.R.string.purchases_entitlement_id));
        // The purchase button sits in the subscription fragment nested inside the offer.
        tap(offer.getChildFragmentManager().findFragmentById(R.id.subscription_fragment), R.id.button_purchase);
        // Now a subscriber, the builder goes on to the send options with no upsell.
        Activity share = choose(host.next(20_000), 1);
        assertEquals(ShareActivity.class, share.getClass());

        // What the app hands to the app the user picks: the chooser, with the e-card's link.
        Application app = RuntimeEnvironment.getApplication();
        // The share screen starts a chooser, and the EXTRA_INTENT it wraps is what the picked app
        // receives.
        Intent chooser = until(() -> shadowOf(app).getNextStartedActivity());
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent handed = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, handed.getAction());
        assertEquals("text/plain", handed.getType());
        // A shared card is listed as SENT at once, as a single row.
        List<MailboxItem> sent = outbox(Status.SENT);
        assertEquals(1, sent.size());
        JSONObject ecard = ecard(sent.get(0));
        // The text handed out is the e-card's short pickup URL.
        assertEquals(ecard.getString("website_pickup_url_short"), handed.getStringExtra(Intent.EXTRA_TEXT));
        assertEquals("1002", ecard.getString("product_number"));
        // The row's delivery method is the value the server records for a share.
        assertEquals("facebook", sent.get(0).deliveryMethod);
        assertEquals("ada@example.com", sent.get(0).fromEmail);
        assertEquals("Thank you for the tea!", messageOf(share, ecard));
    }
}
