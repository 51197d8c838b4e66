/*
 * Builds intent action strings by joining a process-wide namespace, the fixed segment ".actions."
 * and an action name, then lowercasing the whole result. For example, namespace "agi.app" and
 * Action.VIEW_HOME give "agi.app.actions.view_home". The namespace is static state shared by every
 * caller, so a setNamespace call changes all actions built afterwards. Action.fromName maps a bare
 * name back to a constant.
 */
package agi.app;

import java.util.Locale;

public class AgiAppIntent {
    public static String namespace = "agi.app";

    public static String toIntentAction(Action action) {
        return qualifyActionName(action.toString());
    }

    /**
     * The whole string is lowercased, namespace included, so the namespace "Agi.App" with
     * "VIEW_HOME" yields "agi.app.actions.view_home".
     */
    public static String qualifyActionName(String action) {
        return new StringBuilder(getNamespace()).append(".actions.").append(action).toString().toLowerCase(Locale.ROOT);
    }

    public static String getNamespace() {
        return namespace;
    }

    public static void setNamespace(String namespace) {
        // Only the empty string is rejected here; a null argument throws NullPointerException from
        // equals before any assignment.
        if (namespace.equals("")) {
            throw new IllegalArgumentException("Namespace is undefined.");
        }

        AgiAppIntent.namespace = namespace;
    }

    public static enum Action {
        ADDRESS_BOOK, ADDRESS_BOOK_DEVICE, ADDRESS_BOOK_CLIENT,
        BROADCAST_FINISH,
        CHANGE_HOST, CHANGE_PREVIEW_DATE,
        EDIT_ADDRESS, EDIT_AUDIO, EDIT_CARD, EDIT_MESSAGE, EDIT_PHOTO, EDIT_SIGNATURE, ENTER_MESSAGE,
        FACEBOOK_WALL_POST, FACEBOOK_WALL_POST_FRIENDS,
        REMINDER_DID_NOTIFY_BIRTHDAY, REMINDER_NOTIFY_BIRTHDAY,
        SEND, SMS_SENT,
        UPLOAD_COMPLETE, UPLOAD_ERROR,
        VIEW_ACCOUNT_CREATION, VIEW_ACCOUNT_SETTINGS, VIEW_APP_SETTINGS, VIEW_APP_SHIELD,
        VIEW_CARD_BUILDER_EXIT_DIALOG, VIEW_CARD_DISPLAY, VIEW_CARD_DISPLAY_FROM_CAROUSEL,
        VIEW_CARD_LOADING, VIEW_CARD_PICKUP, VIEW_CARD_PREVIEW,
        VIEW_CATEGORY, VIEW_CHECKOUT_WEB_PAGE, VIEW_EMAIL_CONFIRMATION, VIEW_ENVELOPE,
        VIEW_FACEBOOK_GALLERY, VIEW_FACEBOOK_OPTIONS, VIEW_FACEBOOK_SETTINGS,
        VIEW_GALLERY, VIEW_GIFT, VIEW_GIFT_CHECKOUT_WEB_PAGE, VIEW_GIFT_CHECKOUT_ERROR,
        VIEW_HOME, VIEW_LOCALE_OPTIONS, VIEW_MORE, VIEW_NEWS_AND_OFFERS, VIEW_NOTIFICATIONS,
        VIEW_OUTBOX,
        VIEW_PREVIEW_CARD_BUILDER, VIEW_PREVIEW_LANDING, VIEW_PRODUCTS, VIEW_REGISTER, VIEW_REMINDER, VIEW_REMINDERS, VIEW_REMINDERS_SETTINGS, VIEW_REVIEW_ORDER,
        VIEW_SEND_AUDIO_OPTIONS, VIEW_SEND_CONFIRMATION, VIEW_SEND_EMAIL, VIEW_SEND_EMAIL_GIFT,
        VIEW_SEND_GIFT_OPTIONS, VIEW_SEND_MUSIC_CARD, VIEW_SEND_OPTIONS, VIEW_SEND_PRINT,
        VIEW_SEND_SMS, VIEW_SEND_SMS_GIFT, VIEW_SEND_SMS_GIFT_CHECKOUT, VIEW_SEND_TWITTER, VIEW_SETTINGS,
        VIEW_SHIELDS, VIEW_SIGNIN, VIEW_SIGN_IN, VIEW_SPLASH, VIEW_STORE_LOCATOR, VIEW_TWITTER_SETTINGS,
        VIEW_UPDATE_CONFIRMATION, VIEW_UPDATE_SHIELD, VIEW_UPDATE_USERBIRTHDAY, VIEW_UPDATE_USEREMAIL, VIEW_UPDATE_USERNAME, VIEW_UPDATE_USERPASSWORD, VIEW_UPDATE_USERZIPCODE,
        VIEW_WEB_PAGE;

        public static Action fromName(String name) {
            // This accepts only the bare name, not a fully qualified action: "view_home" maps to
            // VIEW_HOME, while "agi.app.actions.view_home" or any unknown name makes valueOf throw
            // IllegalArgumentException.
            return Action.valueOf(name.toUpperCase(Locale.ROOT));
        }
    }
}
