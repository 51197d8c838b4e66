/*
 * Card page for the back side, whose single layout is the child of the parent found by the tag
 * "back", the lowercased side name.
 */
package app.card.layout;

import agi.app.product.RenderableCard;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

public class BackCardPage extends CardPage {

    public static final RenderableCard.Side backSide = RenderableCard.Side.Back;

    public BackCardPage(Context context, ViewGroup parent) {
        super(context, backSide, (RelativeLayout) parent.findViewWithTag(RenderableCard.Side.Back.name().toLowerCase()));
    }

    @Override
    public RenderableCard.Side getSide() {
        return backSide;
    }
}
