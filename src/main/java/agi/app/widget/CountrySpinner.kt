/*
 * Fills a spinner with countries parsed from a raw resource and exposes the chosen country's
 * value.
 */
package agi.app.widget

import agi.app.R
import android.content.Context
import android.util.AttributeSet
import android.widget.Spinner
import app.birthday.CountryAdapter
import app.country.Country
import app.util2.ResourceReader

/**
 * The registration form's country choice: the countries of res/raw/countries by their display
 * names; the selected one's value (its code) is what the form sends.
 */
class CountrySpinner(context: Context, attrs: AttributeSet?) : Spinner(context, attrs) {

    val selectedCountry: String?
        get() = (selectedItem as Country?)?.countryValue

    init {
        val countries = Country.parseCountries(ResourceReader.readRawResource(context, R.raw.countries))
        // Null entries are dropped, and a null list from parseCountries becomes an empty list, so
        // the spinner is then empty instead of failing.
        adapter = CountryAdapter(context, countries?.filterNotNull() ?: emptyList())
    }
}
