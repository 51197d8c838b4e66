/*
 * Shows product cards in a RecyclerView, each sized from the list's own height. onCreateViewHolder
 * inflates a card, shows its badge and stores a height in itemHeight. onBindViewHolder reads the
 * inherited product list, sets the lock icon, loads the image with Glide, routes clicks to
 * listener2 and applies itemHeight. A holder created before the parent has been measured sets
 * itemHeight to zero, and binding then keeps the layout's height.
 */
package app.shop.list;

import agi.app.purchase.ProductState;
import agi.app.widget.AGITextView;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import app.entitlement.AccessCheck;
import app.ui.binding.ProductCardBinding;

import com.callelin.R;

import androidx.databinding.DataBindingUtil;

import java.util.List;
import androidx.core.content.ContextCompat;
import com.bumptech.glide.Glide;

public final class CarouselAdapter extends ProductAdapter<CarouselAdapter.CarouselViewHolder> {
    public static final class CarouselViewHolder extends RecyclerView.ViewHolder {
        public final ProductCardBinding binding;

        public CarouselViewHolder(ProductCardBinding binding) {
            super(binding.getRoot());
            this.binding = binding;

        }

        public final ProductCardBinding getBinding() {
            return binding;
        }
    }

    /**
     * Called on every card click with no null check, so the constructor needs a non-null listener.
     */
    public OnProductClickListener listener2;
    /**
     * Card height in pixels, shared by both callbacks; each onCreateViewHolder call overwrites it,
     * even with zero.
     */
    public int itemHeight;


    public CarouselAdapter(List<? extends ProductState> products, AccessCheck accessCheck, OnProductClickListener listener2) {
        super(products, accessCheck);
        this.listener2 = listener2;
    }

    @Override
    public CarouselAdapter.CarouselViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        ProductCardBinding binding = (ProductCardBinding)
                DataBindingUtil.inflate(LayoutInflater.from(parent.getContext()),
                        R.layout.product_card, parent, false);

        // Two and a half cards fit the parent's height, truncated: a 1000 px parent gives 400, and
        // a 1001 px parent gives 400.4, cut to 400.
        int newHeight = (int) (parent.getHeight() / 2.5F);
        itemHeight = newHeight;

        // The badge is set up once per holder, since it does not depend on the product.
        View v = binding.isNew;
        ImageView tophat = v.findViewById(R.id.right_message_pointer);
        tophat.setVisibility(View.VISIBLE);

        AGITextView tv = binding.isNew.findViewById(R.id.carousel_text);
        Context context = parent.getContext();
        tv.setText(context.getResources().getString(R.string.card_badge_text));

        /* Create a custom view holder */
        return new CarouselViewHolder(binding);
    }

    @Override
    public void onBindViewHolder(final CarouselAdapter.CarouselViewHolder holder,
                                 final int position) {
        final ProductState product = (getProducts() != null) ? getProducts().get(position) : null;

        holder.getBinding().setProductState(product);

        /* Adjust the lock according to current state */
        if (isLockable()) {
            Context context = holder.getBinding().lock.getContext();
            // LOCKED shows pack_lock and UNLOCKED shows pack_unlock; any other state or a null
            // product leaves a visible view with no image.
            Drawable lock = (null != product && product.getState() == ProductState.State.LOCKED)
                    ? ContextCompat.getDrawable(context, R.drawable.pack_lock)
                    : null != product && product.getState() == ProductState.State.UNLOCKED ?
                    ContextCompat.getDrawable(context, R.drawable.pack_unlock) : null;


            holder.getBinding().lock.setVisibility(View.VISIBLE);
            holder.getBinding().lock.setImageDrawable(lock);
        } else
            holder.getBinding().lock.setVisibility(View.GONE);


        ImageView thumbImageView = holder.getBinding().card;

        Glide.with(thumbImageView.getContext())
                .load(null != product ? product.getImageUrl() : null)
                .into(holder.getBinding().card);

        // Each bind replaces the previous listener, so a recycled card reports its new position.
        holder.getBinding().getRoot().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The list is read at click time, so after onChanged the stored position indexes the new
                // list.
                listener2.onProductClick(getProducts() != null ? getProducts().get(position) : null, view, position);
            }
        });

        // Skipped while itemHeight is zero, so the card keeps its inflated height.
        if (itemHeight > 0) {
            View v = holder.getBinding().getRoot();

             ViewGroup.LayoutParams layoutParams = v.getLayoutParams();
            layoutParams.height = itemHeight;

            View vLayoutParams = holder.getBinding().getRoot();
            vLayoutParams.setLayoutParams(layoutParams);
        }

        // Applies the binding now instead of on the next frame, so a recycled card shows its new
        // product before it is measured.
        holder.getBinding().executePendingBindings();

    }
}
