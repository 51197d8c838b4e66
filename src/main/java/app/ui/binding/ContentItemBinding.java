/*
 * Holds the views of a content item layout, namely an image, a title text and two guidelines,
 * together with the AppItem last bound. A subclass implements setContent to store the item and
 * refresh the views from it.
 */
package app.ui.binding;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.Guideline;
import androidx.databinding.ViewDataBinding;

public abstract class ContentItemBinding extends ViewDataBinding
{
    public final androidx.constraintlayout.widget.Guideline endGuide;

    public app.catalog.AppItem mContent;
    public final ImageView categoryThumbImage;
    public final androidx.constraintlayout.widget.Guideline startGuide;
    public final TextView title;

    /**
     * Keeps the views the subclass has already looked up; the argument named icon is stored as
     * categoryThumbImage.
     */
    public ContentItemBinding(Object component, View root, int localFieldCount, android.widget.ImageView icon, android.widget.TextView title, Guideline startGuide, Guideline endGuide) {
        super(component, root, localFieldCount);
        this.categoryThumbImage = icon;
        this.title = title;
        this.startGuide = startGuide;
        this.endGuide = endGuide;
    }

    public abstract void setContent(app.catalog.AppItem content);
}
