/*
 * Shows a rendered card in the preview window, with an exit button and a personalize button docked
 * below it. Exit finishes with RESULT_CANCELED, and personalize finishes with RESULT_OK and the
 * launching intent. Both buttons become unclickable once a result is set. onCardShown re-enables
 * personalize, showCard dismisses the loading dialog after rendering, and the back key records a
 * CardView Close event before normal handling.
 */
package agi.app.preview;

import agi.analytics.Event;
import agi.app.R;
import agi.app.product.RenderableCard;

import android.content.Intent;
import android.graphics.Bitmap;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import app.analytics.order.CategoryTracker;
import app.render.SoundPlayer;

import java.util.Map;

public class CardDisplayActivity extends PreviewActivity
{
    public View exitButton = null;
    public View personalizeButton;

    @Override
    public
    void setupWindow()
    {
        super.setupWindow();
        // The layout must be set before the findViewById calls below can find the exit button and
        // dock.
        setContentView(R.layout.preview);

        exitButton = findViewById(R.id.preview_exit_btn);
        exitButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(final View v)
            {
                finishWithResult(RESULT_CANCELED, null);
            }
        });

        LayoutInflater inflater =
                (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        ViewGroup dock = (ViewGroup) findViewById(R.id.preview_dock);
        addCardDisplayView(inflater, dock);
    }

    public
    void addCardDisplayView(final LayoutInflater inflater, final ViewGroup dock)
    {
        // The card display layout is attached to the dock, so the activity's findViewById can find
        // the personalize button right after inflating.
        inflater.inflate(R.layout.card_display, dock);

        personalizeButton = findViewById(R.id.card_display_personalize);
        personalizeButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick( final View view )
            {
                finishWithResult(RESULT_OK, getIntent());
            }
        });
    }

    @Override
    public
    void finishWithResult(int result, Intent intent)
    {
        super.finishWithResult(result, intent);
        // Disabling both buttons keeps a second tap from finishing again while the activity
        // closes.
        exitButton.setClickable(false);
        personalizeButton.setClickable(false);
    }

    @Override
    public
    void onCardShown()
    {
        // Enable personalized button after card is shown.
        if (personalizeButton != null)
        {
            // The null check covers a call that arrives before addCardDisplayView has found the
            // button.
            personalizeButton.setClickable(true);
        }
    }

    @Override
    public void showCard( RenderableCard card, Map<String, Bitmap> mediaCache, SoundPlayer soundPlayer )
    {
        super.showCard( card, mediaCache, soundPlayer );
        dismissLoadingDialog();
    }

    @Override
    public boolean onKeyDown( int keyCode, KeyEvent event )
    {
        boolean result = false;
        if (keyCode == KeyEvent.KEYCODE_BACK)
        {
            // Tracking happens before the superclass sees the key, and the stored product number
            // is cleared along with it.
            Event close = new CategoryTracker(Event.Category.CardView, Event.Action.Close).getEvent();
            lifecycle.trackEvent(close);
            CategoryTracker.setProductNumber(null);
        }
        // The back key is always passed on, so the normal back handling still runs after tracking.
        result = super.onKeyDown( keyCode, event );
        return result;
    }
}
