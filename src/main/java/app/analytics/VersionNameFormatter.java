/*
 * Builds the app version text reported to analytics from DebugInfo build values and the app's
 * installation state. A release build that was installed by some installer, or that is flagged by
 * a resource as having no store info, gets a store prefix. Then come the build version and, when
 * valid, the revision in parentheses.
 */
package app.analytics;

import agi.analytics.R;
import agi.util.BuildInfo;
import agi.util.DebugInfo;

import android.content.Context;
import android.text.TextUtils;

/**
 * Formats the version name for analytics
 *
 */
public class VersionNameFormatter {

    public String buildVersionName(final Context context, final DebugInfo debugInfo) {
        // create the app string
        final StringBuilder sb = new StringBuilder();

        // prepend the store name if built from release configuration and installed from app store
        if (isReleaseBuild(debugInfo) && (isInstalledFromStore(context) || isStoreInfoUnavailable(context))) {
            // The store prefix needs a release build plus either a known installer or the resource
            // that says installer info is unavailable.
            sb.append(context.getResources().getString(R.string.ga_store));
            sb.append(" ");
        }

        // append the build version name
        sb.append(debugInfo.get(DebugInfo.Info.BUILDER_APP_VERSION));

        // append the SVN revision number if available
        final String rev = debugInfo.get(DebugInfo.Info.BUILDER_SVN_REVISION);
        if (isValidRevision(rev)) {
            sb.append(" (");
            sb.append(rev);
            sb.append(")");
        }

        String versionName = sb.toString();
        // When only a null version was appended, StringBuilder yields the text "null", and a fixed
        // placeholder replaces it.
        return (versionName.equals("null")) ? "VERSION NOT AVAILABLE" : versionName;
    }

    public final boolean isInstalledFromStore(final Context context) {
        // determine how app was installed
        final String pkg = context.getPackageName();
        final String installer = context.getPackageManager().getInstallerPackageName(pkg);
        // Any installer package counts as a store install; a null installer does not.
        return !TextUtils.isEmpty(installer);
    }

    public final boolean isReleaseBuild(final DebugInfo debugInfo) {
        final String version = debugInfo.get(DebugInfo.Info.BUILDER_APP_VERSION);
        // A version containing SNAPSHOT never counts as release, whatever the build mode.
        if (version != null && version.contains("SNAPSHOT")) {
            return false;
        }
        final String buildMode = debugInfo.get(DebugInfo.Info.BUILDER_BUILD_MODE);
        return BuildInfo.BuildMode.RELEASE.name().equalsIgnoreCase(buildMode);
    }

    public final boolean isValidRevision(String revision) {
        // Rejects null, the literal text "null", empty text, and an unreplaced ${buildNumber}
        // placeholder.
        return revision != null &&
            !"null".equals(revision) &&
            !"".equals(revision) &&
            !revision.contains("${buildNumber}");
    }

    public final boolean isStoreInfoUnavailable(Context context) {
        return context.getResources().getBoolean(R.bool.ga_storeInfoIsUnavailable);
    }


}
