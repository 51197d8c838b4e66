/*
 * Two contact selection modes, single or multiple, plus the "selectionType" key string kept
 * alongside them.
 */
package agi.app.send.addressbook;

import kotlin.jvm.internal.DefaultConstructorMarker;

public enum Selection {
    SINGLE,
    MULTIPLE;

    public static final Companion Companion = new Companion(null);
    /**
     * Shared key under which a selection mode is stored.
     */
    public static final String TYPE = "selectionType";

    public static final class Companion {
        public Companion() {
        }

        public Companion(DefaultConstructorMarker marker) {
            this();
        }
    }
}
