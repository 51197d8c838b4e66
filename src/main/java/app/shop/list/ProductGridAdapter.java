/*
 * Shows products as detail cards in a RecyclerView, on top of the list and lock logic in
 * ProductAdapter. onCreateViewHolder inflates a card and shows its badge. onBindViewHolder sets
 * the product on the binding, picks the lock icon, loads the image with Glide and routes clicks to
 * listener3. Unlike the carousel adapter, cards keep the height given by their layout.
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
import app.ui.binding.ProductDetailBinding;

import com.callelin.R;

import androidx.databinding.DataBindingUtil;

import java.util.List;

import kotlin.collections.CollectionsKt;
import androidx.core.content.ContextCompat;
import com.bumptech.glide.Glide;

public final class ProductGridAdapter extends ProductAdapter<ProductGridAdapter.ProductGridViewHolder> {
    public static final class ProductGridViewHolder extends RecyclerView.ViewHolder {
        public final ProductDetailBinding binding;

        public ProductGridViewHolder(ProductDetailBinding binding) {
            super(binding.getRoot());
            this.binding = binding;
        }

        public final ProductDetailBinding getBinding() {
            return binding;
        }
    }

    /**
     * Called on every card click with no null check, so the constructor needs a non-null listener.
     */
    public OnProductClickListener listener3;

    public ProductGridAdapter(List<? extends ProductState> products, AccessCheck accessCheck, OnProductClickListener listener3) {
        super(products, accessCheck);
        this.listener3 = listener3;
    }

    /**
     * Behaves like the inherited onChanged: a null update becomes an empty list and every row is
     * redrawn.
     */
    @Override
    public void onChanged(List<? extends ProductState> pushState) {
            /* Refresh the products */
        setProducts(pushState == null ? CollectionsKt.emptyList() : pushState);
        notifyDataSetChanged();
    }

    @Override
    public ProductGridAdapter.ProductGridViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        ProductDetailBinding binding = (ProductDetailBinding)
                DataBindingUtil.inflate(LayoutInflater.from(parent.getContext()),
                        R.layout.product_detail, parent, false);

        // The pointer and text are set once per holder, since they do not depend on the product.
        View v = binding.isNew;
        ImageView tophat = v.findViewById(R.id.right_message_pointer);
        tophat.setVisibility(View.VISIBLE);

        AGITextView tv = binding.isNew.findViewById(R.id.carousel_text);
        Context context = parent.getContext();
        tv.setText(context.getResources().getString(R.string.card_badge_text));

        /* Create a custom view holder */
        return new ProductGridViewHolder(binding);
    }

    @Override
    public void onBindViewHolder(final ProductGridAdapter.ProductGridViewHolder holder,
                                 final int position) {
        // A null list gives a null product, and the binding, lock and image steps then all run
        // with null.
        final ProductState product = (getProducts() != null) ? getProducts().get(position) : null;

        holder.getBinding().setProductState(product);

            /* Adjust the lock according to current state */
        if (isLockable()) {
            // The icon shows only when isLockable; with a SubscriberAccessCheck the view is GONE
            // and takes no space.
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

        // Loading into the same ImageView replaces any Glide request still pending from the view's
        // previous product.
        Glide.with(thumbImageView.getContext())
                .load(null != product ? product.getImageUrl() : null)
                .into(holder.getBinding().card);

        // Each bind replaces the previous listener, so a recycled card reports its new position.
        holder.getBinding().getRoot().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The list is read at click time, so after onChanged the stored position indexes the new
                // list.
                listener3.onProductClick(getProducts() != null ? getProducts().get(position) : null, view, position);
            }
        });

        // Applies the binding now instead of on the next frame, so a recycled card shows its new
        // product before it is measured.
        holder.getBinding().executePendingBindings();
    }
}
