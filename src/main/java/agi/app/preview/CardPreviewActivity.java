/*
 * Shows a preview of one side of a card and returns the user's choice as an activity result. The
 * front is shown unless the card_side extra says otherwise. setupWindow inflates the front or back
 * layout into the dock and wires the exit button when the layout has one. onClickEdit, onClickNext
 * and onClickSend finish with RESULT_CANCELED, result code 2 carrying the side, or RESULT_OK.
 * Every finish records a CardView Close event and clears the tracked product number. readExtras
 * rejects extras that have neither a nonzero id nor a non-empty url.
 */
package agi.app.preview;

import agi.analytics.Event;
import agi.app.R;
import agi.app.product.RenderableCard;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import app.analytics.order.CategoryTracker;

public class CardPreviewActivity
extends PreviewActivity
{
    public RenderableCard.Side side = RenderableCard.Side.FrontOfCard;

    @Override
    public
    void setupWindow()
    {
        super.setupWindow();
        setContentView(R.layout.preview);

        // Without the extra, the side stays FrontOfCard.
        if(this.getIntent().hasExtra("agi.app.extras.card_side"))
        {
            side = (RenderableCard.Side) getIntent().getSerializableExtra("agi.app.extras.card_side");
        }

        final LayoutInflater inflater =
                (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        final ViewGroup dock = (ViewGroup) findViewById(R.id.preview_dock);
        addCardLayout(inflater, dock);

        final View previewRoot = findViewById(R.id.preview_root);
        // The exit button is looked up by tag and may be absent from the inflated layout, hence
        // the null check.
        final View exit = previewRoot.findViewWithTag("preview_exit_btn");

        if (exit != null)
        {
            exit.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(final View v)
                {
                    finishWithResult(RESULT_CANCELED, null);
                }
            });
        }
    }

    @Override
    public
    void finishWithResult(int result, Intent intent)
    {
        // Every result records the Close event, so a send records both a CardBuilder Open event
        // and a CardView Close event.
        super.finishWithResult(result, intent);
        Event event = new CategoryTracker(Event.Category.CardView, Event.Action.Close).getEvent();
        lifecycle.trackEvent(event);
        CategoryTracker.setProductNumber(null);
    }

    @Override
    public
    Bundle readExtras()
    throws Exception
    {
        Bundle extras = super.readExtras();
        if (extras == null)
        {
            throw new Exception("Bundle is NULL.");
        }

        long readId = readExtraId(extras);
        // With no usable id, a non-empty url is accepted and draftId is left unchanged. An empty
        // or null url throws.
        if (readId == 0)
        {
            if (!"".equals(url) && url != null)
            {
                // URL is valid.
            }
            else
            {
                throw new Exception("Draft ID is not valid.");
            }

        }
        else
        {
            // Only a nonzero id is stored as the draft id.
            draftId = readId;
        }

        return extras;
    }

    public final
    long readExtraId(Bundle extras)
    {
        long result = 0;
        if(extras.containsKey("agi.app.extras.id"))
        {
            // Bundle.getLong returns 0 for a missing key. Example: an id of 7 wins; an id of 0
            // with a draft_id of 42 yields 42.
            result = extras.getLong("agi.app.extras.id", 0L);
        }

        if(result == 0L && extras.containsKey("agi.app.extras.draft_id"))
        {
            result = extras.getLong("agi.app.extras.draft_id");
        }

        return result;
    }

    public
    void addCardLayout(final LayoutInflater inflater, final ViewGroup dock)
    {
        // Every side other than FrontOfCard gets the back layout.
        if(side.equals(RenderableCard.Side.FrontOfCard))
        {
            inflater.inflate(R.layout.card_preview_front, dock);
        }
        else
        {
            inflater.inflate(R.layout.card_preview, dock);
        }
    }

    public
    void onClickEdit( @SuppressWarnings("unused") final View view )
    {
        finishWithResult(RESULT_CANCELED, null);
    }

    public
    void onClickNext( @SuppressWarnings("unused") final View view )
    {
        Intent data = new Intent();
        data.putExtra("agi.app.extras.card_side", side);
        // Result code 2 differs from RESULT_OK (-1) and RESULT_CANCELED (0), and it carries the
        // side that was shown back to the caller.
        finishWithResult(2, data);
    }

    public
    void onClickSend( @SuppressWarnings("unused") final View view )
    {
        // The CardBuilder Open event is recorded before finishing, and the finish then adds the
        // Close event.
        lifecycle.trackEvent(new CategoryTracker(Event.Category.CardBuilder, Event.Action.Open).getEvent());
        finishWithResult(RESULT_OK, null);
    }
}
