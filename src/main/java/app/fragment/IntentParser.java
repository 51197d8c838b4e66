/*
 * Reads deep-link details (content id, location and title) from an Intent's data URI. Most lookups
 * pass the URI through normalizeUri before reading query parameters. That step turns each "%26"
 * into "&" and lowercases the whole string, so parameter names and values come back lowercase and
 * an encoded ampersand splits parameters. Missing values come back as "" rather than null from the
 * query lookups. clearData drops the data, so later calls see no URI.
 */
package app.fragment;

import agi.app.AGIBaseApplication;
import agi.app.R;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.text.TextUtils;

import java.util.Locale;

public class IntentParser  {

    public interface LocationProvider {

        String[] getLocations();
    }

    public final Intent intent;
    public final Context context;

    /**
     * falls back to an empty intent when none is given or the client is dead.
     */
    public IntentParser(final Context context, final Intent intent) {

        this.context = context;

        // The application context must be an AGIBaseApplication, or this cast throws
        // ClassCastException.
        final AGIBaseApplication application = (AGIBaseApplication)context.getApplicationContext();

        if (intent == null || application.isClientDead()) {
            this.intent = new Intent();
        }
        else {
            this.intent = intent;
        }
    }

    /**
     * makes a location readable: dashes become spaces and forward slashes are removed.
     * empty input yields an empty string.
     */
    public final String normalize(final String original) {
        // For example, "/summer-sale" becomes "summer sale".
        return !TextUtils.isEmpty(original) ? original.replace("-", " ").replace("/", "") : "";
    }

    /**
     * clears the intent's data so it is consumed only once.
     */
    public void clearData() {
        intent.setData(null);
    }

    public String getQueryParam(final String key) {

        String result = "";
        final Uri uri = intent.getData();

        if (uri != null && key != null) {

            // The key is lowercased to match the URI, which normalizeUri lowercases.
            final String lower = key.toLowerCase(Locale.ROOT);
            final Uri agiLink = Uri.parse(normalizeUri(uri));
            final String value = agiLink.getQueryParameter(lower);

            if (value != null) {
                result = value;
            }
        }

        return result;
    }

    public final boolean isNumericId(final String candidate) {
        // matches() needs the whole string to be six or more digits: "123456" passes, "12345"
        // fails.
        return !TextUtils.isEmpty(candidate) && candidate.matches("[0-9]{6,}");
    }

    /**
     * A content_id parameter wins. Otherwise a numeric last path segment of the raw, unnormalized
     * URI is used, so ".../cards/1234567" gives "1234567". With neither, the result is "".
     */
    public String getContentId() {
        String contentId = getQueryParam("content_id");

        if ("".equals(contentId)) {
            final Uri uri = this.intent.getData();

            if (uri != null) {
                final String tail = uri.getLastPathSegment();

                if (isNumericId(tail)) {
                    contentId = tail;
                }
            }
        }

        return contentId;
    }

    public String getLocation() {

        String result;
        final Uri uri = intent.getData();

        if (uri != null) {
            final Uri agiLink = Uri.parse(normalizeUri(uri));
            // The value is lowercased by normalizeUri. Like the path fallback, it is a path that
            // begins with its slash.
            result = agiLink.getQueryParameter("location");
            // For example, "location=holiday-cards" gives "/holiday-cards".
            if (!TextUtils.isEmpty(result) && !result.startsWith("/")) {
                result = "/" + result;
            }
        }
        else {
            result = "";
        }

        // getQueryParameter returns null when the parameter is absent, which also falls through to
        // the path.
        if (result == null || "".equals(result)) {
            result = getPathFallback();
        }

        return result;
    }

    public String getLocationSlug() {
        // Removes every slash, so "/holiday/cards" gives "holidaycards".
        return this.getLocation().replace("/", "");
    }

    /**
     * returns the data path of a VIEW intent; used when no location query parameter is present.
     */
    public String getPathFallback() {

        String result = "";

        // Non-VIEW intents get "", so getLocation can only fall back to a path for VIEW intents.
        if (Intent.ACTION_VIEW.equalsIgnoreCase(intent.getAction())) {

            final Uri data = this.intent.getData();

            if (data != null) {
                result = data.getPath();
            }
        }

        return result;
    }

    public final String normalizeUri(final Uri model) {

        String marketingUrl = model.toString();

        marketingUrl = marketingUrl.replace("%26", "&").toLowerCase(Locale.ROOT);

        return marketingUrl;
    }

    /**
     * The fallbacks are tried in order: the title parameter, then the location parameter, then a
     * non-numeric last path segment. The result is then normalized, so ".../cards/birthday-fun"
     * with no parameters gives "birthday fun".
     */
    public String getTitle() {
        String result = getQueryParam("title");

        if (TextUtils.isEmpty(result)) {
            result = getQueryParam("location");
        }

        if (TextUtils.isEmpty(result)) {

            final Uri uri = this.intent.getData();

            if (uri != null) {
                final String tail = uri.getLastPathSegment();

                if (!isNumericId(tail)) {
                    result = tail;
                }
            }
        }

        return normalize(result);
    }

    /**
     * whether the intent is a VIEW intent whose data starts with a deep link scheme.
     */
    public boolean isViewDeepLink() {
        // This compares the action with exact case, while getPathFallback ignores case.
        return (this.intent.getAction() != null && this.intent.getAction().equals("android.intent.action.VIEW") && hasDeepLinkScheme(this.intent.getData()));
    }

    public final boolean hasDeepLinkScheme(final Uri data) {

        if (data != null) {

            Resources resources = context.getResources();

            final String standardScheme = resources.getString(R.string.config_deep_link_standard_scheme);
            final String customScheme = resources.getString(R.string.config_deep_link_custom_scheme);

            final String dataString = data.toString().toLowerCase(Locale.ROOT);
            // Only the custom scheme is lowercased here. The data string is lowercased, so the
            // standard scheme string must itself be lowercase to ever match.
            return dataString.startsWith(standardScheme) || dataString.startsWith(customScheme.toLowerCase(Locale.ROOT));
        }

        return false;
    }
}
