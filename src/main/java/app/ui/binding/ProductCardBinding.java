/*
 * Holds the views of a product card layout: the card, badge and lock images, an isNew view and
 * many guidelines, plus the ProductState last bound. A subclass implements setProductState to
 * store the state and refresh the views from it. The fields are public and final, so callers reach
 * the views directly once the binding exists.
 */
package app.ui.binding;

import android.view.View;
import android.widget.ImageView;

import androidx.constraintlayout.widget.Guideline;
import androidx.databinding.ViewDataBinding;

public abstract class ProductCardBinding extends ViewDataBinding
{
    public final ImageView badge;
    public final androidx.constraintlayout.widget.Guideline badgeGuide;
    public final androidx.constraintlayout.widget.Guideline bottomGuide;
    public final View isNew;
    public final androidx.constraintlayout.widget.Guideline middleGuide;
    public final ImageView card;
    public final androidx.constraintlayout.widget.Guideline leftGuide;
    public final androidx.constraintlayout.widget.Guideline rightGuide;
    public final androidx.constraintlayout.widget.Guideline endGuide;
    public final androidx.constraintlayout.widget.Guideline innerGuide;
    public final ImageView lock;

    public agi.app.purchase.ProductState mProductState;
    public final androidx.constraintlayout.widget.Guideline outerGuide;
    public final androidx.constraintlayout.widget.Guideline startGuide;
    public final androidx.constraintlayout.widget.Guideline topGuide;

    /**
     * Parameter names differ from the fields they fill: icon is stored as card, divider as isNew
     * and image as lock. The guideline arguments go to the fields of the same name. Nothing is
     * checked or looked up here; the subclass decides which view goes into each argument.
     */
    public ProductCardBinding(Object component, View root, int localFieldCount, Guideline startGuide, android.widget.ImageView icon, Guideline topGuide, Guideline bottomGuide, Guideline innerGuide, Guideline outerGuide, ImageView badge, Guideline badgeGuide, View divider, Guideline middleGuide, ImageView image, Guideline leftGuide, Guideline rightGuide, Guideline endGuide) {
        super(component, root, localFieldCount);
        this.startGuide = startGuide;
        this.card = icon;
        this.topGuide = topGuide;
        this.bottomGuide = bottomGuide;
        this.innerGuide = innerGuide;
        this.outerGuide = outerGuide;
        this.badge = badge;
        this.badgeGuide = badgeGuide;
        this.isNew = divider;
        this.middleGuide = middleGuide;
        this.lock = image;
        this.leftGuide = leftGuide;
        this.rightGuide = rightGuide;
        this.endGuide = endGuide;
    }

    public abstract void setProductState(agi.app.purchase.ProductState productState);
}
