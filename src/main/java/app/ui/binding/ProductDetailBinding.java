/*
 * Holds the views of a product detail layout, plus the ProductState last bound. These are the
 * card, thumbnail and lock images, the title, subtitle, price and summary texts, an isNew view and
 * many guidelines. A subclass implements setProductState to store the state and refresh the
 * subtitle, summary and isNew views. The fields are public and final, so the views are reached
 * directly through the binding.
 */
package app.ui.binding;

import agi.app.widget.AGITextView;

import android.view.View;
import android.widget.ImageView;

import androidx.constraintlayout.widget.Guideline;
import androidx.databinding.ViewDataBinding;

public abstract class ProductDetailBinding extends ViewDataBinding
{
    public final ImageView card;
    public final androidx.constraintlayout.widget.Guideline startGuide;
    public final androidx.constraintlayout.widget.Guideline topGuide;
    public final androidx.constraintlayout.widget.Guideline bottomGuide;
    public final AGITextView titleView;
    public final AGITextView subtitleView;
    public final androidx.constraintlayout.widget.Guideline endGuide;
    public final androidx.constraintlayout.widget.Guideline innerGuide;
    public final ImageView thumbnail;
    public final androidx.constraintlayout.widget.Guideline middleGuide;
    public final androidx.constraintlayout.widget.Guideline headerGuide;
    public final androidx.constraintlayout.widget.Guideline footerGuide;
    public final AGITextView priceView;
    public final AGITextView summaryView;
    public final View isNew;
    public final androidx.constraintlayout.widget.Guideline dividerGuide;
    public final ImageView lock;
    public final androidx.constraintlayout.widget.Guideline leftGuide;
    public final androidx.constraintlayout.widget.Guideline rightGuide;
    public final androidx.constraintlayout.widget.Guideline upperGuide;
    public final androidx.constraintlayout.widget.Guideline lowerGuide;

    /**
     * The state last passed to setProductState; it is null until the first call.
     */
    public agi.app.purchase.ProductState mProductState;

    /**
     * Arguments are stored in the order given, but some parameter names differ from their fields:
     * icon becomes card, divider becomes isNew and image becomes lock. The other arguments fill
     * the fields with the same names. No view is looked up here.
     */
    public ProductDetailBinding(Object component, View root, int localFieldCount, ImageView icon, Guideline startGuide, Guideline topGuide, Guideline bottomGuide, agi.app.widget.AGITextView titleView, agi.app.widget.AGITextView subtitleView, Guideline endGuide, Guideline innerGuide, ImageView thumbnail, Guideline middleGuide, Guideline headerGuide, Guideline footerGuide, agi.app.widget.AGITextView priceView, agi.app.widget.AGITextView summaryView, View divider, Guideline dividerGuide, ImageView image, Guideline leftGuide, Guideline rightGuide, Guideline upperGuide, Guideline lowerGuide) {
        super(component, root, localFieldCount);
        this.card = icon;
        this.startGuide = startGuide;
        this.topGuide = topGuide;
        this.bottomGuide = bottomGuide;
        this.titleView = titleView;
        this.subtitleView = subtitleView;
        this.endGuide = endGuide;
        this.innerGuide = innerGuide;
        this.thumbnail = thumbnail;
        this.middleGuide = middleGuide;
        this.headerGuide = headerGuide;
        this.footerGuide = footerGuide;
        this.priceView = priceView;
        this.summaryView = summaryView;
        this.isNew = divider;
        this.dividerGuide = dividerGuide;
        this.lock = image;
        this.leftGuide = leftGuide;
        this.rightGuide = rightGuide;
        this.upperGuide = upperGuide;
        this.lowerGuide = lowerGuide;
    }

    public abstract void setProductState(agi.app.purchase.ProductState productState);
}
