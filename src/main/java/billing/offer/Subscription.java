/*
 * Value object recording whether the user's subscription is active and when it expires, compared
 * and hashed on both fields.
 */
package billing.offer;

import java.util.Date;

import kotlin.jvm.internal.Intrinsics;

/**
 * Holds the state of the current user subscription.
 */
public final class Subscription {

    public boolean active;
    public Date expiration;

    public final boolean isActive() {
        return this.active;
    }

    public final void markAcknowledged(String token) {
    }

    @Override
    public boolean equals(Object other) {
        if (this != other) {
            if (other instanceof Subscription) {
                Subscription subscription = (Subscription)other;
                if (this.active == subscription.active && Intrinsics.areEqual(this.expiration, subscription.expiration)) {
                    return true;
                }
            }

            return false;
        } else
            return true;
    }

    @Override
    public int hashCode() {
        // True hashes as 1 and false as 0, multiplied by 31 and added to the expiration hash,
        // which is 0 when null.
        int activeHash = this.active ? 1 : 0;
        int result = activeHash * 31;
        Date expiration = this.expiration;
        return result + (expiration != null ? expiration.hashCode() : 0);
    }

    @Override
    public String toString() {
        return "Subscription(isActive=" + this.active + ", expiration=" + this.expiration + ")";
    }

    public Subscription(boolean active, Date expiration) {
        this.active = active;
        this.expiration = expiration;
    }

    public Subscription() {
        // A mark of 3 sets both bits, so this gives active false and a null expiration.
        this(false, (Date)null, 3, (kotlin.jvm.internal.DefaultConstructorMarker)null);
    }


    public Subscription(boolean active, Date date, int mark, kotlin.jvm.internal.DefaultConstructorMarker supplier) {
        // Bit 1 of mark replaces active with false and bit 2 replaces the date with null, so mark
        // 2 keeps the given active value but drops the date. The marker argument is ignored.
        this((mark & 1) != 0 ? false : active, (mark & 2) != 0 ? null : date);
    }
}
