/*
 * List preference of countries parsed from a raw JSON resource. When its dialog view is created,
 * it builds matching entry and entry-value arrays. Index 0 is a default choice with a resource
 * label and an empty value, followed by the countries sorted by display name from a lazily filled
 * TreeMap. The two arrays stay aligned because both come from the same sorted map, whose keySet
 * and values iterate in the same key order.
 */
package agi.app.settings;

import agi.app.R;

import app.country.Country;
import app.util2.ResourceReader;

import android.content.Context;
import android.preference.ListPreference;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

public class CountryListPreference extends ListPreference {
	/**
	 * String resource id also used by CompatibilitySettingsActivity.isCountryLocaleKey to detect
	 * changes to this preference.
	 */
	public static final int countryLocaleKey = R.string.agi_app_settings_dev_country_locale_key;
	public TreeMap<String, String> countryCache;

	public CountryListPreference(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public CountryListPreference(Context context) {
		super(context);
	}

	public final CharSequence[] buildEntries(Country defaultCountry) {
		Map<String, String> countryMap = getCountryMap();
		ArrayList<String> displayNames = new ArrayList<String>(countryMap.keySet());
		displayNames.add(0, defaultCountry.displayName);

		CharSequence [] choices = new CharSequence[displayNames.size()];
		displayNames.toArray(choices);
		return choices;
	}

	public final Map<String, String> getCountryMap() {
		// An empty cache counts as unfilled, so if parsing yields no countries, the resource is
		// read and parsed again on every call.
		if(countryCache != null && countryCache.size() != 0) {
			return countryCache;
		}

		String countryJson = ResourceReader.readRawResource(getContext(), R.raw.countries);
		Country[] countries = Country.parseCountries(countryJson);

		Map<String, String> map = new HashMap<String, String>();
		for(int i = 0; i < countries.length; i++) {
			Country c = countries[i];
			// Keyed by display name, so when two countries share a name the later one replaces the
			// earlier and only one appears in the list.
			map.put(c.displayName, c.countryValue);
		}

		// The TreeMap orders entries by display name; for example, "Austria" comes before "Brazil"
		// regardless of JSON order.
		countryCache = new TreeMap<String, String>(map);
		return countryCache;
	}

	public final CharSequence[] buildEntryValues(Country defaultCountry) {
		Map<String, String> countryMap = getCountryMap();
		ArrayList<String> countryCodes = new ArrayList<String>(countryMap.values());
		countryCodes.add(0, defaultCountry.countryValue);

		CharSequence [] entries = new CharSequence[countryCodes.size()];
		countryCodes.toArray(entries);
		return entries;
	}

	@Override
	public View onCreateDialogView() {
		ListView listView = new ListView(getContext());
		listView.setAdapter(new ArrayAdapter<String>(getContext(), android.R.layout.select_dialog_singlechoice));

		Country defaultCountry = new Country();
		defaultCountry.displayName = getContext().getString(R.string.agi_app_settings_dev_country_locale_default_label);
		// The empty value marks the default choice, which both arrays place at index 0.
		defaultCountry.countryValue = "";

		setEntries(buildEntries(defaultCountry));
		setEntryValues(buildEntryValues(defaultCountry));

		return listView;
	}
}
