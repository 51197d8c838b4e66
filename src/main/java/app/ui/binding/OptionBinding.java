/*
 * Holds the views of an option layout, namely an icon, a title and two guidelines, plus the
 * MoreFragment.Option last bound; a subclass implements setOption to update the title from it.
 */
package app.ui.binding;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.Guideline;
import androidx.databinding.ViewDataBinding;

import com.callelin.more.MoreFragment;

public abstract class OptionBinding extends ViewDataBinding
{
    public final ImageView icon;
    public final androidx.constraintlayout.widget.Guideline endGuide;

    public MoreFragment.Option mOption;
    public final TextView title;
    public final androidx.constraintlayout.widget.Guideline startGuide;

    /**
     * The view arguments are kept exactly as passed in, in the given order.
     */
    public OptionBinding(Object component, View root, int localFieldCount, Guideline startGuide, android.widget.ImageView icon, android.widget.TextView title, Guideline endGuide) {
        super(component, root, localFieldCount);
        this.startGuide = startGuide;
        this.icon = icon;
        this.title = title;
        this.endGuide = endGuide;
    }

    public abstract void setOption(MoreFragment.Option option);
}
