/*
 * Parcelable one-time product whose price comes only from store SKU details; CREATOR rebuilds it
 * from a parcel through the base class constructor.
 */
package agi.app.purchase;

import agi.account.PurchasableProduct;

import android.os.Parcel;
import android.os.Parcelable;

public class ManagedProduct extends PurchasableProduct.DefaultPurchasableProduct implements Product {

  public static final Parcelable.Creator<ManagedProduct> CREATOR = new Parcelable.Creator<ManagedProduct>() {

    @Override
    public ManagedProduct createFromParcel(Parcel parcel) {
      return new ManagedProduct(parcel);
    }

    @Override
    public ManagedProduct[] newArray(int i) {
      return new ManagedProduct[i];
    }
  };

  public ManagedProduct(Parcel parcel) {
    super(parcel);
  }

  @Override
  public String getPrice() {
    if (getSkuDetails() != null) {
      return getSkuDetails().getPrice();
    }
    // Returns null rather than a default price when SKU details are not loaded, so callers must
    // handle a missing price.
    return null;
  }
}
