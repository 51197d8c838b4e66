/*
 * Inside-left page bound to the card_left layout, which sets a left background style on its
 * renderer before each render.
 */
package app.card.layout;

import agi.app.R;
import agi.app.cardbuilder.PageBackgroundStyle;
import agi.app.product.RenderableCard;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

public class InsideLeftPage extends CardPage {

    public static final RenderableCard.Side leftSide = RenderableCard.Side.InsideLeft;

    public InsideLeftPage(Context context, ViewGroup parent) {
        super(context, leftSide, (RelativeLayout) parent.findViewById(R.id.card_left));
    }

    @Override
    public RenderableCard.Side getSide() {
        return leftSide;
    }

    @Override
    public void onPrepare() {
        super.onPrepare();
        getRenderer().setBackgroundStyle(PageBackgroundStyle.LEFT);
    }
}
