/*
 * Inside-right page bound to the card_right layout that also controls a record button found by tag
 * in the parent, showing it only when recording is allowed and hiding it along with the page.
 */
package app.card.layout;

import agi.app.R;
import agi.app.cardbuilder.PageBackgroundStyle;
import agi.app.product.RenderableCard;

import app.draft.RelativeLayoutRenderer;
import app.audio.AudioUtils;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

public class InsideRightPage extends CardPage {

    public static final RenderableCard.Side rightSide = RenderableCard.Side.InsideRight;

    public View recordButton;

    public InsideRightPage(Context context, ViewGroup parent) {
        super(context, rightSide, (RelativeLayout) parent.findViewById(R.id.card_right));
        this.recordButton = parent.findViewWithTag("hub_record_button");
    }

    @Override
    public RenderableCard.Side getSide() {
        return rightSide;
    }

    @Override
    public void prepareLayout(RelativeLayoutRenderer relativeLayoutRenderer, RelativeLayout parent, int pageIndex, PageListener listener) {
        if (recordButton != null) {
            if (canRecordAudio()) {
                recordButton.setVisibility(View.VISIBLE);
            } else {
                recordButton.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Needs the button, a RenderableCard product allowing user-recorded audio, and transcoding
     * enabled; before any draft is set the product is null and the result is false.
     */
    public final boolean canRecordAudio() {
        RenderableCard rc = (RenderableCard) getProduct();
        return recordButton != null &&
                rc != null &&
                rc.allowsUserRecordedAudio() &&
                AudioUtils.isTranscodingEnabled();
    }

    @Override
    public void onPrepare() {
        super.onPrepare();
        getRenderer().setBackgroundStyle(PageBackgroundStyle.RIGHT);
        getRenderer().setRotated(false);
    }

    @Override
    public void hideLayouts() {
        super.hideLayouts();
        if (recordButton != null) {
            recordButton.setVisibility(View.GONE);
        }
    }
}
