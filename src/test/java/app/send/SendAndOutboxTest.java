package app.send;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import agi.apiclient.content.Draft;
import agi.apiclient.content.ECard;
import agi.app.outbox.Action;
import agi.app.outbox.OutboxModel;
import agi.client.types.User;
import agi.client.types.outbox.Status;
import agi.client.validator.ValidationError;

import android.content.Context;

import androidx.lifecycle.SavedStateHandle;

import app.client.ApiClient;
import app.client.ApiClientTest;
import app.client.ApiClientTest.Answer;
import app.delivery.DeliveryMethodFactory;
import app.delivery.DeliveryType;
import app.outbox.OutboxEvent;
import app.validation.RecipientsValidator;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import send.delivery.email.EmailDeliveryOption;
import stubs.server.ApiServer;

/** Sending by e-mail, its rules and the outbox, through their models. */
@RunWith(RobolectricTestRunner.class)
public class SendAndOutboxTest {

    private ApiServer server;
    private ApiClient client;
    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void pointTheAppAtTheServer() throws Exception {
        server = ApiClientTest.serve(context);
        client = ApiClient.getInstance(context);
    }

    @After
    public void stop() {
        server.stop();
    }

    @Test
    public void aCardSentByEmailToTwoRecipientsIsListedInTheOutbox() throws Exception {
        User user = ApiClientTest.register(client);

        // The addresses as the e-mail form checks and qualifies them.
        DeliveryType email = new DeliveryMethodFactory.DefaultDeliveryMethodFactory(context).createDefaultDelivery("email");
        String[] typed = {"bob@example.com", "eve@example.com"};
        assertTrue(new RecipientsValidator(((EmailDeliveryOption) email).getErrorFormatter(), typed).isValid());
        Draft draft = new Draft(context, null, new String[] {"Happy birthday"}, 1001);
        draft.setSender(user.getFullName(), email.getKeyPrefix() + ":" + user.getEmail());
        for (String recipient : typed) {
            draft.addRecipient("", email.getKeyPrefix() + ":" + recipient);
        }
        draft.putPersonalization("agi-user-agsvg", "<svg/>");
        Answer<ECard> sent = new Answer<>();
        client.postDraft(draft, sent);
        assertEquals(200, sent.await().status);

        OutboxModel outbox = new OutboxModel(client, new SavedStateHandle());
        List<OutboxEvent> events = new ArrayList<>();
        outbox.getLiveData().observeForever(events::add);
        outbox.requestItems(Status.SENT, false);
        ApiClientTest.idle(400, () -> !events.isEmpty() && events.get(events.size() - 1).getAction() == Action.DID_LOAD);
        assertEquals(Action.DID_LOAD, events.get(events.size() - 1).getAction());
        // One outbox entry per recipient.
        List<String> to = new ArrayList<>();
        for (agi.apiclient.content.MailboxItem item : events.get(events.size() - 1).getMailboxItems()) {
            to.add(item.toEmail);
        }
        to.sort(null);
        assertEquals(Arrays.asList(typed), to);
    }

    @Test
    public void aBadOrMissingAddressIsRefusedWithItsMessage() {
        EmailDeliveryOption email = new EmailDeliveryOption();

        RecipientsValidator bad = new RecipientsValidator(email.getErrorFormatter(), new String[] {"bob@example.com", "bob at example"});
        assertFalse(bad.isValid());
        assertEquals(Arrays.asList(ValidationError.ERROR_INVALID), bad.getErrors());
        assertEquals(context.getString(agi.app.R.string.form_error_invalid), email.buildErrorMessage(context, bad.getErrors()));

        RecipientsValidator none = new RecipientsValidator(email.getErrorFormatter(), new String[0]);
        assertEquals(Arrays.asList(ValidationError.ERROR_FIELDS_EMPTY), none.getErrors());
    }

    @Test
    public void emailIsOfferedOnlyWhenTheProductsDeliveryMethodsNameIt() {
        DeliveryMethodFactory factory = new DeliveryMethodFactory.DefaultDeliveryMethodFactory(context);

        assertFalse(factory.createDelivery("email", new ArrayList<>(Arrays.asList("share"))).isAvailable(context));
        assertTrue(factory.createDelivery("email", new ArrayList<>(Arrays.asList("share", "email"))).isAvailable(context));
        assertTrue(factory.createDefaultDelivery("email").isAvailable(context));
    }
}
