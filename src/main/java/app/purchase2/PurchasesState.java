/*
 * Holds an immutable snapshot of purchase state: the account-sharing flag, the listener for
 * updated purchaser info, purchase callbacks keyed by string, the product change callback, the
 * last purchaser info sent, and two app-lifecycle flags. A change means building a new instance
 * through copy() or copyWithDefaults$default, which fills unchosen fields from an existing state.
 * The mask-taking constructor and copyWithDefaults$default both use one bit per field, in argument
 * order, from 1 for allowSharingPlayStoreAccount up to 64 for firstTimeInForeground. equals and
 * hashCode compare all seven fields.
 */
package app.purchase2;

import com.revenuecat.purchases.PurchaserInfo;

import app.purchase2.model.ProductChangeCallback;
import app.purchase2.model.PurchaseCallbackData;
import app.purchase2.model.UpdatedPurchaserInfoListener;

import java.util.Map;

import kotlin.collections.MapsKt;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

public final class PurchasesState {
   /**
    * Boxed so it can be null, which is its default, and equals and hashCode treat null as a value
    * distinct from false.
    */
   public final Boolean allowSharingPlayStoreAccount;
   public final boolean appInBackground;
   public final boolean firstTimeInForeground;
   public final PurchaserInfo lastSentPurchaserInfo;
   public final ProductChangeCallback productChangeCallback;
   public final Map<String, PurchaseCallbackData> purchaseCallbacks;
   public final UpdatedPurchaserInfoListener updatedPurchaserInfoListener;

   public final Boolean getAllowSharingPlayStoreAccount() {
      return this.allowSharingPlayStoreAccount;
   }

   public final boolean isAppInBackground() {
      return this.appInBackground;
   }

   public final boolean isFirstTimeInForeground() {
      return this.firstTimeInForeground;
   }

   public final PurchaserInfo getLastSentPurchaserInfo() {
      return this.lastSentPurchaserInfo;
   }

   public final ProductChangeCallback getProductChangeCallback() {
      return this.productChangeCallback;
   }

   public final Map<String, PurchaseCallbackData> getPurchaseCallbacks() {
      return this.purchaseCallbacks;
   }

   public final UpdatedPurchaserInfoListener getUpdatedPurchaserInfoListener() {
      return this.updatedPurchaserInfoListener;
   }

   public PurchasesState(Boolean allowSharingPlayStoreAccount, UpdatedPurchaserInfoListener updatedPurchaserInfoListener, Map<String, ? extends PurchaseCallbackData> purchaseCallbacks, ProductChangeCallback productChangeCallback, PurchaserInfo lastSentPurchaserInfo, boolean appInBackground, boolean firstTimeInForeground) {
      super();
      this.allowSharingPlayStoreAccount = allowSharingPlayStoreAccount;
      this.updatedPurchaserInfoListener = updatedPurchaserInfoListener;
      // Keeps the caller's map reference without copying it, and the cast only narrows the
      // wildcard type.
      this.purchaseCallbacks = (Map<String, PurchaseCallbackData>) purchaseCallbacks;
      this.productChangeCallback = productChangeCallback;
      this.lastSentPurchaserInfo = lastSentPurchaserInfo;
      this.appInBackground = appInBackground;
      this.firstTimeInForeground = firstTimeInForeground;
   }

   // Each set bit of mask replaces the matching argument with its default value.
   public PurchasesState(Boolean allowSharingPlayStoreAccount, UpdatedPurchaserInfoListener updatedPurchaserInfoListener, Map purchaseCallbacks, ProductChangeCallback productChangeCallback, PurchaserInfo lastSentPurchaserInfo, boolean appInBackground, boolean firstTimeInForeground, int mask, DefaultConstructorMarker marker) {
      // Example: mask 4 keeps every argument but replaces purchaseCallbacks with an empty map. The
      // two boolean defaults are true, not false, and marker is ignored.
      this((mask & 1) != 0 ? null : allowSharingPlayStoreAccount,
              (mask & 2) != 0 ? null : updatedPurchaserInfoListener,
              (mask & 4) != 0 ? MapsKt.emptyMap() : purchaseCallbacks,
              (mask & 8) != 0 ? null : productChangeCallback,
              (mask & 16) != 0 ? null : lastSentPurchaserInfo,
              (mask & 32) != 0 ? true : appInBackground,
              (mask & 64) != 0 ? true : firstTimeInForeground);
   }

   public PurchasesState() {
      // 127 sets all seven bits, so every argument here is discarded. The result has null for four
      // references, an empty callbacks map, and true for both appInBackground and
      // firstTimeInForeground.
      this(null, null, null, null, null, false, false, 127, null);
   }

   // Each set bit of mask keeps the matching value of the given state.
   public static PurchasesState copyWithDefaults$default(PurchasesState state, Boolean allowSharingPlayStoreAccount, UpdatedPurchaserInfoListener updatedPurchaserInfoListener, Map purchaseCallbacks, ProductChangeCallback productChangeCallback, PurchaserInfo lastSentPurchaserInfo, boolean appInBackground, boolean firstTimeInForeground, int mask, Object marker) {
      if ((mask & 1) != 0) {
         allowSharingPlayStoreAccount = state.allowSharingPlayStoreAccount;
      }

      if ((mask & 2) != 0) {
         updatedPurchaserInfoListener = state.updatedPurchaserInfoListener;
      }

      if ((mask & 4) != 0) {
         purchaseCallbacks = state.purchaseCallbacks;
      }

      if ((mask & 8) != 0) {
         productChangeCallback = state.productChangeCallback;
      }

      if ((mask & 16) != 0) {
         lastSentPurchaserInfo = state.lastSentPurchaserInfo;
      }

      if ((mask & 32) != 0) {
         appInBackground = state.appInBackground;
      }

      if ((mask & 64) != 0) {
         firstTimeInForeground = state.firstTimeInForeground;
      }

      return state.copy(allowSharingPlayStoreAccount, updatedPurchaserInfoListener, purchaseCallbacks, productChangeCallback, lastSentPurchaserInfo, appInBackground, firstTimeInForeground);
   }

   /**
    * Builds a new state from exactly the given values without reading this instance's fields, and
    * this instance is left unchanged.
    */
   public final PurchasesState copy(Boolean allowSharingPlayStoreAccount, UpdatedPurchaserInfoListener updatedPurchaserInfoListener, Map<String, ? extends PurchaseCallbackData> purchaseCallbacks, ProductChangeCallback productChangeCallback, PurchaserInfo lastSentPurchaserInfo, boolean appInBackground, boolean firstTimeInForeground) {
      return new PurchasesState(allowSharingPlayStoreAccount, updatedPurchaserInfoListener, purchaseCallbacks, productChangeCallback, lastSentPurchaserInfo, appInBackground, firstTimeInForeground);
   }

   @Override
   public String toString() {
      return "PurchasesState(allowSharingPlayStoreAccount=" + this.allowSharingPlayStoreAccount + ", updatedPurchaserInfoListener=" + this.updatedPurchaserInfoListener + ", purchaseCallbacks=" + this.purchaseCallbacks + ", productChangeCallback=" + this.productChangeCallback + ", lastSentPurchaserInfo=" + this.lastSentPurchaserInfo + ", appInBackground=" + this.appInBackground + ", firstTimeInForeground=" + this.firstTimeInForeground + ")";
   }

   @Override
   public int hashCode() {
      Boolean allowSharing = this.allowSharingPlayStoreAccount;
      // Folds the fields in order with a factor of 31, counting null as 0 and booleans as 1 or 0.
      // Example: the no-argument state has four nulls and an empty map (hash 0), so the result is
      // (0 + 1) * 31 + 1 = 32.
      int result = (allowSharing != null ? allowSharing.hashCode() : 0) * 31;
      UpdatedPurchaserInfoListener listener = this.updatedPurchaserInfoListener;
      result = (result + (listener != null ? listener.hashCode() : 0)) * 31;
      Map<String, PurchaseCallbackData> callbacks = this.purchaseCallbacks;
      result = (result + (callbacks != null ? callbacks.hashCode() : 0)) * 31;
      ProductChangeCallback changeCallback = this.productChangeCallback;
      result = (result + (changeCallback != null ? changeCallback.hashCode() : 0)) * 31;
      PurchaserInfo info = this.lastSentPurchaserInfo;
      result = (result + (info != null ? info.hashCode() : 0)) * 31;
      result = (result + (this.appInBackground ? 1 : 0)) * 31;
      return result + (this.firstTimeInForeground ? 1 : 0);
   }

   @Override
   public boolean equals(Object other) {
      boolean result;
      // The same reference is equal at once. Otherwise the other object must be a PurchasesState
      // whose seven fields all match, and Intrinsics.areEqual lets two nulls match.
      if (this != other) {
         if (other instanceof PurchasesState) {
            PurchasesState state = (PurchasesState)other;
            if (Intrinsics.areEqual(this.allowSharingPlayStoreAccount, state.allowSharingPlayStoreAccount) && Intrinsics.areEqual(this.updatedPurchaserInfoListener, state.updatedPurchaserInfoListener) && Intrinsics.areEqual(this.purchaseCallbacks, state.purchaseCallbacks) && Intrinsics.areEqual(this.productChangeCallback, state.productChangeCallback) && Intrinsics.areEqual(this.lastSentPurchaserInfo, state.lastSentPurchaserInfo) && this.appInBackground == state.appInBackground && this.firstTimeInForeground == state.firstTimeInForeground) {
               result = true;
               return result;
            }
         }

         result = false;
      } else {
         result = true;
      }

      return result;
   }
}
