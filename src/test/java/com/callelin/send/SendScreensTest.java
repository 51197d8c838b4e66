package com.callelin.send;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import agi.apiclient.content.Draft;
import agi.apiclient.content.MailboxItem;
import agi.app.content.DraftDecorator;
import agi.client.types.MailboxItemList;
import agi.client.types.outbox.Status;
import agi.contacts.ContactRecord;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.widget.EditText;
import android.widget.ListView;

import app.client.ApiClient;
import app.client.ApiClientTest;
import app.client.ApiClientTest.Answer;
import app.ui.UploaderHolder;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import stubs.server.ApiServer;

/**
 * The send, address book and outbox screens as the app starts them, by their manifest actions,
 * in the manifest's application, against the stand-in server.
 */
@RunWith(RobolectricTestRunner.class)
public class SendScreensTest {

    private final Context context = RuntimeEnvironment.getApplication();
    private ApiServer server;
    private ApiClient client;

    @Before
    public void signIn() throws Exception {
        server = ApiClientTest.serve(context);
        client = ApiClient.getInstance(context);
        ApiClientTest.register(client);
    }

    @After
    public void stop() {
        server.stop();
    }

    private static void settle() throws InterruptedException {
        ApiClientTest.idle(100, () -> false);
    }

    /** The e-mail form on a personalised draft, the recipients typed into it. */
    private SendEmailActivity emailForm(String recipients) throws Exception {
        Draft draft = new Draft(context, null, new String[] {"Happy birthday"}, 1001);
        draft.putPersonalization("agi-user-agsvg", "<svg/>");
        draft.insertIntoProvider(context);
        // The send options screen starts the upload of the draft's files before opening the form.
        ((UploaderHolder) context).getUploader().uploadDecoratedFiles(new DraftDecorator(draft));
        Intent intent = new Intent("com.callelin.actions.view_send_email").setPackage(context.getPackageName())
                .putExtra("agi.app.extras.draft_id", draft.getDraftId());
        SendEmailActivity form = Robolectric.buildActivity(SendEmailActivity.class, intent).setup().get();
        settle();
        ((EditText) form.findViewById(com.callelin.R.id.send_recipient_field)).setText(recipients);
        return form;
    }

    private List<MailboxItem> outbox(Status status) throws Exception {
        Answer<MailboxItemList> listed = new Answer<>();
        client.fetchMailbox(listed, status);
        return listed.await().value;
    }

    @Test
    public void aCardSentByEmailOnAChosenDayIsScheduledForBothRecipientsAndNotYetAmongTheSentOnes() throws Exception {
        SendEmailActivity form = emailForm("bob@example.com, eve@example.com");
        Calendar day = Calendar.getInstance();
        day.add(Calendar.MONTH, 2);
        form.deliveryDate = day.getTime();

        form.findViewById(com.callelin.R.id.send_email_button).performClick();
        settle();

        String chosen = new SimpleDateFormat("MM/dd/yyyy").format(form.deliveryDate) + " 00:00:00";
        List<String> to = new ArrayList<>();
        for (MailboxItem item : outbox(Status.FUTURE)) {
            to.add(item.toEmail);
            assertEquals(chosen, item.deliveryDate);
        }
        to.sort(null);
        assertEquals(Arrays.asList("bob@example.com", "eve@example.com"), to);

        Intent view = new Intent("com.callelin.actions.view_outbox").setPackage(context.getPackageName());
        Activity outbox = Robolectric.buildActivity(com.callelin.outbox.OutboxActivity.class, view).setup().get();
        settle();
        // The outbox screen lists the sent cards: the scheduled ones are not among them yet.
        ListView rows = outbox.findViewById(com.callelin.R.id.outboxListView);
        assertEquals(0, rows.getAdapter().getCount() - rows.getHeaderViewsCount() - rows.getFooterViewsCount());
    }

    @Test
    public void aBadAddressIsRefusedAndNothingIsSent() throws Exception {
        SendEmailActivity form = emailForm("bob at example");

        form.findViewById(com.callelin.R.id.send_email_button).performClick();
        settle();

        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertTrue(outbox(Status.SENT).isEmpty());
    }

    /** The device's address book: two people, one with an e-mail address. */
    public static class DeviceContacts extends ContentProvider {
        public boolean onCreate() { return true; }

        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            if (uri.getPath().startsWith("/contacts")) {
                MatrixCursor people = new MatrixCursor(new String[] {ContactsContract.Contacts._ID, ContactsContract.Contacts.DISPLAY_NAME});
                people.addRow(new Object[] {"1", "Bob"});
                people.addRow(new Object[] {"2", "Carol"});
                return people;
            }
            MatrixCursor emails = new MatrixCursor(new String[] {ContactsContract.CommonDataKinds.Email.DATA});
            if ("1".equals(args[0])) {
                emails.addRow(new Object[] {"bob@example.com"});
            }
            return emails;
        }

        public String getType(Uri uri) { return null; }

        public Uri insert(Uri uri, ContentValues values) { return null; }

        public int delete(Uri uri, String selection, String[] args) { return 0; }

        public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
    }

    @Test
    public void theAddressBookListsTheDeviceContactsWithAnAddress() throws Exception {
        Robolectric.setupContentProvider(DeviceContacts.class, ContactsContract.AUTHORITY);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.READ_CONTACTS);
        Intent intent = new Intent("com.callelin.actions.address_book_device").setPackage(context.getPackageName());
        Activity book = Robolectric.buildActivity(DeviceContactsActivity.class, intent).setup().get();
        settle();

        ListView list = book.findViewById(com.callelin.R.id.contacts_list);
        assertEquals(1, list.getAdapter().getCount());
        ContactRecord bob = (ContactRecord) list.getAdapter().getItem(0);
        assertEquals("Bob", bob.firstName);
        assertEquals(Arrays.asList("bob@example.com"), new ArrayList<>(bob.emails));
    }
}
