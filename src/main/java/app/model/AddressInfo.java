/*
 * Address model that round-trips to JSON. fromJson copies nine optional string keys into public
 * fields. toJson writes them back through JsonModel.putString, which leaves out null or empty
 * values. When no display name is supplied, it is derived from the first and last name on first
 * request and then cached in its field.
 */
package app.model;

import android.text.TextUtils;

import org.json.JSONObject;

public class AddressInfo extends JsonModel {

  public String address1;
  public String address2;
  public String displayName;
  public String firstName;
  public String lastName;
  public String city;
  public String state;
  public String zip;
  public String country;

  public AddressInfo() {
    this(null);
  }

  public AddressInfo(JSONObject json) {
    // A null argument is replaced with an empty object, so every field starts as null.
    fromJson(json != null ? json : new JSONObject());
  }

  @Override
  public JSONObject toJson() {
    JSONObject json = new JSONObject();
    // Goes through getDisplayName, so a derived name is written out and also cached on the object
    // as a side effect.
    putString("display_name", getDisplayName(), json);
    putString("first_name", firstName, json);
    putString("last_name", lastName, json);
    putString("address_1", address1, json);
    putString("address_2", address2, json);
    putString("city", city, json);
    putString("state", state, json);
    putString("zip", zip, json);
    putString("country", country, json);
    return json;
  }

  public String getDisplayName() {
    // The name is derived only while displayName is null. First "Ann" and last "Lee" give "Ann
    // Lee"; only a last name gives "Lee"; with neither it stays null. Once set, later changes to
    // firstName or lastName do not update it.
    if (displayName == null) {
      boolean hasFirstName = !TextUtils.isEmpty(firstName);
      boolean hasLastName = !TextUtils.isEmpty(lastName);
      if (hasFirstName && hasLastName) {
        displayName = firstName + ' ' + lastName;
      } else if (hasFirstName) {
        displayName = firstName;
      } else if (hasLastName) {
        displayName = lastName;
      }
    }
    return displayName;
  }

  public String getZip() {
    return zip;
  }

  public void fromJson(JSONObject json) {
    // isNull is true for a missing key and for JSON null, so both become a null field rather than
    // the text "null".
    displayName = json.isNull("display_name") ? null : json.optString("display_name", null);
    firstName = json.isNull("first_name") ? null : json.optString("first_name", null);
    lastName = json.isNull("last_name") ? null : json.optString("last_name", null);
    address1 = json.isNull("address_1") ? null : json.optString("address_1", null);
    address2 = json.isNull("address_2") ? null : json.optString("address_2", null);
    city = json.isNull("city") ? null : json.optString("city", null);
    state = json.isNull("state") ? null : json.optString("state", null);
    zip = json.isNull("zip") ? null : json.optString("zip", null);
    country = json.isNull("country") ? null : json.optString("country", null);
  }

  public void setCountry(String country) {
    this.country = country;
  }

  public void setZip(String zip) {
    this.zip = zip;
  }
}
