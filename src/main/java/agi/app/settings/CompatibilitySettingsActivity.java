/*
 * Builds a preference screen from XML resources and reacts to its changes. onCreate obtains the
 * ApiClient and SettingsReader, then adds push preferences only if notifications are enabled, and
 * developer preferences only if developer settings are enabled. While the activity is resumed it
 * listens to the default SharedPreferences. A change to a server, preview-date or country-locale
 * key resets the ApiClient, clears all database tables and finishes with RESULT_OK and an intent
 * whose action names the change. Notification checks and push start or stop run in AsyncTasks, and
 * the preference updates happen on the main thread.
 */
package agi.app.settings;

import agi.app.AgiAppIntent;
import agi.app.R;
import agi.push.PushClient;
import agi.util.BuildInfo;
import agi.util.DebugInfo;

import app.client.ApiClient;
import app.settings.DevPreviewDate;
import app.settings.SettingsReader;
import app.client.DatabaseExporter;
import app.client.storage.ClientDatabaseHelper;
import app.push.PushClientFactory;
import app.push.PushPreferences;
import app.util2.Logger;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.OnSharedPreferenceChangeListener;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.EditTextPreference;
import android.preference.Preference;
import android.preference.Preference.OnPreferenceChangeListener;
import android.preference.Preference.OnPreferenceClickListener;
import android.preference.PreferenceActivity;
import android.preference.PreferenceCategory;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.text.TextUtils;
import android.widget.Toast;

/**
 * Preference screen for the push and developer settings.
 */
public class CompatibilitySettingsActivity extends PreferenceActivity
		implements OnSharedPreferenceChangeListener  {
	/**
	 * Filled lazily by getPushPreference; null until its first call.
	 */
	public Preference pushPreference;
	/**
	 * Set in setupPushPreferences before its AsyncTask runs, so it is non-null by the time
	 * bindPushToggle's background task uses it.
	 */
	public PushClient pushClient;
	public ApiClient sessionManager;
	/**
	 * Gates both the developer section and the push registration lookup in bindApidPreference.
	 */
	public SettingsReader developerSettings;

	@Override
	public void onCreate(Bundle arg0) {
		super.onCreate(arg0);

		// Both fields must be set before the calls below, because addDeveloperPreferences and
		// bindApidPreference read developerSettings, and resetCaches uses sessionManager.
		sessionManager = ApiClient.getInstance(getApplicationContext());
		developerSettings = new SettingsReader(getApplicationContext());
		addExtraPreferences();
		// The push section is added in onPostExecute, which runs only after onCreate returns. It
		// is therefore appended after any developer preferences added on the next line.
		setupPushPreferences();

		addDeveloperPreferences();
	}

	@Override
	public void onPause() {
		super.onPause();
		// Pairs with the registration in onResume, so edits made while the activity is paused
		// never trigger a restart.
		PreferenceManager.getDefaultSharedPreferences(this)
				.unregisterOnSharedPreferenceChangeListener(this);
	}

	@Override
	public void onResume() {
		super.onResume();
		PreferenceManager.getDefaultSharedPreferences(this)
				.registerOnSharedPreferenceChangeListener(this);
	}

	@SuppressWarnings("deprecation")
	@Override
	public void onSharedPreferenceChanged(
			SharedPreferences preferences, String key) {

		// Server keys are tested first. A key that matches several checks triggers only the first
		// restart in this order.
		if (isServerKey(key)) {
			restartForHostChange();
		} else if (isPreviewDateKey(key)) {
			restartForPreviewDate();
		} else if (isCountryLocaleKey(key)){
			restartForLocaleChange();
		}
	}

	/**
	 * Determines if a key corresponds to the country locale setting
	 */
	public boolean isCountryLocaleKey(String key) {
		// The key string is resolved from the resource id shared with CountryListPreference on
		// every call.
		return key.equals(getResources().getString(CountryListPreference.countryLocaleKey));
	}

	/**
	 * Determines if a key corresponds to the settings for specifying the server
	 *
	 * @param key key to test
	 * @return <code>true</code> if the preference identifies a server setting
	 */
	public boolean isServerKey(String key) {
		// "agi.env" must match exactly, while the others match by suffix; for example,
		// "api.server" and "x.sandbox_port" both count as server keys.
		return key.equals("agi.env")
				|| key.endsWith(".server")
				|| key.endsWith(".sandbox_ip_address")
				|| key.endsWith(".sandbox_port");
	}

	public final Preference getPushPreference() {
		if (pushPreference == null) {
			// Returns null if the push XML has not been added yet. That happens only in
			// setupPushPreferences' onPostExecute, just before bindPushToggle calls this.
			pushPreference = findPreference(getResources().getString(R.string.preference_push_key));
		}
		return pushPreference;
	}

	/**
	 * Resets the caches and closes the activity with a CHANGE_HOST result
	 * after the country locale changed.
	 */
	public void restartForLocaleChange() {
		// Uses the same CHANGE_HOST action as a host change, so the caller handles a locale change
		// exactly like a server switch.
		resetCaches();

		Intent intent = new Intent(AgiAppIntent.toIntentAction(AgiAppIntent.Action.CHANGE_HOST));
		setResult(RESULT_OK, intent);
		finish();
	}

	/**
	 * Closes the activity, wipes the database, and sets the result to
	 * RESULT_OK and the intent to CHANGE_HOST.
	 *
	 */
	public void restartForHostChange() {
		// The caches are reset before finish, so the database is already empty when the caller
		// acts on the result.
		resetCaches();

		Intent intent = new Intent(AgiAppIntent.toIntentAction(AgiAppIntent.Action.CHANGE_HOST));
		setResult(RESULT_OK, intent);
		finish();
	}

	/**
	 * Closes the activity, wipes the database, and sets the result to
	 * RESULT_OK and the intent to CHANGE_PREVIEW_DATE.
	 *
	 */
	@SuppressWarnings("deprecation")
	public void restartForPreviewDate() {
		resetCaches();

		Intent intent = new Intent(AgiAppIntent.toIntentAction(AgiAppIntent.Action.CHANGE_PREVIEW_DATE));
		setResult(RESULT_OK, intent);
		finish();
	}

	public void addDeveloperPreferences() {
		// Each setup call looks up preferences defined in settings_developer, so the resource must
		// be added before they run.
		if (developerSettings.isEnabled()) {
			addPreferencesFromResource(R.xml.settings_developer);
			setupDatabaseExport();
			setupBuildInfoSummary();
			setupLogPreference();
			bindAppDetailsPreference();
			setupUpgradePreference();
		}
	}

	/**
	 * Empty hook. A subclass can override it to add preferences, which onCreate places before the
	 * push and developer sections.
	 */
	public void addExtraPreferences() { }

	@SuppressWarnings("deprecation")
	public void setupPushPreferences() {
		final PushPreferences pushPreferences = new PushPreferences(getApplication(),
				PreferenceManager.getDefaultSharedPreferences(this));

		pushClient = PushClientFactory.getPushClient(getApplication());

		// The push preferences are only added when notifications are enabled
		new AsyncTask<Void, Void, Boolean>(){

			@Override
			public Boolean doInBackground(Void... params) {
				// Reads the notification setting off the main thread.
				return pushPreferences.isNotificationsEnabled();
			}

			@Override
			public void onPostExecute(Boolean enabled) {
				// Runs on the main thread. The push XML is added before binding because
				// bindPushToggle and bindApidPreference find their preferences by key in it.
				if (enabled) {
					addPreferencesFromResource(R.xml.settings_push);
					bindPushToggle();
					bindApidPreference(pushClient);
				}
			}
		}.execute();
	}

	public boolean isPreviewDateKey(String key) {
		return key.equals(getResources().getString(DevPreviewDate.dateKey));
	}

	public void resetCaches() {
		sessionManager.reset();
		ClientDatabaseHelper.clearAllTables(getApplicationContext());
	}

	@SuppressWarnings("deprecation")
	public final void bindApidPreference(final PushClient client) {
		// May be null when the push XML does not define this key.
		final Preference apidPreference = findPreference(getString(R.string.preference_push_apid_key));
		PushClient.IdentifierCallback callback = new PushClient.IdentifierCallback() {
			@Override
			public void onResult(PushClient.Identifier type, String value) {
				// The summary holds the registration value, which the click handler below later
				// copies.
				apidPreference.setSummary(value);
				apidPreference.setOnPreferenceClickListener(new OnPreferenceClickListener() {

					@Override
					public boolean onPreferenceClick(Preference preference) {
						copyToClipboard(preference.getSummary());
						Toast.makeText(CompatibilitySettingsActivity.this, R.string.preference_push_apid_copied_message, Toast.LENGTH_SHORT).show();
						return true;
					}
				});
			}
		};

		// Registration is requested only when the preference exists and developer settings are
		// enabled. Otherwise the preference is dropped from the push category, so the value is
		// never shown to regular users.
		if (apidPreference != null && developerSettings.isEnabled()) {
			client.requestRegistration(PushClient.Identifier.CUSTOMER, callback);
		} else {
			PreferenceCategory apidCategory = (PreferenceCategory) findPreference(getString(R.string.preference_push_category_key));
			if (apidCategory != null) {
				apidCategory.removePreference(apidPreference);
			}
		}
	}

	/**
	 * Enables or disables push in the background when the push preference changes.
	 */
	@SuppressWarnings("deprecation")
	public final void bindPushToggle() {
		getPushPreference().setOnPreferenceChangeListener(new OnPreferenceChangeListener() {

			@Override
			public boolean onPreferenceChange(Preference preference, final Object newValue) {
				new AsyncTask<Void, Void, Void>() {

					@Override
					public Void doInBackground(Void... params) {
						// The cast assumes a boolean-valued preference such as a checkbox. Start
						// and stop run in the background, off the main thread.
						if ((Boolean) newValue) {
							pushClient.start();
						} else {
							pushClient.stop();
						}
						return null;
					}
				}.execute();
				// Returning true lets the preference store the new value.
				return true;
			}
		});
	}

	/**
	 * Bind and add on click handler for the app settings preference.
	 *
	 */
	@SuppressWarnings("deprecation")
	public final void bindAppDetailsPreference () {
		Preference details = findPreference(
				getResources().getString(R.string.agi_app_settings_dev_sys_key));

		// Throws if the developer XML lacks this key, because findPreference would then return
		// null.
		details.setOnPreferenceClickListener(
			new Preference.OnPreferenceClickListener() {
				@Override
				public boolean onPreferenceClick(Preference preference) {
					openAppDetailsScreen();
					return true;
				}
			});
	}

	/**
	 * Opens an app's details screen, through an intent specific to the platform
	 * version.
	 *
	 */
	public final void openAppDetailsScreen() {
		final Intent intent = new Intent();
		final String pkg = this.getPackageName();

		// API 9 and later use the public application-details action with a package: URI. Older
		// versions launch Settings' InstalledAppDetails directly, passing the package name under
		// an extra key that differs between API 8 ("pkg") and earlier versions.
		if (Build.VERSION.SDK_INT >= 9) {
			intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
			intent.setData(Uri.fromParts("package", pkg, null));
		} else {
			final String appPkgName =
					(Build.VERSION.SDK_INT == 8) ? "pkg" : "com.android.settings.ApplicationPkgName";

			intent.setAction(Intent.ACTION_VIEW);
			intent.setClassName("com.android.settings",
					"com.android.settings.InstalledAppDetails");
			intent.putExtra(appPkgName, pkg);
		}

		startActivity(intent);
	}

	/**
	 * Show the debug info and the resource qualifier in the summary of the build info pref.
	 *
	 */
	@SuppressWarnings("deprecation")
	public final void setupBuildInfoSummary() {
		Preference p =
				findPreference(getResources().getString(R.string.agi_app_build_info_key));

		DebugInfo d = DebugInfo.create(getApplicationContext());
		// The summary is the DebugInfo text immediately followed by the resource-qualifier line,
		// with no separator added here.
		StringBuilder summary = new StringBuilder(d.toString());
		summary.append("RESOURCE_QUALIFIER: ");
		summary.append(getString(R.string.developer_resource_directory));

		p.setSummary(summary.toString());
	}


	/**
	 * Set the summary text of an edit text preference to some string. If the
	 * string is empty return without setting a summary.
	 *
	 * @param editTextPref Edit text preference
	 * @param text summary text
	 */
	@SuppressWarnings("deprecation")
	public final void applySummary(EditTextPreference editTextPref, String text) {
		// TextUtils.isEmpty treats both null and "" as empty. An empty value therefore leaves any
		// previous summary in place instead of blanking it.
		if (!TextUtils.isEmpty(text)) {
			editTextPref.setSummary(text);
		}
	}

	/**
	 * Setup the upgrade preference.
	 */
	@SuppressWarnings("deprecation")
	public final void setupUpgradePreference() {

		final String upgradeKey =
				getResources().getString(R.string.agi_app_settings_dev_upgrade_key);

		final SharedPreferences preferences =
				getPreferenceManager().getDefaultSharedPreferences(this);

		// Defaults to "", so no summary is shown when the upgrade value was never set.
		final String currentValue = preferences.getString(upgradeKey, "");

		final EditTextPreference upgradePreference = (EditTextPreference) findPreference(upgradeKey);

		if (upgradePreference != null) {
			// Set Summary
			applySummary(upgradePreference, currentValue);

			upgradePreference.setOnPreferenceChangeListener(new OnPreferenceChangeListener() {

				@Override
				public boolean onPreferenceChange(Preference preference, Object newValue) {

					// the onPreferenceChange event fires before the text has been applied
					// to the EditTextPreference, so we can't grab the value from newValue
					EditTextPreference pref = (EditTextPreference) preference;
					String updatedValue = pref.getEditText().getText().toString();

					// commit writes synchronously, so the stored value is current before the
					// summary is updated and false is returned.
					preferences.edit().putString(upgradeKey, updatedValue).commit();

					applySummary(upgradePreference, updatedValue);

					// the value was already stored above
					return false;
				}
			});
		}
	}

	/**
	 * Setup the Export Database event.
	 *
	 */
	@SuppressWarnings("deprecation")
	public final void setupDatabaseExport() {
		Preference prefDatabaseExport =
				findPreference(getResources().getString(R.string.preference_dev_database_export_key));

		prefDatabaseExport.setOnPreferenceClickListener(
			new Preference.OnPreferenceClickListener() {
				@Override
				public boolean onPreferenceClick(Preference preference) {
					String databaseName =
							getResources().getString(R.string.agiclient_db_name);

					String databasePath =
							getResources().getString(R.string.agiclient_db_path);

					DatabaseExporter databaseExporter = new DatabaseExporter(
							CompatibilitySettingsActivity.this, databasePath, databaseName);

					// Results are reported through TransferResultListener as toasts.
					databaseExporter.export(new TransferResultListener());

					// The activity finishes right after export is called, without waiting for the
					// export's result.
					finish();
					return true;
				}
			});
	}

	/**
	 * Allow turning on debug log on release builds
	 */
	@SuppressWarnings("deprecation")
	public final void setupLogPreference() {
		// Starts as DEBUG, so if getBuildMode throws a NullPointerException, the build is treated
		// as debug and the toggle is locked on.
		BuildInfo.BuildMode buildMode = BuildInfo.BuildMode.DEBUG;
		try {
			buildMode = BuildInfo.getBuildMode(getApplicationContext());
		} catch (NullPointerException e) {
			Logger.error("Could not determine buildmode %s " + e.getMessage());
		}

		CheckBoxPreference toggle = (CheckBoxPreference) findPreference(
				getResources().getString(R.string.agi_app_settings_dev_log_key));

		// In debug builds the log toggle is forced checked and disabled, and the settings are
		// reloaded once. In other builds each click reloads developerSettings so it reads the
		// stored flag again.
		if (buildMode == BuildInfo.BuildMode.DEBUG) {
			toggle.setChecked(true);
			developerSettings.load();
			toggle.setEnabled(false);
		} else {
			toggle.setEnabled(true);
			toggle.setOnPreferenceClickListener(new OnPreferenceClickListener() {
				@Override
				public boolean onPreferenceClick(Preference preference) {
					developerSettings.load();
					return true;
				}
			});
		}
	}

	/**
	 * Receives the export outcome and shows a short toast using the activity's base context.
	 * onStart does nothing.
	 */
	public class TransferResultListener implements DatabaseExporter.ExportCallback {

		@Override
		public void onStart() {
			;
		}

		@Override
		public void onFinish(boolean success) {
			if (success) {
				Toast.makeText(getBaseContext(), "Transfer successful!", Toast.LENGTH_SHORT)
						.show();
			} else {
				Toast.makeText(getBaseContext(), "Transfer failed", Toast.LENGTH_SHORT)
						.show();
			}
		}

	}

	@SuppressWarnings("deprecation")
	public final void copyToClipboard(CharSequence text) {
		// API 11 and later use the content ClipboardManager with a plain-text clip labelled
		// "apid". Older versions fall back to the deprecated text ClipboardManager.
		if (Build.VERSION.SDK_INT >= 11) {
			ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
			ClipData clip = ClipData.newPlainText("apid", text);
			clipboard.setPrimaryClip(clip);
		} else {
			copyToLegacyClipboard(text);
		}
	}

	@SuppressWarnings("deprecation")
	public final void copyToLegacyClipboard(CharSequence text) {
		android.text.ClipboardManager clipboard = (android.text.ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
		clipboard.setText(text);
	}
}
