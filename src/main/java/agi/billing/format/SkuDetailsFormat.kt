/*
 * Turns a Play Billing SkuDetails into a transaction token and a numeric price, each computed
 * lazily on first access and then cached. The price comes from priceAmountMicros when that is at
 * least one whole unit. Otherwise the formatted price string goes through a chain of parsers, each
 * returning -1F on failure so the next one is tried: first strip the SKU currency's symbol, then
 * the default locale currency's symbol, then every non-digit, non-dot character.
 */
package agi.billing.format

import com.android.billingclient.api.SkuDetails
import org.json.JSONException
import org.json.JSONObject
import java.math.BigDecimal
import java.text.NumberFormat
import java.util.Currency

class SkuDetailsFormat(private val skuDetails: SkuDetails) {

	/**
	 * Yields an empty string when the JSON is malformed or has no skuDetailsToken key.
	 */
	val transactionId: String by lazy {
		var token = ""
		try {
			token = JSONObject(skuDetails.originalJson).optString("skuDetailsToken", "")
		} catch (e: JSONException) {
			e.printStackTrace()
		}
		token
	}

	val priceWithoutCurrency: Float by lazy {
		// Values up to 999999 micros (below one unit) fall back to parsing the string. For
		// example, 1990000 micros gives 1.99.
		if (skuDetails.priceAmountMicros > 999999) {
			// amount is given in micro-units
			val priceAmountMicros = BigDecimal(skuDetails.priceAmountMicros)
			val microUnit: BigDecimal = priceAmountMicros.movePointLeft(6)
			microUnit.toFloat()
		} else {
			val currencyCode = skuDetails.priceCurrencyCode
			val formattedPrice = skuDetails.price

			parseCurrencyPrice(currencyCode, formattedPrice)
		}
	}

	// returns -1 when the text is not a number
	private fun parseFloatSafe(text: String): Float {
		// Callers compare the result with exactly -1F to decide whether to try the next parser.
		var result = -1F
		try {
			result = text.toFloat()
		} catch (e: NumberFormatException) {
			e.printStackTrace()
		} catch (e: IllegalArgumentException) {
			e.printStackTrace()
		}
		return result
	}

	private fun parseLocalPrice(priceText: String): Float {
		// Uses the device's default locale. If its currency is null, the replace below removes
		// nothing.
		val currency = NumberFormat.getCurrencyInstance().currency
		val currencySymbol = currency?.symbol
		var price = parseFloatSafe(priceText.replace(currencySymbol ?: "", ""))
		if (price == -1F) {
			price = parseDigits(priceText)
		}

		return price
	}

	private fun parseCurrencyPrice(currencyCode: String, priceText: String): Float {
		var price = -1F
		try {
			// An unknown currency code makes Currency.getInstance throw IllegalArgumentException.
			// That leaves price at -1F and triggers the local fallback. For USD with symbol "$",
			// "$4.99" parses to 4.99.
			val currencySymbol = Currency.getInstance(currencyCode).symbol
			price = parseFloatSafe(priceText.replace(currencySymbol, ""))
		} catch (e: NumberFormatException) {
			e.printStackTrace()
		} catch (e: IllegalArgumentException) {
			e.printStackTrace()
		}
		if (price == -1F) {
			price = parseLocalPrice(priceText)
		}
		return price
	}

	private fun parseDigits(priceText: String): Float {
		var price = -1F
		try {
			// Only digits and dots survive. If nothing is left, toFloat throws and -1F is
			// returned.
			price = priceText.replace(Regex("[^\\d.]"), "").toFloat()
		} catch (e: NumberFormatException) {
			e.printStackTrace()
		} catch (e: IllegalArgumentException) {
			e.printStackTrace()
		}
		return price
	}
}
