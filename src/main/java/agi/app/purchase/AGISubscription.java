/*
 * Subscription product that can be rebuilt from a parcel or made with a fluent builder, and
 * reports its store price. Both constructors pass straight to the base product class. getPrice
 * uses live SKU details when they are loaded.
 */
package agi.app.purchase;

import agi.account.PurchasableProduct;

import android.os.Parcel;
import android.os.Parcelable;

public class AGISubscription extends PurchasableProduct.DefaultPurchasableProduct implements Product {

  public static final Parcelable.Creator<AGISubscription> CREATOR = new Parcelable.Creator<AGISubscription>() {

    @Override
    public AGISubscription createFromParcel(Parcel parcel) {
      return new AGISubscription(parcel);
    }

    @Override
    public AGISubscription[] newArray(int i) {
      return new AGISubscription[i];
    }
  };

  public AGISubscription(Parcel parcel) {
    super(parcel);
  }

  @Override
  public String getPrice() {
    // Without loaded SKU details the price falls back to the fixed string "9.99".
    if (getSkuDetails() != null) {
      return getSkuDetails().getPrice();
    }
    return "9.99";
  }

  public AGISubscription(PurchasableProductBuilder<?> b) {
    super(b);
  }

  public static class Builder extends PurchasableProductBuilder<Builder> {

    /**
     * self returns this same builder, so inherited setters keep chaining with the Builder type.
     */
    @Override
    public Builder self() {
      return selfBuilder();
    }

    public AGISubscription build() {
      return new AGISubscription(this);
    }

    public Builder selfBuilder() {
      return this;
    }
  }
}
