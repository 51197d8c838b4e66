/*
 * Grid adapter that adds a lock indicator and badge to card rows, driven by each product's
 * purchase state. The base adapter builds the row first; this adapter then reads the ViewHolder
 * stored in the row's tag and adjusts visibility.
 */
package app.categories.view.slot;

import agi.app.R;
import agi.app.categories.ShelfItem;
import agi.app.purchase.ProductState;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import app.categories.list.ShelfAdapter;
import app.categories.list.BadgeUtils;

import java.util.List;

/** Subclass the grid adapter in order to have a card-specific lock indicator */
public class ProductCardAdapter extends ShelfAdapter<ProductState> {

    public ProductCardAdapter(Context context, int shelfResId, int cardResId, List<ProductState> items) {
        super(context, shelfResId, cardResId, items);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = super.getView(position, convertView, parent);

        // Non-card rows are returned exactly as the base adapter built them.
        if (ShelfItem.isCard(this.getItemViewType(position))) {

            final ProductState item = this.getItem(position);
            final ViewHolder holder = (ViewHolder) view.getTag();

            // Rows without an item or without a lock indicator keep their layout unchanged.
            if (item != null && holder.lockIndicator != null) {
                // FREE hides the lock and shows the new badge only for featured items. UNLOCKED
                // shows the unlock icon, and any other state shows the lock icon; both of these
                // hide the new badge.
                if (item.getState() == ProductState.State.FREE) {
                    holder.lockIndicator.setVisibility(View.GONE);
                    BadgeUtils.setBadgeVisible(item.isFeatured(), holder.newBadge);
                } else if (item.getState() == ProductState.State.UNLOCKED) {
                    holder.newBadge.setVisibility(View.GONE);
                    holder.lockIndicator.setVisibility(View.VISIBLE);
                    holder.lockIndicator.setImageResource(R.drawable.pack_unlock);
                } else {
                    holder.newBadge.setVisibility(View.GONE);
                    holder.lockIndicator.setVisibility(View.VISIBLE);
                    holder.lockIndicator.setImageResource(R.drawable.pack_lock);
                }
            }
        }


        return view;
    }
}
