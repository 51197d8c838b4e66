/*
 * Shows one card page in a placeholder layout, with a seek bar that resizes a single text element,
 * then records the size and line breaks before finishing back to the card editor. onCreate sizes
 * the container from the display metrics and reads the element identifier and page index from the
 * intent. It installs a TextOverlay renderer whose clear callback finds the element and starts the
 * seek bar at its pixel text size, then builds and loads the draft. bindDraft renders the page,
 * puts the intent's message into the element and hides path-tagged views. Next stores the size,
 * splits lines on the UI thread and saves the draft through SaveDraftTask.
 */
package agi.app.cardbuilder.message;

import agi.analytics.Event;
import agi.app.AgiAppIntent;
import agi.app.R;
import agi.app.cardbuilder.BaseRendererActivity;
import agi.app.cardbuilder.PageBackgroundStyle;
import agi.app.content.DraftDecorator;
import agi.app.product.RenderableCard;
import agi.product.text.LineInfo;

import app.analytics.order.CategoryTracker;
import app.design.PathContainer;
import app.design.TextElement;
import app.design.text.LineSplitter;
import app.dialog.SpinnerDialog;
import app.draft.RelativeLayoutRenderer;
import app.draft.SaveDraftTask;
import app.textoverlay.TextOverlay;
import app.util2.Logger;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.RectF;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import java.util.List;

/**
 * Displays a view to resize text.
 */
public class MessageActivity extends BaseRendererActivity {

    /**
     * Spans from the origin to the container width and height set in onCreate, and is passed to
     * renderPage so the page is drawn to fit that area.
     */
    public RectF cardBounds;

    public RelativeLayout cardContainer;
    public TextElement message;
    public SeekBar sizeSeekBar;
    public float textSize = 12; //Initial position of seek bar. Replaced by the message's text size once the card is rendered.

    /**
     * Id of the message designer instance
     */
    public int instanceIdentifier = -1;

    /**
     * Read from the intent in onCreate and left at -1 when the extra is absent. It chooses the
     * page that is rendered, the background style (2 and 3 only) and the scale used on submit.
     */
    public int pageIndex = -1;

    @Override
    public void openEditor() {
        // Both editor entry points finish this screen with RESULT_OK rather than opening anything
        // here. Only the state variant forwards a bundle, which is merged into the result intent.
        finishWithResult(RESULT_OK, null);
    }

    @Override
    public void openEditorWithState(Bundle outState) {
        finishWithResult(RESULT_OK, outState);
    }

    @Override
    public void onPause() {
        // Copies the seek bar progress onto the element so the chosen size is kept while away.
        // This needs setupSeekBar and the first render to have run already.
        super.onPause();

        // store seekbar values
        message.setSize(sizeSeekBar.getProgress());
    }

    @Override
    public void onResume()  {
        // After a pause the page is rendered again from the current draft before the base resume
        // runs. Clearing the flag stops a later resume without a pause from rendering again.
        if (isPaused()) {
            bindDraft(draft);
            setPaused(false);
        }
        super.onResume();
    }

    @Override
    public void bindDraft(DraftDecorator decorator) {
        // The text is read before rendering so that the element found afterwards gets the intent's
        // message instead of whatever the render put in it.
        String messageText = getMessageText();

        // The element is looked up only after this call, because the views holding it come from
        // this render.
        draft.getProduct().renderPage(pageIndex, getRenderer(), cardBounds);



        // get message view
        message = findMessageView();
        message.setText(messageText);

        hideSignatureViews();
    }

    public void finishWithResult(int resultCode, Bundle arguments) {
        // The result intent comes from the draft with the edit-card action. Extras are merged only
        // when arguments is non-null, then the activity finishes with the given code.
        Intent result = draft.createIntentWithAction(AgiAppIntent.toIntentAction(AgiAppIntent.Action.EDIT_CARD));
        if (null != arguments) {
            result.putExtras(arguments);
        }
        setResult(resultCode, result);
        finish();
    }

    public final TextElement findMessageView() {
        // The view with instanceIdentifier carries the TextElement as its tag. A missing view
        // raises NullPointerException with a message here, rather than failing later on a null
        // tag.
        View messageParent = cardContainer.findViewById(instanceIdentifier);
        if (null == messageParent) {
            throw new NullPointerException("Expected message instance");
        }
        return (TextElement)messageParent.getTag();
    }

    public final String getMessageText() {
        Intent intent = getIntent();
        // Defaults to an empty string when the intent or extra is missing. getStringExtra may
        // still give null, and null and empty are only logged, so callers can get either.
        String message = "";
        if (null != intent && intent.hasExtra("agi.app.extras.message")) {
            message = intent.getStringExtra("agi.app.extras.message");
        }
        if (null == message || message.isEmpty()) {
            Logger.debug("EXTRA_MESSAGE is empty");
        }
       return message;
    }

    public final TextView findTapText() {
        View view = cardContainer.findViewById(instanceIdentifier);
        // The identified view is either the text view itself or a parent that holds it under
        // message_tap_text. The seek bar listener and the line splitter both act on the view
        // returned.
        if (view instanceof TextView) {
           return  (TextView)view;
        }
        else {
            return ((TextView)view.findViewById(R.id.message_tap_text));
        }
    }

    public final void hideSignatureViews() {
        // INVISIBLE keeps the hidden views' space in the layout, unlike GONE. A
        // NullPointerException during the scan is logged and the scan stops, leaving any remaining
        // children as they were.
        try {
            // Look for all the paths, and hide the signature view if we find them
            for (int i = 0; i < cardContainer.getChildCount(); i++) {
                View child = cardContainer.getChildAt(i);
                if (child.getTag() instanceof PathContainer) {
                    child.setVisibility(View.INVISIBLE);
                }
            }
        }
        catch (NullPointerException ex) {
            Logger.debug("Signature not found " + ex.getMessage());
        }
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.message_resize);

        final RelativeLayout root = (RelativeLayout) findViewById(R.id.message_layout_root);
        TextView title = (TextView) root.findViewWithTag("header_title");
        if (title != null) {
            title.setText(getString(R.string.size_your_message));
        }
        View next = findViewById(R.id.next_button);
        next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                submitMessage();
            }
        });

        Intent intent = getIntent();

        cardContainer = (RelativeLayout) findViewById(R.id.card_placeholder);

        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        //set height based on screen size
        cardContainer.getLayoutParams().height = metrics.heightPixels;
        //set width to 90% of device width
        cardContainer.getLayoutParams().width = (int) (metrics.widthPixels * .9);
        // Bounds mirror the layout params just set. For example, a 1080 x 1920 display gives width
        // (int)(1080 * 0.9) = 972 and height 1920, so the bounds are (0, 0, 972, 1920).
        cardBounds = new RectF(0, 0, cardContainer.getLayoutParams().width, cardContainer.getLayoutParams().height);

        instanceIdentifier = intent.getIntExtra("agi.app.extras.instance_identifier", -1);
        pageIndex = intent.getIntExtra("agi.app.extras.page_index", -1);
        // message, textSize and the seek bar are first set here, when the renderer reports a
        // clear. The seek bar starts at the view's pixel text size, so 36.7 px becomes progress
        // 36.
        RelativeLayoutRenderer.RelativeLayoutListener listener = new RelativeLayoutRenderer.RelativeLayoutListener() {
            @Override
            public void onClear() {
                message = findMessageView();
                textSize = findTapText().getTextSize();
                setupSeekBar(textSize);
            }
        };
        setRenderer(new TextOverlay(this.getApplicationContext(), cardContainer, listener));

        // Pages 2 and 3 get left and right background styles. Any other index keeps the renderer's
        // default. The style is set before the draft is loaded.
        if (pageIndex == 2) {
            getRenderer().setBackgroundStyle(PageBackgroundStyle.LEFT);
        } else if(pageIndex == 3) {
            getRenderer().setBackgroundStyle(PageBackgroundStyle.RIGHT);
        }
        // The draft is built from the launching intent and loaded only after the renderer exists,
        // since bindDraft renders through getRenderer().
        draft = new DraftDecorator(intent);
        loadDraft();

        // Runs once: on the first layout pass it removes itself, using the newer method name from
        // API 16 on and the older one before that, then checks whether the header overlaps the
        // button.
        root.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener()
        {
            @Override
            public void onGlobalLayout() {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    root.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                }
                else {
                    root.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                }
                // Make sure that there is no overlap between the header title and next button
                View title = findViewById(R.id.header_title);
                View nextButton = findViewById(R.id.next_button);
                // If the title's right edge passes the button's left edge, for example 600 against
                // 560, the title is anchored left of the button with a 15 px right margin.
                if (title.getRight() > nextButton.getLeft()) {
                    int margin = 15;

                    RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) title.getLayoutParams();
                    params.addRule(RelativeLayout.LEFT_OF, R.id.next_button);
                    params.rightMargin = margin;
                    title.setLayoutParams(params);
                }
            }
        });
    }

    @Override
    public Dialog onCreateDialog(int id) {
        // Id 100 builds the spinner. Id 101 builds the exit confirmation, whose positive button
        // finishes with RESULT_CANCELED and whose negative button only dismisses.
        switch(id) {
            case 100:
                return SpinnerDialog.showSpinner(this);
            case 101:
                return new AlertDialog.Builder(this)
                        .setTitle(R.string.signature_exit_dialog_title)
                        .setMessage(R.string.card_builder_exit)
                        .setPositiveButton(R.string.signature_exit_dialog_positive, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                finishWithResult(RESULT_CANCELED, null);
                            }
                        })
                        .setNegativeButton(R.string.signature_exit_dialog_negative, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        }).create();
            default:
                return super.onCreateDialog(id);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is consumed here, so leaving by the back key always goes through exit dialog 101.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            showExitDialog();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    public void showExitDialog() {
        showDialog(101);
    }

    /**
     * Save resize text information on the message object when the next button is tapped.
     */
    public void submitMessage(){
        // Build and submit the analytics event
        Event messageEvent = new CategoryTracker(Event.Category.CardBuilder, Event.Action.AddMessage).getEvent();
        lifecycle.trackEvent(messageEvent);

        // The size is stored as the raw seek bar progress, in pixels, before the lines are split.
        message.setSize(sizeSeekBar.getProgress());

        // pass any extras along
        Bundle bundle = new Bundle();
        // Only the validation flag is forwarded, and only when the caller sent it, so the result
        // never gains a flag that was absent.
        if (getIntent().hasExtra("agi.app.extras.message_validation")) {
            bundle.putBoolean("agi.app.extras.message_validation", getIntent().getBooleanExtra("agi.app.extras.message_validation", false));
        }

        // The inverse of the page scale: a scale of 0.5 gives 2.0. The cast assumes the product is
        // a RenderableCard.
        float launchScaling = 1f / ((RenderableCard) draft.getProduct()).getScale(pageIndex);

        new LayoutThread(this, launchScaling, bundle).start();
    }

    public final void setupSeekBar(float start)
    {
        // Setup seekbar for different sizes in here
        sizeSeekBar = (SeekBar)findViewById(R.id.message_seekbar);
        // Progress is set before the listener is attached, so this first value does not trigger a
        // text resize through onProgressChanged.
        sizeSeekBar.setProgress((int) start);
        sizeSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
                // Progress is applied as raw pixels, so progress 40 gives a 40 px text size.
                findTapText().setTextSize(TypedValue.COMPLEX_UNIT_PX, i);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
    }

    /**
     * run only schedules LayoutRunnable through runOnUiThread, so the line splitting and save
     * start on the UI thread.
     */
    class LayoutThread extends Thread {

        final MessageActivity activity;
        final float scale;
        final Bundle bundle;

        LayoutThread(MessageActivity activity, float scale, Bundle bundle) {

            this.activity = activity;
            this.scale = scale;
            this.bundle = bundle;
        }

        @Override
        public void run() {
            activity.runOnUiThread(new LayoutRunnable(this));
        }

        class LayoutRunnable implements Runnable {

            final LayoutThread thread;

            LayoutRunnable(LayoutThread thread) {
                this.thread = thread;
            }

            @Override
            public void run() {
                // The lines are measured on the on-screen text view with the inverse page scale.
                // They are stored on the element as an array, and then SaveDraftTask saves with a
                // RendererCallback that carries the forwarded bundle.
                LineSplitter splitter = new LineSplitter(thread.activity.findTapText(), scale);
                splitter.splitLines();
                List<LineInfo> lines = splitter.getLines();
            thread.activity.message.setLineInfo(lines.toArray(new LineInfo[lines.size()]));
            new SaveDraftTask(thread.activity.new RendererCallback(thread.bundle)).execute();
            }
        }
    }


}
