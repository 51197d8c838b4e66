/*
 * Shows the entered message rendered on the card's message page, lets the user resize its text
 * with a slider, and saves the result into the draft. onCreate sizes the page layout to 90% of the
 * screen width and the full screen height, builds the draft decorator, calls startSaving and
 * installs a MessageTextRenderer. onDraftSaved renders page 3, writes the incoming message into
 * the message TextElement, renders again and sets the slider from the rendered text size. The next
 * button stores the slider size and the line breaks measured from the view, then saves the draft;
 * leaving sets an EDIT_CARD intent as the result.
 */
package com.callelin.cardbuilder.message;

import agi.analytics.Event;
import agi.app.AgiAppIntent;
import agi.app.content.DraftDecorator;
import agi.product.RenderableProduct;
import agi.app.product.RenderableCard;
import agi.product.text.LineInfo;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.RectF;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.callelin.R;
import com.callelin.cardbuilder.BaseRendererActivity;
import com.callelin.ui.Header;

import j.e.k.message.MessageActivityBase;
import j.e.k.message.MessageTextRenderer;
import app.common.ConfirmDialogs;
import app.analytics.order.CategoryTracker;
import com.callelin.helpers.EventTracker;
import app.dialog.SpinnerDialog;
import app.draft.SaveDraftTask;
import app.design.PathContainer;
import app.design.TextElement;
import app.design.text.LineSplitter;
import app.util2.Logger;

import java.util.List;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;

public class MessageActivity extends MessageActivityBase {

  public RelativeLayout pageLayout;
  public TextView messageView;
  public SeekBar textSizeSlider;
  /**
   * The message TextElement; it stays null until onDraftSaved, which is why onPause checks it.
   */
  public TextElement cardSettings; 
  /**
   * Pixel text size of the rendered message view, taken after rendering; it seeds the slider.
   */
  public float textSize = 12;

  /**
   * Render bounds equal to the page layout's pixel size, set in onCreate.
   */
  public RectF pageBounds;



  public static TextView getMessageView(MessageActivity activity) {
    return activity.messageView;
  }

  @Override
  public void openEditor() {
    // Both editor methods leave with RESULT_OK; only the extras differ.
    setResultAndFinish(Activity.RESULT_OK, null);
  }

  @Override 
  public void openEditorWithExtras(Bundle extras) {
    setResultAndFinish(Activity.RESULT_OK, extras);
  }
  
  @Override 
  public void onDraftSaved() {

    String message = readMessageExtra();
    
    RenderableProduct renderableProduct = draftDecorator.getProduct();
    // Without a product, dialog 10016 offers a way back to the editor instead of rendering.
    if (renderableProduct == null) {
        showDialog(10016);
        return;
    }
    // The first render fills pageLayout so findMessageItem can locate the element whose text is
    // then set.
    renderableProduct.renderPage(3,
        getRenderer(), pageBounds);
  
    cardSettings = findMessageItem();
    cardSettings.setText(message);
    renderableProduct.renderPage(3, getRenderer(), pageBounds);

    // Looked up again so cardSettings and messageView refer to the layout produced by the second
    // render.
    cardSettings = findMessageItem();
    textSize = messageView.getTextSize();
    
    setupTextSizeSlider(textSize);
    
    hideSignatureView();
  }


  public void setResultAndFinish(final int resultCode, Bundle data) {

      // The result is always an EDIT_CARD intent from the draft decorator, with any given extras
      // merged in.
      Intent i = draftDecorator.createIntentWithAction(
              AgiAppIntent.toIntentAction(AgiAppIntent.Action.EDIT_CARD));

    if (data != null) {
      i.putExtras(data);
    }

    setResult(resultCode, i);
    finish();
  }

  public final TextElement findMessageItem() {
    // This lookup also assigns messageView, which the slider and LineSplitter use.
    messageView =
        (TextView) findElementView(pageLayout, TextElement.class);
    if (messageView == null) {
      throw new NullPointerException("Expected message instance");
    }
    TextElement message = (TextElement) messageView.getTag();
    return message;
  }
  public final String readMessageExtra() {
    Intent intent = getIntent();
    String incomingMessage = "";

    if (intent != null && intent.hasExtra("agi.app.extras.message"))
      incomingMessage = intent.getStringExtra("agi.app.extras.message");

    // An empty or missing message is only logged; the method returns it unchanged.
    if (incomingMessage == null || incomingMessage.isEmpty())
    {
      Logger.printDebug("MessageActivity", "EXTRA_MESSAGE is empty");
    }
    return incomingMessage;
  }

  public final void hideSignatureView() {
    // Hide the signature view
    try {
      View signatureView = findElementView(pageLayout, PathContainer.class);
      // View.INVISIBLE hides the signature but keeps its space in the layout; when no signature
      // view exists, the null result throws here and is caught below.
      signatureView.setVisibility(View.INVISIBLE);
    } catch(NullPointerException e) {
      Logger.printDebug("MessageActivity", "Signature not found " + e.getMessage());
    }
  }
  

  @Override
  public String getActivityName() {
    return "MessageActivity";
  }
  
  @Override
  public Dialog onCreateDialog(int id) {
    Dialog dialog;
    switch(id) {
    case 10016:
      // Any click on this alert leaves through openEditor.
      dialog = ConfirmDialogs.createAlertDialog(this, new DialogInterface.OnClickListener() {
        
        @Override
        public void onClick(DialogInterface dialogInterface, int which) {
          openEditor();
        }
      });
      break;
    case 100:
      dialog = SpinnerDialog.showSpinner(this);
      break;
    default:
      dialog = super.onCreateDialog(id);
      break;
    
    }
    return dialog;
  }
  
  @Override
  public void onCreate(Bundle state) {
    super.onCreate(state);

    setContentView(R.layout.activity_message_card);
    pageLayout = (RelativeLayout) findViewById(R.id.pager);
    
    // Size the page to the screen
    DisplayMetrics displayMetrics = new DisplayMetrics();
    getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
    int height = displayMetrics.heightPixels;
    int width = displayMetrics.widthPixels;
    double rato = 0.9;
    pageLayout.getLayoutParams().height = height;
    // For example, a 1080x1920 screen gives a 972x1920 page, and pageBounds becomes (0, 0, 972,
    // 1920).
    pageLayout.getLayoutParams().width = (int) (width * rato);


    pageBounds = new RectF(0, 0, pageLayout.getLayoutParams().width, pageLayout.getLayoutParams().height);

      Header header = (Header) findViewById(R.id.header);
      header.getActionIcon().setOnClickListener(v -> onClickNextButton(v));

      draftDecorator = new DraftDecorator(getIntent());
    startSaving();

    MessageTextRenderer renderer = new MessageTextRenderer(getApplicationContext(), pageLayout);
    setRenderer(renderer);
  }

  public final void setupTextSizeSlider(float textSize) {
    textSizeSlider = (SeekBar)findViewById(R.id.slider);
    // Progress is in pixels, the same unit as getTextSize, capped at 490. For example, a text size
    // of 36.4 px starts the slider at 36.
    textSizeSlider.setMax(490);
    textSizeSlider.setProgress(Math.round(textSize));

    textSizeSlider.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
      @Override
      public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Each slider move resizes the view at once, in pixels; progress 0 gives a text size of 0.
        getMessageView(MessageActivity.this).setTextSize(TypedValue.COMPLEX_UNIT_PX, progress);
      }

      @Override
      public void onStartTrackingTouch(SeekBar seekBar) {}

      @Override
      public void onStopTrackingTouch(SeekBar seekBar) {}
    });
  }

  public void onClickNextButton(View consumingButton) {

    // Track the message if OK was pressed
    CategoryTracker category = new CategoryTracker(Event.Category.CardBuilder, Event.Action.AddMessage);
    EventTracker.track(category.getEvent());

    // Saves the slider's pixel size as the element size, matching what the user sees on screen.
    cardSettings.setSize(textSizeSlider.getProgress());
    Bundle resultData = new Bundle();
    // Passes the validation flag on to the result only when the launching intent carried it.
    if (getIntent().hasExtra("agi.app.extras.message_validation")) {
      boolean validation = getIntent().getBooleanExtra("agi.app.extras.message_validation", false);
      resultData.putBoolean("agi.app.extras.message_validation", validation);
    }

    float scaleFactor = ((RenderableCard)draftDecorator.getProduct()).getScale(3);
    // Lines are measured from the on-screen view and scaled by the inverse of page 3's scale. For
    // example, a scale of 2.0 passes 0.5.
    LineSplitter ls = new LineSplitter(messageView, 1/scaleFactor);
    ls.splitLines();
    List<LineInfo> lines = ls.getLines();
    LineInfo[] lineInfos = lines.toArray(new LineInfo[lines.size()]);
    cardSettings.setLineInfo(lineInfos);
    SaveDraftTask task = new SaveDraftTask(new BaseRendererActivity.DraftDialogCallback(resultData));
    task.execute();
  }

  @Override
  public boolean onKeyDown(int keyCode, KeyEvent event) {
    switch(keyCode)
    {
    case KeyEvent.KEYCODE_BACK:
      Dialog alert = new MaterialAlertDialogBuilder(this)
        .setTitle(R.string.confirm_edit_message)
        .setMessage(R.string.are_you_sure_you_want_to)
        .setPositiveButton(R.string.confirm_edit_message_yes, (DialogInterface dialog, int which) -> setResultAndFinish(Activity.RESULT_CANCELED, null))
        .setNegativeButton(R.string.confirm_edit_message_no, (DialogInterface dialog, int which) -> dialog.dismiss())
        .create();
      alert.show();
      return true;
    default:
      return super.onKeyDown(keyCode, event);
    }
  }
  
  @Override
  public void onPause() {
    super.onPause();
    
    if (cardSettings != null) {
      // Keeps the size chosen on the slider in the element while paused; the null check covers a
      // pause before onDraftSaved.
      cardSettings.setSize(textSizeSlider.getProgress());
    }
    
  }
  
  @Override
  public void onResume() {
    // After a pause, onDraftSaved runs again: it re-renders, rewrites the message and resets the
    // slider from the rendered size, and then the paused flag is cleared.
    if (isPaused()) {
      onDraftSaved();
      setPaused(false);
    }
    
    super.onResume();
  }
}
