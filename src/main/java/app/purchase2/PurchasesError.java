/*
 * Describes a purchase failure as an error code plus an optional underlying message, with the
 * readable message taken from the code. The four-argument constructor only decides whether to pass
 * the underlying message on to the two-argument one.
 */
package app.purchase2;

import com.revenuecat.purchases.PurchasesErrorCode;

import kotlin.jvm.internal.DefaultConstructorMarker;

public final class PurchasesError {
   public final PurchasesErrorCode code;
   public final String underlyingErrorMessage;
   public final String message;

   public final PurchasesErrorCode getCode() {
      return this.code;
   }

   public final String getMessage() {
      return this.message;
   }

   public final String getUnderlyingErrorMessage() {
      return this.underlyingErrorMessage;
   }

   public PurchasesError(PurchasesErrorCode code, String underlyingErrorMessage) {
      super();
      this.code = code;
      this.underlyingErrorMessage = underlyingErrorMessage;
      // The message comes from code.getDescription(), never from underlyingErrorMessage, and a
      // null code throws here.
      this.message = this.code.getDescription();
   }

   // Bit 2 of mask leaves the underlying error message unset.
   public PurchasesError(PurchasesErrorCode code, String underlyingErrorMessage, int mask, DefaultConstructorMarker marker) {
      this(code, (mask & 2) != 0 ? null : underlyingErrorMessage);
   }

   @Override
   public String toString() {
      return "PurchasesError(code=" + this.code + ", underlyingErrorMessage=" + this.underlyingErrorMessage + ", message='" + this.message + "')";
   }
}
