/*
 * Holds one analytics event in mutable public fields plus a map of attributes, with six enums that
 * each pair a constant with the text sent for it. Callers set a Category and an Action, and
 * optionally a label and a value. They then add attributes from an Attribute and Value pair, from
 * an Attribute and free text, or under a raw string key. All three ways write into the same
 * attributes map, which is keyed by text rather than by enum, so entries made different ways can
 * overwrite each other.
 */
package agi.analytics;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * One analytics event: a category, an action, an optional label and value, and named attributes.
 * Each enum constant carries the text the trackers send as its key.
 */
public class Event {

    /**
     * Top-level grouping of an event; getCategoryName returns its key. CardBuilder, Register and
     * Signature have the same text as the Screen constants of those names, but the two enums are
     * separate types.
     */
    public enum Category {
        CardBuilder("Card Builder"),
        CardSend("Card Send"),
        CardView("Card View"),
        Errors("Errors"),
        InAppPurchase("In-App Purchase"),
        Navigational("Navigational"),
        PrimoPacks("Primo Packs"),
        Register("Register"),
        ShareSheet("Share Sheet"),
        Signature("Signature");

        public final String key;

        Category(String key) {
            this.key = key;
        }
    }

    /**
     * What the user did within a category; getActionName returns its key. A Tap constant and its
     * plain counterpart, such as TapAddPhoto and AddPhoto, have different keys, so they count as
     * separate actions.
     */
    public enum Action {
        AddMessage("Add Message"),
        AddPhoto("Add Photo"),
        AddSignature("Add Signature"),
        AddVoiceMessage("Add Voice Message"),
        Back("Back"),
        Browse("Browse"),
        ClearSignature("Clear Signature"),
        Close("Close"),
        CreateMyAccount("Create My Account"),
        Discard("Discard"),
        EditAudio("Edit Audio"),
        Failed("Failed"),
        LineWidthChange("Line Width Change"),
        Open("Open"),
        Preview("Preview"),
        RemoveAudio("Remove Audio"),
        Send("Send"),
        SignOut("Sign Out"),
        TapAddMessage("Tap Add Message"),
        TapAddPhoto("Tap Add Photo"),
        TapAddSignature("Tap Add Signature"),
        TapAddVoiceMessage("Tap Add Voice Message"),
        Update("Update");

        public final String key;

        Action(String key) {
            this.key = key;
        }
    }

    /**
     * Attribute names; putAttribute, putAttributeText and getAttribute use only the key text. An
     * entry put by enum and one put through putCustomAttribute under the same text are therefore
     * the same entry.
     */
    public enum Attribute {
        BROWSE_CAROUSEL("Browse Carousel"),
        CARD_ID("Card ID"),
        CARD_SELECTED_FROM("Card Selected From"),
        CAROUSEL_INDEX("Carousel Index"),
        CLICK("Click"),
        CREDIT_CARD_ERROR("Credit Card Error"),
        GIFT_CARD_ATTACHED("Gift Card Attached"),
        LAUNCH("Launch"),
        METHOD("Method"),
        ORDER_ID("Order ID"),
        ORDER_SUBMITTED("Order Submitted"),
        PRICE("Price"),
        TOGGLE("Toggle"),
        UPDATE_MY_ACCOUNT("Update My Account");

        public final String key;

        Attribute(String key) {
            this.key = key;
        }
    }

    /**
     * Fixed attribute texts for putAttribute; the stored text need not match the constant's name,
     * as NA stores "N/A".
     */
    public enum Value {
        APP("App"),
        APP_SUPPORT("App Support"),
        CATEGORY_LIST("Category List"),
        FROM_GALLERY("From Gallery"),
        GOOGLE_PLAY_HELP_CENTER("Google Play Help Center"),
        GYFT_SUPPORT("Gift Card Support"),
        HELP("Help"),
        LIST_VIEW("List View"),
        LOCATE_A_STORE("Locate a Store"),
        MY_ACCOUNT("My Account"),
        MY_OUTBOX("My Outbox"),
        NA("N/A"),
        NO("No"),
        NO_AMOUNT("No Amount"),
        PRIVACY_POLICY("Privacy Policy"),
        SHELF_VIEW("Shelf View"),
        SIGN_OUT("Sign Out"),
        TERMS_OF_SERVICE("Terms of Service"),
        YES("Yes");

        public final String key;

        Value(String key) {
            this.key = key;
        }
    }

    /**
     * Screen names with their display keys; Event has no field of this type, so callers read key
     * directly. Keys can repeat across enums: WebViewHelp's key is "Help", the same text as
     * Value.HELP.
     */
    public enum Screen {
        AccountInfo("Account Info"),
        AddressBook("Address Book"),
        CardBuilder("Card Builder"),
        CardCarousel("Card Carousel"),
        CardPreview("Card Preview"),
        Carousel("Carousel"),
        Email("Email"),
        More("More"),
        NewsAndOffers("News and Offers"),
        Outbox("Outbox"),
        Purchase("Purchase"),
        RecordAudio("Record Audio"),
        Register("Register"),
        SendConfirmation("Send Confirmation"),
        SendInfo("Send Info"),
        Settings("Settings"),
        SignIn("Sign In"),
        Signature("Signature"),
        StoreLocator("Store Locator"),
        UpdateBirthday("Update Birthday"),
        UpdateConfirmation("Update Confirmation"),
        UpdateEmail("Update Email"),
        UpdateName("Update Name"),
        UpdatePassword("Update Password"),
        UpdateZipCode("Update Zip Code"),
        WebViewAboutUs("About Us"),
        WebViewHelp("Help"),
        WebViewPassword("Password Help"),
        WebViewPrivacy("Privacy Policy");

        public final String key;

        Screen(String key) {
            this.key = key;
        }
    }

    /**
     * Fixed labels; label is a plain String, so a caller passes a constant's key to setLabel.
     * None's key is the text "None", which differs from leaving label null.
     */
    public enum Label {
        None("None"),
        SignatureS("Small"),
        SignatureM("Medium"),
        SignatureL("Large"),
        SignatureXL("Extra Large");

        public final String key;

        Label(String key) {
            this.key = key;
        }
    }

    /**
     * Fields are public as well as having accessors, so code can set them directly; nothing checks
     * that category or action is set before the event is used.
     */
    public Category category;
    public Action action;
    public String label;
    public String value;
    /**
     * Final, so the map is never replaced. LinkedHashMap keeps first-put order, and putting an
     * existing key again replaces its text but keeps its position.
     */
    public final Map<String, String> attributes = new LinkedHashMap<>();

    public Category getCategory() {
        return category;
    }

    public void setCategory(Category category) {
        this.category = category;
    }

    /**
     * The category's key, or null without a category.
     */
    public String getCategoryName() {
        return category != null ? category.key : null;
    }

    public Action getAction() {
        return action;
    }

    public void setAction(Action action) {
        this.action = action;
    }

    /**
     * The action's key, or null without an action.
     */
    public String getActionName() {
        return action != null ? action.key : null;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    /**
     * A number as text, or null.
     */
    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    /**
     * Attribute keys to their text, in the order they were put.
     */
    public Map<String, String> getAttributes() {
        // Returns the live map itself, so changes made through it change the event.
        return attributes;
    }

    /**
     * Looks up by the attribute's key text and returns null when the attribute was never put or
     * was put with null text.
     */
    public String getAttribute(Attribute attribute) {
        return attributes.get(attribute.key);
    }

    /**
     * Stores the value's key text, not the enum, so getAttribute later returns a String such as
     * "Yes" for Value.YES.
     */
    public void putAttribute(Attribute attribute, Value value) {
        attributes.put(attribute.key, value.key);
    }

    /**
     * For text that is not one of the Value constants; the text may be null and is stored as
     * given.
     */
    public void putAttributeText(Attribute attribute, String text) {
        attributes.put(attribute.key, text);
    }

    /**
     * Why the action failed, sent as an attribute.
     */
    public void setErrorMessage(String message) {
        // The key is a fixed string outside Attribute, so getAttribute cannot read it back; it
        // shows only through getAttributes.
        attributes.put("Error Message", message);
    }

    /**
     * The key is used as given; passing an Attribute's key text here writes the same entry as
     * putAttributeText.
     */
    public void putCustomAttribute(String key, String text) {
        attributes.put(key, text);
    }

    /**
     * The product category the card was chosen from, the first level of CategoryTracker's path.
     */
    public void setProductCategory(String category) {
        // Another fixed key outside Attribute; a second call replaces the earlier category.
        attributes.put("Product category", category);
    }
}
