/*
 * Builds a fresh signature line-width-change analytics event on each buildEvent call, labelled
 * with the key of the label given at construction, which must be non-null.
 */
package app.analytics.order;

import agi.analytics.Event;
import agi.analytics.Event.Label;

import static agi.analytics.Event.Action.LineWidthChange;
import static agi.analytics.Event.Category.Signature;

public final class SignatureLineEvent {

    public Label label;

    public SignatureLineEvent(final Label label) {
        this.label = label;
    }

    public Event buildEvent() {
        Event event = new Event();
        event.setAction(LineWidthChange);
        event.setCategory(Signature);
        event.setLabel(label.key);
        return event;
    }
}
