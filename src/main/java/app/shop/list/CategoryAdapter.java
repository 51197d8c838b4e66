/*
 * Lists category items, takes list updates as a LiveData-style observer and reports clicks by
 * position. The list starts as the one given to the constructor. Each onChanged call replaces it
 * and redraws every row. Binding reads the current list, loads each thumbnail with Glide and
 * installs a click handler that passes the bound position to the OnCategoryClickListener.
 */
package app.shop.list;

import agi.app.R;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import app.catalog.AppItem;
import app.ui.binding.ContentItemBinding;
import androidx.databinding.DataBindingUtil;
import androidx.lifecycle.Observer;

import java.util.ArrayList;
import java.util.List;
import com.bumptech.glide.Glide;

public final class CategoryAdapter extends RecyclerView.Adapter<CategoryAdapter.CategoryViewHolder> implements Observer<List<? extends AppItem>> {

    public List<? extends AppItem> categories;
    public OnCategoryClickListener listener;

    public interface OnCategoryClickListener {

        /**
         * @param view the view that was clicked
         * @param position position within the data set
         */
        public void onItemClick(View view, int position);

    }

    @Override
    public int getItemCount() {
        // A null list counts as empty, so the RecyclerView shows nothing instead of failing.
        return categories != null ? categories.size() : 0;
    }

    public CategoryAdapter(List<? extends AppItem> categories, CategoryAdapter.OnCategoryClickListener l) {
        this.categories = categories;
        this.listener = l;
    }

    @Override
    public CategoryViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        ContentItemBinding binding = (ContentItemBinding) DataBindingUtil.inflate(LayoutInflater.from(parent.getContext()), R.layout.content_item, parent, false);
        return new CategoryViewHolder(binding);
    }

    public static final class CategoryViewHolder extends RecyclerView.ViewHolder {

        public final ContentItemBinding binding;

        public CategoryViewHolder(ContentItemBinding binding) {
            super(binding.getRoot());
            this.binding = binding;
        }

        public final ContentItemBinding getBinding() {
            return binding;
        }
    }

    @Override
    public void onBindViewHolder(final CategoryViewHolder holder, final int position) {
        final AppItem item = categories != null ? categories.get(position) : null;
        holder.getBinding().setContent(item);

        ImageView thumbImageView = holder.getBinding().categoryThumbImage;

        Glide.with(thumbImageView.getContext()).load(item != null ? item.getImageUrl() : null).into(holder.getBinding().categoryThumbImage);

        // The position is captured at bind time and forwarded only while the root view has a
        // context; each bind replaces the earlier handler.
        holder.getBinding().getRoot().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                View v = holder.getBinding().getRoot();
                    if (v.getContext() != null) {
                        listener.onItemClick(view, position);
                }
            }
        });

        // Applies the binding immediately so a recycled row shows its new item before it is drawn.
        holder.getBinding().executePendingBindings();
    }

    @Override
    public void onChanged(List<? extends AppItem> appItems) {
        // A null update becomes an empty list, so after the first change getItemCount and
        // onBindViewHolder never see null.
        categories = appItems == null ? new ArrayList<>() : appItems;
        // Every row is redrawn because no diff of the old and new lists is computed.
        notifyDataSetChanged();
    }
}
