/*
 * Builds a developer settings screen from XML preference resources and then wires individual
 * entries: a build info summary, a logging checkbox, an app-details shortcut and, when
 * notifications are enabled, push settings. onCreate must create devSettings before
 * loadPreferences, because setupDevLogging and setupPushPreferences both use it.
 * setupPushIfEnabled stores pushClient, which the push toggle listener later reads through
 * getPushClient.
 */
package agi.app.settings;

import agi.app.R;
import agi.push.PushClient;
import agi.util.BuildInfo;
import agi.util.DebugInfo;

import android.app.Application;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.PreferenceCategory;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.widget.Toast;

import app.settings.SettingsReader;
import app.util2.Logger;
import app.push.PushClientFactory;
import app.push.PushPreferences;

public class SettingsFragment extends PreferenceFragment {

    // Puts the given text on the clipboard, labelled as the APID.
    public final void copyToClipboard(CharSequence data) {
        ClipboardManager clipboard = (ClipboardManager) getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
        clipboard.setPrimaryClip(ClipData.newPlainText("apid", data));
    }

    /**
     * Looks up the preference once and caches it in pushPreference for later calls.
     */
    public final android.preference.Preference getPushPreference() {
        if (pushPreference == null) {
            pushPreference = findPreference(getActivity().getString(R.string.preference_push_key));
        }
        return pushPreference;
    }

    public void loadPreferences() {
        // The developer XML has to be added before the setup methods look up its preferences. The
        // push XML is added later, and only when notifications are enabled.
        addPreferencesFromResource(R.xml.settings_developer);
        setupBuildInfo();
        setupDevLogging();
        setupDevSystemClick();
        setupPushIfEnabled();
    }

    public final void setupPushPreferences(PushClient pushClient) {
        final android.preference.Preference pushApid = findPreference(getString(R.string.preference_push_apid_key));
        // When dev settings are on, the registration callback shows the returned APID as the
        // summary and makes a click on the row copy it.
        if (pushApid != null && devSettings.isEnabled()) {
            // Request the customer APID and display it in the push preference
            pushClient.requestRegistration(PushClient.Identifier.CUSTOMER,
                    new PushClient.IdentifierCallback() {
                        @Override
                        public void onResult(PushClient.Identifier identifier, String value) {
                            pushApid.setSummary(value);
                            pushApid.setOnPreferenceClickListener(new android.preference.Preference.OnPreferenceClickListener() {
                                public boolean onPreferenceClick(android.preference.Preference preference) {
                                    // Copies the current summary, which is the APID value set
                                    // above.
                                    copyToClipboard(preference.getSummary());
                                    Toast.makeText(
                                            getActivity(),
                                            R.string.preference_push_apid_copied_message,
                                            Toast.LENGTH_SHORT).show();
                                    return true;
                                }

                            });
                        }
                    });
        } else {
            // Dev settings are off or the APID preference is missing, so remove the APID preference
            PreferenceCategory preferenceCategory = (PreferenceCategory) findPreference(getString(R.string.preference_push_category_key));
            // Removes the APID row only if the push category exists.
            if (preferenceCategory != null) {
                preferenceCategory.removePreference(pushApid);
            }
        }

    }

    public final void setupDevSystemClick() {
        final android.preference.Preference devSys = findPreference(getResources().getString(R.string.agi_app_settings_dev_sys_key));
        devSys.setOnPreferenceClickListener(new android.preference.Preference.OnPreferenceClickListener() {
            public boolean onPreferenceClick(android.preference.Preference preference) {
                launchAppDetails(SettingsFragment.this);
                return true;
            }
        });
    }

    public final void setupBuildInfo() {
        final android.preference.Preference devSys = findPreference(getResources().getString(R.string.agi_app_build_info_key));
        // The summary is the debug info text followed by "RESOURCE_QUALIFIER: " and the developer
        // resource directory string.
        DebugInfo debugInfo = DebugInfo.create(getActivity().getApplicationContext());

        final CharSequence s = new StringBuilder(debugInfo.toString())
                .append("RESOURCE_QUALIFIER: ")
                .append(getString(R.string.developer_resource_directory))
                .toString();
        devSys.setSummary(s);
    }

    public final void setupPushToggle() {
        getPushPreference().setOnPreferenceChangeListener(new android.preference.Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(android.preference.Preference preference, Object newValue) {
                // The checkbox supplies a Boolean. Returning true accepts the new value so that
                // the preference stores it.
                final Boolean enabled = (Boolean) newValue;
                if (enabled) {
                    SettingsFragment.getPushClient(SettingsFragment.this).start();
                } else {
                    SettingsFragment.getPushClient(SettingsFragment.this).stop();
                }
                return true;
            }
        });
    }

    public final void setupDevLogging() {
        // Falls back to DEBUG if getBuildMode throws a NullPointerException.
        BuildInfo.BuildMode buildMode = BuildInfo.BuildMode.DEBUG; // Safe local default.
        try {
            buildMode = BuildInfo.getBuildMode(getActivity().getApplicationContext());
        } catch (NullPointerException e) {
            Logger.error("Could not determine buildmode %s " + e.getMessage());
        }
        // Check for developer buildmode
        final CheckBoxPreference loggingPref = (CheckBoxPreference) findPreference(getResources().getString(R.string.agi_app_settings_dev_log_key));
        // In debug builds the checkbox is forced on, the dev settings are loaded, and the box is
        // disabled so it cannot be turned off. In other builds it stays enabled and each click
        // reloads the dev settings.
        if (buildMode == BuildInfo.BuildMode.DEBUG) {
            loggingPref.setChecked(true);
            devSettings.load();
            loggingPref.setEnabled(false);
        } else {
            loggingPref.setEnabled(true);
            // Outside debug builds, a click applies the setting (load).
            loggingPref.setOnPreferenceClickListener(new android.preference.Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(android.preference.Preference preference) {
                    devSettings.load();
                    return true;
                }
            });
        }
    }

    public void setupPushIfEnabled() {
        Application app = getActivity().getApplication();
        PushPreferences preferences = new PushPreferences(app, PreferenceManager.getDefaultSharedPreferences(getActivity()));
        // pushClient is assigned before the notifications check, so the field is set even when the
        // push section is not shown.
        pushClient = PushClientFactory.getPushClient(app);

        if (preferences.isNotificationsEnabled()) {
            addPreferencesFromResource(R.xml.settings_push);
            setupPushToggle();
            setupPushPreferences(pushClient);
        }
    }

    public static void launchAppDetails(SettingsFragment fragment) {
        fragment.openAppDetails();
    }

    public final void openAppDetails() {
        Intent intent = new Intent();
        final int sdkVersion = Build.VERSION.SDK_INT;
        // From GINGERBREAD on, the standard details action is used with a package URI. Older
        // releases launch InstalledAppDetails directly, passing the package name under "pkg" on
        // FROYO and under the longer extra name otherwise.
        if (sdkVersion >= Build.VERSION_CODES.GINGERBREAD) {
            intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            intent.setData(Uri.fromParts("package", getActivity().getPackageName(), null));
        } else {
            final String appPackageName = (sdkVersion == Build.VERSION_CODES.FROYO ? "pkg" : "com.android.settings.ApplicationPkgName");

            intent.setAction(Intent.ACTION_VIEW);
            intent.setClassName("com.android.settings", "com.android.settings.InstalledAppDetails");
            intent.putExtra(appPackageName, getActivity().getPackageName());
        }
        startActivity(intent);
    }

    public PushClient pushClient;
    public android.preference.Preference pushPreference;
    public SettingsReader devSettings;

    /**
     * Static accessor used by the push toggle listener.
     */
    public static PushClient getPushClient(SettingsFragment fragment) {
        return fragment.pushClient;
    }

    public static void copyToClipboardFrom(SettingsFragment fragment, CharSequence data) {
        fragment.copyToClipboard(data);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before loadPreferences, whose setup methods read devSettings.
        devSettings = new SettingsReader(getActivity().getApplicationContext());
        loadPreferences();
    }
}
