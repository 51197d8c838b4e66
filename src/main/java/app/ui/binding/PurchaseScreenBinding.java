/*
 * Holds the purchase screen's views, plus the ProductState last set. These are a ViewSwitcher, a
 * progress bar, the featured card cover and inner images, a center image, a featured pack lock
 * view and many guidelines. getProductState gives back the stored state, and a subclass implements
 * setProductState. The fields are public and final, so callers reach the switcher, loader and
 * images directly through the binding.
 */
package app.ui.binding;

import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.ViewSwitcher;

import androidx.constraintlayout.widget.Guideline;
import androidx.databinding.ViewDataBinding;

public abstract class PurchaseScreenBinding extends ViewDataBinding
{
    public final androidx.constraintlayout.widget.Guideline bottomGuide;
    public final View featuredPackLock;
    public final androidx.constraintlayout.widget.Guideline endGuide;
    public final androidx.constraintlayout.widget.Guideline leftGuide;
    public final androidx.constraintlayout.widget.Guideline rightGuide;
    public final ImageView featuredCardCover;
    public final androidx.constraintlayout.widget.Guideline centerGuide;
    public final androidx.constraintlayout.widget.Guideline upperGuide;
    public final androidx.constraintlayout.widget.Guideline lowerGuide;
    public final androidx.constraintlayout.widget.Guideline innerGuide;

    /**
     * Read back through getProductState; it stays null until setProductState is called.
     */
    public agi.app.purchase.ProductState mProductState;
    public final androidx.constraintlayout.widget.Guideline secondGuide;
    public final androidx.constraintlayout.widget.Guideline startGuide;
    public final androidx.constraintlayout.widget.Guideline topGuide;
    public final ImageView featuredCardInner;
    public final ImageView centerImage;
    public final ProgressBar progressLoader;
    public final ViewSwitcher switcher;

    /**
     * Some parameters are stored under other names: leftImage becomes featuredCardCover,
     * rightImage featuredCardInner, divider featuredPackLock and progressBar progressLoader. The
     * other arguments fill fields with matching names, in the order given.
     */
    public PurchaseScreenBinding(Object component, View root, int localFieldCount, Guideline startGuide, Guideline topGuide, Guideline endGuide, ImageView leftImage, ImageView rightImage, ImageView centerImage, View divider, Guideline bottomGuide, Guideline innerGuide, Guideline secondGuide, ProgressBar progressBar, Guideline leftGuide, Guideline rightGuide, Guideline centerGuide, Guideline upperGuide, Guideline lowerGuide, ViewSwitcher switcher) {
        super(component, root, localFieldCount);
        this.startGuide = startGuide;
        this.topGuide = topGuide;
        this.endGuide = endGuide;
        this.featuredCardCover = leftImage;
        this.featuredCardInner = rightImage;
        this.centerImage = centerImage;
        this.featuredPackLock = divider;
        this.bottomGuide = bottomGuide;
        this.innerGuide = innerGuide;
        this.secondGuide = secondGuide;
        this.progressLoader = progressBar;
        this.leftGuide = leftGuide;
        this.rightGuide = rightGuide;
        this.centerGuide = centerGuide;
        this.upperGuide = upperGuide;
        this.lowerGuide = lowerGuide;
        this.switcher = switcher;
    }

    /**
     * Returns the stored state without any lookup or copy.
     */
    public agi.app.purchase.ProductState getProductState() {
        return mProductState;
    }

    public abstract void setProductState(agi.app.purchase.ProductState productState);
}
