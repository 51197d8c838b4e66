/*
 * Front-cover page that marks itself rendered once any marker or text tag passes through it, which
 * makes needsRefresh true. Text tags also schedule a fit on the main thread: a LineSplitter
 * measures the TextView, the resulting line info is stored on the TextElement, and the draft is
 * saved by a background task.
 */
package app.card.layout;

import agi.app.R;
import agi.app.product.RenderableCard;
import agi.product.text.LineInfo;

import app.draft.DraftSaveHostImpl;
import app.draft.SaveDraftTask;
import app.design.ImageSource;
import app.design.TextElement;
import app.design.text.LineSplitter;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.List;

public class FrontCardPage extends CardPage {

    /**
     * Stays true once set; nothing in this class resets it.
     */
    public boolean pageRendered = false;

    public FrontCardPage(Context context, ViewGroup parent) {
        super(context, RenderableCard.Side.FrontOfCard, (RelativeLayout) parent.findViewById(R.id.card_cover));
    }

    @Override
    public RenderableCard.Side getSide() {
        return RenderableCard.Side.FrontOfCard;
    }

    @Override
    public void renderMarkerTag(View view, ImageSource tag, int pageIndex, PageListener listener) {
        super.renderMarkerTag(view, tag, pageIndex, listener);
        pageRendered = true;
    }

    @Override
    public void renderTextTag(View view, TextElement tag, int pageIndex, PageListener listener) {
        super.renderTextTag(view, tag, pageIndex, listener);
        pageRendered = true;
        scheduleTextFit(view, tag, pageIndex);
    }

    @Override
    public boolean needsRefresh() {
        return pageRendered;
    }

    public final void scheduleTextFit(final View view, final TextElement element, int pageIndex) {
        // Inverse of the product's scale for this page, so a scale of 0.5 gives 2; the product
        // must be a RenderableCard.
        final float scale = 1 / ((RenderableCard) getProduct()).getScale(pageIndex);

        final LineInfo[] currentLineInfo = element.getLineInfo();

        // Returns when the text equals the empty string, and when the first stored line already
        // has a non-zero width, so an already fitted element is not measured again.
        if (""
                .equals(element.getText()))
            return;
        if (currentLineInfo != null && currentLineInfo[0].width != 0)
            return;

        final Handler handler = new Handler(Looper.getMainLooper());
        // Run on the main thread
        handler.post(new Runnable() {
            @Override
            public void run() {
                applyTextFit(FrontCardPage.this, view, element, scale);
            }
        });
    }

    public static void applyTextFit(FrontCardPage page, View view, TextElement element, float scale) {
        page.fitText(view, element, scale);
    }

    /**
     * Only TextViews are fitted; the draft is saved after every fit so the new line info is kept.
     */
    public final void fitText(View view, TextElement element, float scale) {

        if (view instanceof TextView) {

            LineSplitter lineSplitter = new LineSplitter((TextView) view, scale);
            lineSplitter.splitLines();
            List<LineInfo> lines = lineSplitter.getLines();
            element.setLineInfo(lines.toArray(new LineInfo[lines.size()]));

            DraftSaveHostImpl saveHost = new DraftSaveHostImpl(getContext(), getDraft());
            SaveDraftTask saveDraftTask = new SaveDraftTask(saveHost);
            saveDraftTask.execute();
        }
    }
}
