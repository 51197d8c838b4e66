/*
 * Parcelable variant of the one-time product whose price is always "0.00", whatever the SKU
 * details hold; its own CREATOR makes unparcelling give back this subtype.
 */
package agi.app.purchase;

import android.os.Parcel;
import android.os.Parcelable;

public class ManagedProductPending extends ManagedProduct {

  public static final Parcelable.Creator<ManagedProductPending> CREATOR = new Parcelable.Creator<ManagedProductPending>() {

    @Override
    public ManagedProductPending createFromParcel(Parcel parcel) {
      return new ManagedProductPending(parcel);
    }

    @Override
    public ManagedProductPending[] newArray(int i) {
      return new ManagedProductPending[i];
    }
  };


  public ManagedProductPending(Parcel parcel) {
    super(parcel);
  }

  @Override
  public String getPrice() {
      return "0.00";
  }
}
