/*
 * Holds three optional notification flags and converts them to and from JSON under the keys
 * cc_sender, reply_requested and nopickup_notify. A null flag means unset. fromJson overwrites
 * only flags whose key is present and non-null, and toJson omits null flags, so unset values
 * survive a round trip. equals, hashCode and toString cover all three flags, and two nulls compare
 * equal.
 */
package app.model;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import org.json.JSONObject;

public final class UserNotifications {

  public Boolean ccSender;
  public Boolean replyRequested;
  public Boolean noPickupNotify;

  public final Boolean getCcSender() {
    return ccSender;
  }

  public final Boolean getReplyRequested() {
    return replyRequested;
  }

  public final Boolean getNoPickupNotify() {
    return noPickupNotify;
  }

  /** Default Constructor */
  public UserNotifications() {
    // Mask 7 sets bits 1, 2 and 4, so the masking constructor replaces all three arguments with
    // null and every flag starts unset.
    this(null, null, null, 7, null);
  }

  /** JSONObject Constructor */
  public UserNotifications(JSONObject json) {
    this();
    // A null json leaves all flags null, as set by the default constructor.
    if (json != null) fromJson(json);
  }

  public final void fromJson(JSONObject json) {
    try {
      if (!json.isNull("cc_sender")) {
        // A value that is neither a boolean nor a "true"/"false" string makes getBoolean throw
        // JSONException.
        this.ccSender = json.getBoolean("cc_sender");
      }
      if (!json.isNull("reply_requested")) {
        this.replyRequested = json.getBoolean("reply_requested");
      }
      if (!json.isNull("nopickup_notify")) {
        this.noPickupNotify = json.getBoolean("nopickup_notify");
      }
    } catch (Throwable thrown) {
      // Any failure, including a checked JSONException, is rethrown unchanged without a throws
      // clause. Flags read before the failing key keep their new values.
      throw sneakyThrow(thrown);
    }
  }

  public final JSONObject toJson() {
    try {
      JSONObject json = new JSONObject();
      if (this.ccSender != null) {
        json.put("cc_sender", this.ccSender.booleanValue());
      }
      if (this.replyRequested != null) {
        json.put("reply_requested", this.replyRequested.booleanValue());
      }
      if (this.noPickupNotify != null) {
        json.put("nopickup_notify", this.noPickupNotify.booleanValue());
      }
      return json;
    } catch (Throwable thrown) {
      throw sneakyThrow(thrown);
    }
  }

  public UserNotifications(
      Boolean ccSender,
      Boolean replyRequested,
      Boolean noPickupNotify) {
    this.ccSender = ccSender;
    this.replyRequested = replyRequested;
    this.noPickupNotify = noPickupNotify;
  }

  public UserNotifications(
      Boolean ccSender,
      Boolean replyRequested,
      Boolean noPickupNotify,
      int mask,
      DefaultConstructorMarker marker) {
    // Each mask bit selects a null default: bit 1 for ccSender, bit 2 for replyRequested, bit 4
    // for noPickupNotify. For example, mask 2 keeps the first and third arguments and nulls the
    // second.
    this(
        (mask & 1) != 0 ? null : ccSender,
        (mask & 2) != 0 ? null : replyRequested,
        (mask & 4) == 0 ? noPickupNotify : null);
  }

  @Override
  public boolean equals(Object other) {
    if (this != other) {
      if (other instanceof UserNotifications) {
        UserNotifications that = (UserNotifications) other;
        return Intrinsics.areEqual(this.ccSender, that.ccSender)
            && Intrinsics.areEqual(this.replyRequested, that.replyRequested)
            && Intrinsics.areEqual(this.noPickupNotify, that.noPickupNotify);
      }
      return false;
    }
    return true;
  }

  @Override
  public int hashCode() {
    // Combines the flags with multiplier 31, counting a null flag as 0, so an instance with all
    // flags null hashes to 0.
    return ((this.ccSender != null ? this.ccSender.hashCode() : 0) * 31
            + (this.replyRequested != null ? this.replyRequested.hashCode() : 0))
        * 31
        + (this.noPickupNotify != null ? this.noPickupNotify.hashCode() : 0);
  }

  @Override
  public String toString() {
    return "UserNotifications(ccSender="
        + this.ccSender
        + ", replyRequested="
        + this.replyRequested
        + ", noPickupNotify="
        + this.noPickupNotify
        + ")";
  }

  // Rethrows a checked exception without declaring it.
  @SuppressWarnings("unchecked")
  private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
    // The cast to T is unchecked at runtime, so the original throwable propagates as is. The
    // RuntimeException return type only lets callers write throw in front of the call.
    throw (T) thrown;
  }
}
