/*
 * Fills in missing attributes on an analytics event, so each attribute the order events report has
 * a value. Each default method checks its attribute, writes a placeholder only when it is absent,
 * and returns this so calls chain; values the caller already set are kept. applyGlobalParams adds
 * the category path and product number held in CategoryTracker's static state.
 */
package app.analytics.order;

import agi.analytics.Event;
import agi.analytics.Event.Category;

import static agi.analytics.Event.Attribute.CARD_ID;
import static agi.analytics.Event.Attribute.CREDIT_CARD_ERROR;
import static agi.analytics.Event.Attribute.GIFT_CARD_ATTACHED;
import static agi.analytics.Event.Attribute.METHOD;
import static agi.analytics.Event.Attribute.ORDER_ID;
import static agi.analytics.Event.Attribute.ORDER_SUBMITTED;
import static agi.analytics.Event.Attribute.PRICE;
import static agi.analytics.Event.Value.NA;
import static agi.analytics.Event.Value.NO;
import static agi.analytics.Event.Value.NO_AMOUNT;

public class EventDefaults {
    
    public final Event event;

    public EventDefaults(Event event){
        this.event = event;
    }
    
    /**
     * Reads CategoryTracker's static state at call time; nothing is added when no category or
     * product number is recorded.
     */
    public EventDefaults applyGlobalParams() {
        CategoryTracker.applyCategories(event);
        return this;
    }

    public Event getEvent() {
        return event;
    }
    
    public EventDefaults defaultCardId() {
        if (event.getAttribute(CARD_ID) == null) {
            event.putAttribute(CARD_ID, NA);
        }
        return this;
    }

    public EventDefaults defaultCategory(Category newValue) {
        if (event.getCategory() == null)
            event.setCategory(newValue);
        return this;
    }

    public EventDefaults defaultCreditCardError() {
        if (event.getAttribute(CREDIT_CARD_ERROR) == null) {
            event.putAttribute(CREDIT_CARD_ERROR, NO);
        }
        return this;
    }

    public EventDefaults defaultMethod() {
        if (event.getAttribute(METHOD) == null) {
            event.putAttribute(METHOD, NA);
        }
        return this;
    }

    public EventDefaults defaultGiftCardAttached() {
        if (event.getAttribute(GIFT_CARD_ATTACHED) == null) {
            event.putAttribute(GIFT_CARD_ATTACHED, NA);
        }
        return this;
    }

    public EventDefaults defaultOrderId() {
        final String orderId = event.getAttribute(ORDER_ID);
        // An empty string counts as missing here, unlike the null-only checks of the card, method
        // and submitted defaults.
        if (orderId == null || "".equals(orderId)) {
            event.putAttribute(ORDER_ID, NA);
        }
        return this;
    }

    public EventDefaults defaultOrderSubmitted() {
        if (event.getAttribute(ORDER_SUBMITTED) == null) {
            event.putAttribute(ORDER_SUBMITTED, NO);
        }
        return this;
    }

    public EventDefaults defaultPrice() {
        final String price = event.getAttribute(PRICE);
        // A zero or empty price is replaced too: "0" becomes NO_AMOUNT, but "0.00" is kept, since
        // only the exact string "0" matches.
        if (price == null || price.equals("") || price.equals("0")) {
            event.putAttribute(PRICE, NO_AMOUNT);
        }
        return this;
    }
}
