/*
 * Accumulates attributes for one card-send order analytics event. In build, the event passes
 * through EventDefaults, so any attribute not supplied gets a placeholder and the global category
 * attributes are attached. The with and mark methods write straight into the single event field
 * and return this for chaining.
 */
package app.analytics.order;

import agi.analytics.Event;

import android.content.Context;

import static agi.analytics.Event.Attribute.CARD_ID;
import static agi.analytics.Event.Attribute.CREDIT_CARD_ERROR;
import static agi.analytics.Event.Attribute.METHOD;
import static agi.analytics.Event.Attribute.ORDER_ID;
import static agi.analytics.Event.Attribute.ORDER_SUBMITTED;
import static agi.analytics.Event.Attribute.PRICE;
import static agi.analytics.Event.Category.CardSend;
import static agi.analytics.Event.Value.NO;
import static agi.analytics.Event.Value.YES;

public class OrderEventBuilder {

    public final Event event = new Event();
    
    public OrderEventBuilder(Context context){

    }

    /**
     * Returns the same event object on every call, so attributes set after a build also appear on
     * events already returned.
     */
    public Event build() {
        final EventDefaults eventDefaults = new EventDefaults(event);
        eventDefaults.defaultCategory(CardSend)
                .defaultPrice()
                .defaultCardId()
                .defaultCreditCardError()
                .defaultOrderSubmitted()
                .defaultMethod()
                .defaultGiftCardAttached()
                .defaultOrderId()
                .applyGlobalParams();

        return eventDefaults.getEvent();
    }

    /**
     * Writes NO unconditionally, so calling this after markOrderSubmitted turns ORDER_SUBMITTED
     * back to NO; the order of calls decides the result.
     */
    public OrderEventBuilder withFailureDefaults() {
        event.putAttribute(CREDIT_CARD_ERROR, NO);
        event.putAttribute(ORDER_SUBMITTED, NO);
        return this;
    }

    public OrderEventBuilder markOrderSubmitted() {
        event.putAttribute(ORDER_SUBMITTED, YES);
        return this;
    }

    public OrderEventBuilder withCardId(String id) {
        event.putAttributeText(CARD_ID, id);
        return this;
    }

    public OrderEventBuilder withProductCategory(String category) {
        event.setProductCategory(category);
        return this;
    }

    public OrderEventBuilder withMethod(String method) {
        event.putAttributeText(METHOD, method);
        return this;
    }

    public OrderEventBuilder withOrderId(String orderId) {
        event.putAttributeText(ORDER_ID, orderId);
        return this;
    }

    public OrderEventBuilder withPrice(String price) {
        event.putAttributeText(PRICE, price);
        return this;
    }

}
