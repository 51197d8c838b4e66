/*
 * Extends RecyclerView to remember the last selected featured-product card. Setting an adapter
 * installs a card listener that records the holder and its position, then forwards the event to
 * the listener given through setOnItemClickListener.
 */
package com.callelin.carousel

import android.content.Context
import android.util.AttributeSet
import androidx.recyclerview.widget.RecyclerView
import app.featured.FeaturedProductAdapter

class CarouselRecyclerView(context: Context, attrs: AttributeSet) : RecyclerView(context, attrs) {

    private var selectedItem: FeaturedProductAdapter.FeaturedViewHolder? = null
    /**
     * Stays 0 until the first selection, then holds that card's adapter position.
     */
    var position = 0

    private var itemClickListener: FeaturedProductAdapter.OnCardSelectedListener? = null

    fun getSelectedItem(): FeaturedProductAdapter.FeaturedViewHolder? = selectedItem

    // The selection is only changed by the adapter's card callback
    fun setSelectedItem(item: FeaturedProductAdapter.FeaturedViewHolder?) {}

    /**
     * Any adapter other than FeaturedProductAdapter makes the cast throw ClassCastException; a
     * null adapter skips listener setup.
     */
    override fun setAdapter(adapter: Adapter<*>?) {
        super.setAdapter(adapter)

        (adapter as FeaturedProductAdapter?)?.setListener(object : FeaturedProductAdapter.OnCardSelectedListener {
            override fun onCardSelected(viewHolder: FeaturedProductAdapter.FeaturedViewHolder) {
                selectedItem = viewHolder
                position = viewHolder.adapterPosition

                // State is updated first, so a listener calling getSelectedItem sees the card just
                // chosen.
                itemClickListener?.onCardSelected(viewHolder)
            }
        })
    }

    fun setOnItemClickListener(carouselItemClickedListener: FeaturedProductAdapter.OnCardSelectedListener) {
        this.itemClickListener = carouselItemClickedListener
    }
}
