package app.more;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.lifecycle.Observer;
import androidx.recyclerview.widget.RecyclerView;

import app.ui.binding.OptionBinding;

import com.bumptech.glide.Glide;
import com.callelin.R;
import com.callelin.more.MoreFragment;

import java.util.List;

import kotlin.collections.CollectionsKt;

/**
 * Also acts as an Observer: each onChanged replaces the data and redraws all rows.
 */
public final class OptionsAdapter extends RecyclerView.Adapter<OptionsAdapter.OptionViewHolder>
    implements Observer<List<? extends MoreFragment.Option>> {

  public List<? extends MoreFragment.Option> options;
  /**
   * Must be non-null, because row clicks call it without a check.
   */
  public OptionClickListener listener;

  public OptionsAdapter(
      List<? extends MoreFragment.Option> options,
      OptionClickListener listener
  ) {
    super();
    this.options = options;
    this.listener = listener;
  }

  /**
   * Binds the option at the given position, loads its icon and wires the click listener.
   *
   * @param holder   The ViewHolder which should be updated.
   * @param position The position of the item within the adapter's data set.
   */
  @Override
  public void onBindViewHolder(OptionViewHolder holder, final int position) {
    // With a null list, the row binds a null option and Glide receives a null model.
    final MoreFragment.Option option = (options != null) ? options.get(position) : null;
    holder.getBinding().setOption(option);
    Glide.with(holder.itemView.getContext())
        .load((option != null) ? Integer.valueOf(option.getResourceId()) : null)
        .into(holder.getBinding().icon);

    holder.itemView.setOnClickListener(
        new View.OnClickListener() {
          @Override
          public final void onClick(View view) {
            // Passes the option captured at bind time, which may be null.
            listener.onOptionClick(option);
          }
        });
    // Applies the binding now so a recycled row never shows the previous option for a frame.
    holder.getBinding().executePendingBindings();
  }

  /**
   * Replaces the options with the latest value, or an empty list when null.
   *
   * @param more the latest data value
   */
  @Override
  public void onChanged(List<? extends MoreFragment.Option> more) {
    List<? extends MoreFragment.Option> options = more;
    // Null becomes an empty list, so getItemCount then returns 0.
    options = (options != null) ? options : CollectionsKt.emptyList();
    this.options = options;
    // Rebinds every row; no per-item diffing is done.
    notifyDataSetChanged();
  }

  /**
   * Inflates the option layout and wraps its binding in a new {@link OptionViewHolder}.
   *
   * @param parent   The ViewGroup into which the new View will be added.
   * @param viewType The view type of the new View.
   * @return A new OptionViewHolder.
   */
  @Override
  public OptionViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
    // attachToRoot is false because RecyclerView attaches item views itself.
    ViewDataBinding binding = DataBindingUtil
        .inflate(LayoutInflater.from(parent.getContext()),
            R.layout.view_option,
            parent,
            false);
    return new OptionViewHolder((OptionBinding) binding);
  }

  /**
   * Returns the total number of items in the data set held by the adapter.
   *
   * @return The total number of items in this adapter.
   */
  @Override
  public int getItemCount() {
    List<? extends MoreFragment.Option> options = this.options;
    return (options != null) ? options.size() : 0;
  }

  public static final class OptionViewHolder extends RecyclerView.ViewHolder {

    public final OptionBinding binding;

    public OptionViewHolder(OptionBinding binding) {
      super(((ViewDataBinding) binding).getRoot());
      this.binding = binding;
    }

    public final OptionBinding getBinding() {
      return binding;
    }
  }

  public interface OptionClickListener {

    void onOptionClick(MoreFragment.Option option);

  }
}
