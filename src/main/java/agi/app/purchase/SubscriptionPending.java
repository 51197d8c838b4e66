/*
 * Subscription awaiting completion that keeps the parent's pricing; its own CREATOR makes
 * unparcelling give back this subtype instead of the parent.
 */
package agi.app.purchase;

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
