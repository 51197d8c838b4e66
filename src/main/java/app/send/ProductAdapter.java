/*
 * Shows delivery types in a RecyclerView, one data-bound item_type row each, with the icon loaded
 * through Glide and clicks passed to ItemClickListener. As a lifecycle Observer, onChanged swaps
 * in a new list and redraws every row. A null list counts as empty, and a null item flows through
 * as null.
 */
package app.send;

import agi.app.R;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.lifecycle.Observer;
import androidx.recyclerview.widget.RecyclerView;

import app.delivery.DeliveryType;
import app.ui.binding.ItemTypeBinding;

import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.List;

public final class ProductAdapter extends RecyclerView.Adapter<ProductAdapter.ProductViewHolder> implements Observer<List<? extends DeliveryType>> {
   public List<? extends DeliveryType> products;

   public ProductAdapter.ItemClickListener listener;

   public ProductAdapter(List<? extends DeliveryType> products, ProductAdapter.ItemClickListener listener) {
      super();
      this.products = products;
      this.listener = listener;
   }

   @Override
   public ProductAdapter.ProductViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
      // The cast holds only while R.layout.item_type binds to ItemTypeBinding.
      ViewDataBinding viewDataBinding = DataBindingUtil.inflate(LayoutInflater.from(parent.getContext()), R.layout.item_type, parent, false);
      ItemTypeBinding itemTypeBinding = (ItemTypeBinding)viewDataBinding;
      return new ProductAdapter.ProductViewHolder(itemTypeBinding);
   }

   @Override
   public void onBindViewHolder(ProductAdapter.ProductViewHolder holder, int position) {
      List<? extends DeliveryType> currentProducts = this.products;
      // With a null list the item is null, so both the binding and the Glide load below receive
      // null.
      DeliveryType item = currentProducts != null ? currentProducts.get(position) : null;
      holder.getBinding().setItemType(item);
      ImageView icon = holder.getBinding().icon;
      Integer iconResId;
      if (item != null) {
         iconResId = Integer.valueOf(item.getIconResId());
      } else {
         iconResId = null;
      }

      Glide.with(icon.getContext()).load(iconResId).into(holder.getBinding().icon);
      // Replaces any listener left from an earlier bind of this reused row, and passes the item
      // captured at this bind rather than looking it up at click time.
      holder.getBinding().getRoot().setOnClickListener(new View.OnClickListener() {
         @Override
         public final void onClick(View v) {
            View root = holder.getBinding().getRoot();
            // The listener fires only while the row's root view still has a context.
            if (root.getContext() != null) {
               listener.onItemClick(item);
            }
         }
      });
      // Applies the new binding values now instead of on the next frame, so the row is correct
      // before it is drawn.
      holder.getBinding().executePendingBindings();
   }

   @Override
   public void onChanged(List<? extends DeliveryType> t) {
      List<? extends DeliveryType> list = t;
      if (list == null) {
         // Example: a null update leaves the adapter with an empty list and a getItemCount() of 0.
         list = new ArrayList<>();
      }

      products = list;
      notifyDataSetChanged();
   }

   @Override
   public int getItemCount() {
      List<? extends DeliveryType> currentProducts = products;
      return currentProducts != null ? currentProducts.size() : 0;
   }

   public static final class ProductViewHolder extends RecyclerView.ViewHolder {
      public final ItemTypeBinding binding;

      public ProductViewHolder(ItemTypeBinding binding) {
         super(binding.getRoot());
         this.binding = binding;
      }

      public final ItemTypeBinding getBinding() {
         return binding;
      }
   }

   public interface ItemClickListener {
      void onItemClick(DeliveryType type);
   }
}
