/*
 * A Parcelable subscription type that adds no fields of its own. CREATOR rebuilds it through
 * AGISubscription's Parcel constructor and sizes arrays for Android's unparcelling.
 */
package com.callelin.purchase;

import agi.app.purchase.AGISubscription;

import android.os.Parcel;
import android.os.Parcelable;

public class SubscriptionPending extends AGISubscription {
    public static final Parcelable.Creator<SubscriptionPending> CREATOR = new Parcelable.Creator<SubscriptionPending>() {
        @Override
        public SubscriptionPending createFromParcel(Parcel parcel) {
            return new SubscriptionPending(parcel);
        }

        @Override
        public SubscriptionPending[] newArray(int i) {
            return new SubscriptionPending[i];
        }
    };

    public SubscriptionPending(Parcel parcel) {
        super(parcel);
    }
}
