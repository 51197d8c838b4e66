/*
 * Maps a delivery type string to a DeliveryType option: "share" and "email" are supported, and any
 * other value throws IllegalArgumentException. Whether email recipients are allowed depends on a
 * boolean resource that switches product filtering on, and on the product's list of allowed
 * methods.
 */
package app.delivery;

import agi.app.R;

import send.delivery.email.EmailDeliveryOption;
import send.delivery.share.ShareDeliveryOption;

import android.content.Context;

import java.util.ArrayList;

/**
 * Creates a {@link DeliveryType}.
 **/
public interface DeliveryMethodFactory {
    DeliveryType createDelivery(String type, ArrayList<String> allowedDeliveryMethods);

    DeliveryType createDefaultDelivery(String type);

    class DefaultDeliveryMethodFactory implements DeliveryMethodFactory {

        public final Context context;

        public DefaultDeliveryMethodFactory(Context context) {
            this.context = context;
        }

        @Override
        public final DeliveryType createDelivery(String deliveryType, ArrayList<String> allowedDeliveryMethods) {
            boolean isAllowed;
            isAllowed = isRecipientAllowed(deliveryType, allowedDeliveryMethods);
            // Share ignores the allowed check; only the email option receives it.
            if (deliveryType.equals("share")) {
                return new ShareDeliveryOption();
            } else if (deliveryType.equals("email")) {
                return new EmailDeliveryOption(isAllowed);
            }
            throw new IllegalArgumentException(String.format("Delivery type %s not supported.", deliveryType));
        }


        @Override
        public DeliveryType createDefaultDelivery(String type) {
            // A null list makes isRecipientAllowed return true, so the default option is never
            // restricted.
            return createDelivery(type, null);
        }

        public final boolean isRecipientAllowed(final String deliveryType,
                                                final ArrayList<String> allowedDeliveryMethods) {

            if(!isProductFilterEnabled()) return true;
            // With filtering on, a null list allows every type; otherwise the type must appear in
            // the list, e.g. ["share"] makes email disallowed.
            return allowedDeliveryMethods != null ? allowedDeliveryMethods.contains(deliveryType) : true;
        }

        public final boolean isProductFilterEnabled() {
            return context.getResources().getBoolean(R.bool.agiclient_filter_product_delivery_methods);
        }
    }
}
