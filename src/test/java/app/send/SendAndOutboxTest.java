/*
 * Creates email deliveries through DefaultDeliveryMethodFactory and checks isAvailable against the
 * delivery-method names a product lists: a name absent from the list means unavailable, a name
 * present means available.
 */
package app.send;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import app.delivery.DeliveryMethodFactory;

import java.util.ArrayList;
import java.util.Arrays;

import host.AppRunner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

/** The send options' rule for which delivery methods a card offers. */
@RunWith(AppRunner.class)
public class SendAndOutboxTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void emailIsOfferedOnlyWhenTheProductsDeliveryMethodsNameIt() {
        DeliveryMethodFactory factory = new DeliveryMethodFactory.DefaultDeliveryMethodFactory(context);

        assertFalse(factory.createDelivery("email", new ArrayList<>(Arrays.asList("share"))).isAvailable(context));
        assertTrue(factory.createDelivery("email", new ArrayList<>(Arrays.asList("share", "email"))).isAvailable(context));
        // createDefaultDelivery takes no list and still reports email as available in this
        // context.
        assertTrue(factory.createDefaultDelivery("email").isAvailable(context));
    }
}
