/*
 * Shows a catalog of categories and opens a card preview activity when a card is tapped, or when a
 * card was bound in advance. bind stores the pending content and card, and the delegate set in
 * onAttach applies them once the entries load. previewOpen blocks a second preview until
 * onActivityResult sees request 13. A successful result then starts the edit screen. The header
 * title follows the shown content.
 */
package com.callelin.categories

import agi.analytics.Event
import agi.app.categories.CatalogFragment
import agi.client.catalog.Content
import android.content.Context
import android.content.Intent
import android.graphics.RectF
import android.text.TextUtils
import android.view.View
import android.view.ViewGroup
import android.widget.ViewAnimator
import app.analytics.order.CategoryTracker
import app.catalog.AppItem
import app.catalog.ContentItem
import app.categories.list.BannerView
import app.categories.list.ContentView
import app.common.BackPressListener
import com.callelin.R
import com.callelin.helpers.EventTracker
import com.callelin.ui.Header

class CategoriesFragment : CatalogFragment(), BackPressListener {

    /**
     * Set when a preview starts and cleared only by a result for request 13, so taps in between
     * open nothing.
     */
    var previewOpen: Boolean = false

    /**
     * Pending content; onEntriesLoaded loads it once and then nulls it, so later entry loads leave
     * the catalog as it is.
     */
    var content: AppItem? = null
    var selectedCard: ContentItem? = null

    fun resetTitle() {
        updateTitle(null)
    }

    /**
     * Stores values only; they take effect at the next onEntriesLoaded, so call this before the
     * entries finish loading.
     */
    fun bind(content: AppItem, selectedCard: ContentItem?) {
        this.content = content
        this.selectedCard = selectedCard
    }

    fun openCardPreview(item: ContentItem?, bounds: RectF?, i: Int) {
        if (this.previewOpen) {
            return
        }
        this.previewOpen = true
        val id: String? = item?.id
        val intent =
            Intent(agi.app.AgiAppIntent.toIntentAction(agi.app.AgiAppIntent.Action.VIEW_CARD_DISPLAY))

        // Parent info is only offered outside of a banner pack
        if (item == null || !item.isLocked || !TextUtils.isEmpty(item?.imageUrl2)) {
            // Reached when item is null, is not locked, or has a non-empty imageUrl2; a locked
            // item without one gets no parent info.
            val activityEntry: ContentView = this.getCurrentEntry()
            if (activityEntry is BannerView) {
                if (!activityEntry.hasBannerPack()) {
                    intent.putExtra(
                        "agi.app.extras.preview_activity_show_parent_info_optional",
                        item?.imageUrl2
                    )
                }
            }
        }

        // An empty RectF is still non-null, so a preview opened from bind gets x = 0 and y = 0.
        if (bounds != null) {
            intent.putExtra(
                "agi.app.extras.preview_activity_x_optional",
                bounds.centerX().toInt()
            )
            intent.putExtra(
                "agi.app.extras.preview_activity_y_optional",
                bounds.centerY().toInt()
            )
        }
        intent.putExtra("agi.app.extras.preview_activity_zoom_optional", resources.getDimension(R.dimen.carousel_card_display_zoom))
        intent.putExtra("agi.app.extras.detail", id)
        intent.putExtra("agi.app.extras.product_id", item?.id)
        intent.putExtra("agi.util.PurchaseManager.extra_purchase_sku", item?.path)
        // onActivityResult matches this request code to clear previewOpen and continue to editing.
        startActivityForResult(intent, 13)
        CategoryTracker.setProductNumber(item?.id)
        EventTracker.track(
            CategoryTracker(
                Event.Category.CardView,
                Event.Action.Open
            ).event.apply {
                putAttribute(Event.Attribute.CARD_SELECTED_FROM, Event.Value.CATEGORY_LIST)
            }
        )
    }

    fun updateTitle(content: Content?) {
        // Falls back to the default string when content is null or its title is empty.
        val title = if (content != null && "" != content.title) {
            content.title
        } else {
            getString(R.string.categories_fragment_title)
        }
        val header = view?.findViewById<Header>(R.id.header)
        // Requires the view and its header to exist; the title is upper-cased, e.g. "Birthday"
        // becomes "BIRTHDAY".
        header!!.title = title.toUpperCase()
    }

    override fun onActivityResult(i: Int, i2: Int, intent: Intent?) {
        super.onActivityResult(i, i2, intent)
        // 13 is the request code of the card preview
        if (i == 13) {
            this.previewOpen = false
            // -1 is Activity.RESULT_OK; a cancelled preview or a missing intent only clears the
            // flag.
            if (i2 == -1 && intent != null) {
                val intent2 =
                    Intent(agi.app.AgiAppIntent.toIntentAction(agi.app.AgiAppIntent.Action.EDIT_CARD))
                intent2.putExtra(
                    "agi.app.extras.detail",
                    intent.getStringExtra("agi.app.extras.detail")
                )
                // Expects a numeric product id string, since it is converted to Long.
                intent2.putExtra(
                    "agi.app.extras.product_id",
                    intent.getStringExtra("agi.app.extras.product_id")?.toLong()
                )
                val activity = activity
                if (activity != null) {
                    activity.startActivity(intent2)
                }
            }
        }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // The catalog calls these when entries load, on card taps, when a subcategory opens and
        // when an entry is restored; most of them keep the title in step with what is shown.
        this.delegate = object : CatalogFragment.CatalogDelegate {
            override fun onEntriesLoaded(list: List<ContentView>?) {
                if (content != null) {
                    loadContent(content)
                    updateTitle(content)
                    // selectedCard is never cleared, but it only opens while content is still
                    // pending.
                    if (selectedCard != null) {
                        openCardPreview(selectedCard, RectF(), -1)
                    }
                    content = null
                }
            }

            override fun onCardClick(item: ContentItem?, bounds: RectF?, cardIndex: Int) {
                openCardPreview(item, bounds, cardIndex)
            }

            override fun onSubcategoryRequested(
                group: ViewGroup?,
                categoryIndex: Int,
                content: Content?
            ) {
                updateTitle(content)
            }

            override fun onEntryRestored(entry: ContentView?) {
                updateTitle(entry?.content)
            }

        }
    }

    override fun onBackPressed(): Boolean {
        val header = view?.findViewById<Header>(R.id.header)
        if (header != null) {
            header.actionIcon.visibility = View.GONE
        }
        // Showing the first child means the catalog is at its top level, so the title resets and
        // false leaves the back press unhandled.
        val childCount = view?.findViewById<ViewAnimator>(R.id.catalog)
        if (childCount != null && childCount.displayedChild == 0) {
            this.resetTitle()
            return false
        }
        if (super.handleBackPressed()) {
            return true
        }
        return false
    }
}
