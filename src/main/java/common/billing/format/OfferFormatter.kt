/*
 * Reads two parts of an Offer: the discount's percent off for the savings text, and the SKU's
 * subscription period, parsed with java.time, for a unit and a count. The count is returned as an
 * Int, and getValue formats such a count with the default locale's digits.
 */
package common.billing.format

import agi.app.R
import android.content.Context
import billing.offer.Offer
import java.text.NumberFormat
import java.time.Period

/**
 * The texts of a subscription offer's button: what it saves against the dearest offer, and its
 * period as a count of units (1 month, 12 months, 1 year, 2 weeks). Without a context the texts
 * are empty.
 */
class OfferFormatter(private val context: Context?) {

  /** "Save 33%", or empty for an offer that saves nothing. */
  fun getDiscount(offer: Offer): String {
    val percentOff = offer.discount.percentOff
    if (context == null || percentOff <= 0) {
      return ""
    }
    return context.getString(R.string.subscription_offer_discount, percentOff)
  }

  /** The unit of the offer's period, as the count needs it, and the count. */
  fun getUnitAndValue(offer: Offer): Pair<String, Int> {
    // Period.parse accepts ISO-8601 text such as P1M or P1Y and throws on anything else.
    val period = Period.parse(offer.sku.subscriptionPeriod)
    val (unit, value) = when {
      // Only a whole number of years is counted in years; P1Y2M falls through to the months branch
      // and gives 14.
      period.years > 0 && period.months == 0 -> Pair(R.plurals.subscription_offer_years, period.years)
      period.toTotalMonths() > 0 -> Pair(R.plurals.subscription_offer_months, period.toTotalMonths().toInt())
      // Reached only when there are no years or months: P14D gives 2 weeks and P10D gives 10 days.
      period.days % 7 == 0 -> Pair(R.plurals.subscription_offer_weeks, period.days / 7)
      else -> Pair(R.plurals.subscription_offer_days, period.days)
    }
    return Pair(context?.resources?.getQuantityString(unit, value) ?: "", value)
  }

  /** The count as the device writes numbers. */
  fun getValue(offer: Offer, value: Int): String {
    return NumberFormat.getIntegerInstance().format(value)
  }
}
