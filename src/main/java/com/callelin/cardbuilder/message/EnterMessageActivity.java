/*
 * Collects the card message in an EditText, marks characters the message font cannot draw, and
 * passes a valid message on to the next screen. onCreate reads the incoming message (or flags the
 * default text), forces the keyboard open, builds the draft decorator and calls startSaving. When
 * onDraftSaved runs, it renders page 3 into an unattached zero-size placeholder layout to find the
 * message TextElement and its font's character set, then installs a watcher that re-highlights the
 * text. The header icon or the IME send action validates the text and starts the edit-message
 * activity with request code 3, whose OK result reopens the editor.
 */
package com.callelin.cardbuilder.message;

import agi.app.AgiAppIntent;
import agi.app.content.DraftDecorator;
import agi.product.RenderableProduct;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.RectF;
import android.os.Bundle;
import android.text.Editable;
import android.text.Spanned;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.text.style.UnderlineSpan;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.callelin.R;
import com.callelin.cardbuilder.BaseRendererActivity;
import com.callelin.helpers.FontBuilder;
import com.callelin.ui.Header;

import app.draft.RelativeLayoutRenderer;
import j.e.k.message.EnterMessageActivityBase;
import j.e.k.message.MessageTextRenderer;
import app.dialog.SpinnerDialog;
import app.settings.SettingsReader;
import app.draft.SaveDraftTask;
import app.design.TextElement;
import app.util2.Logger;

import java.util.ArrayList;
import java.util.List;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;

public class EnterMessageActivity extends EnterMessageActivityBase {
  public boolean showDefaultText = false;

  public EditText messageEditText;
  public InputMethodManager inputMethodManager;
  public SettingsReader settings;


  public TextElement messageItem;
  public TextView messageView;
  /**
   * Filled in onDraftSaved from the message element's font; findUnsupportedIndices checks every
   * character against this string.
   */
  public String supportedCharacters = "";



  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);

      // Closes any activity still running under this request code before the result is handled.
      finishActivity(requestCode);

    // Only an OK result for request 3 (the edit-message launch in onClickMessageWriteNext) is
    // acted on; any other result leaves this screen open.
    if (resultCode == RESULT_OK) {
      switch(requestCode) {
        case 3:
          if (data.getExtras() != null) {
            openEditorWithExtras(data.getExtras());
          } else {
            openEditor();
          }
        break;
      }
    }
  }

  /**
   * Created in onCreate at 0x0 and never added to the content view; it only serves as a render
   * target for locating the message element.
   */
  public RelativeLayout placeholderLayout;

  @Override public void onDraftSaved() {

    RelativeLayoutRenderer.RelativeLayoutListener renderCompleteListener = new RelativeLayoutRenderer.RelativeLayoutListener() {
      @Override
      public void onClear() {
        // messageItem is assigned only here, so it stays null until the renderer clears the
        // placeholder layout.
        messageItem = findMessageItem();
      }
    };

    setRenderer(new MessageTextRenderer(getApplicationContext(), placeholderLayout, renderCompleteListener));

    // Render the message page into the hidden placeholder layout
    RenderableProduct renderableProduct = draftDecorator.getProduct();
    renderableProduct.renderPage(3, getRenderer(), new RectF(0, 0, 100, 200));

    // Depends on the render above having called onClear; if it did not, messageItem is still null
    // and this line throws.
    supportedCharacters = FontBuilder.findFont(messageItem.getFont()).getSupportedCharacters();
    // showDefaultText is set only by readMessageExtra, when there is no incoming message and the
    // default message setting is on; the default message then fills the box.
    if (showDefaultText) {
      messageEditText.setText(R.string.default_message);
    }
    // Highlights the initial or default text once, before the watcher exists, so characters
    // already present are marked.
    highlightUnsupportedChars(messageEditText.getEditableText());
    messageEditText.addTextChangedListener(new TextWatcher() {

      @Override public void beforeTextChanged(CharSequence cs, int start, int count, int after) {}

      @Override public void onTextChanged(CharSequence cs, int start, int before, int after) { }

      @Override public void afterTextChanged(Editable editable) {
        // Re-highlighting waits until the text ends in a space or is empty, so marks update once a
        // word is finished; for example, typing "café" is checked when the following space is
        // typed.
        if (endsWithNonSpace(editable)) {
          return;
        }
        highlightUnsupportedChars(editable);
      }
    });
  }

  /**
   * Makes the keyboard's Send action behave like the header's next icon; returning false for other
   * actions lets the EditText handle them normally.
   */
  public TextView.OnEditorActionListener editorActionListener =
      new TextView.OnEditorActionListener() {
        @Override
        public boolean onEditorAction(TextView v, int actionId,
                                      KeyEvent event) {

          boolean handled = false;
          if (actionId == EditorInfo.IME_ACTION_SEND) {
            onClickMessageWriteNext(v);
            handled = true;
          }
          return handled;
        }
      };

  public final TextElement findMessageItem() {
    // The view's tag carries the TextElement; a missing view throws at once rather than leaving
    // messageItem null.
    View view = findElementView(placeholderLayout, TextElement.class);
    if (view == null) {
      throw new NullPointerException("Expected message instance");
    }
    TextElement message = (TextElement) view.getTag();
    return message;
  }

  public final String readMessageExtra() {
    Intent intent = getIntent();
    String incomingMessage = "";

    if (intent != null && intent.hasExtra("agi.app.extras.message"))
      incomingMessage = intent.getStringExtra("agi.app.extras.message");

    // A message equal to the hint string counts as no message, the same as null or empty; all
    // three return "" and may turn on the default text.
    if (incomingMessage == null || incomingMessage.isEmpty() || incomingMessage.equals(getString(R.string.hint_enter_a_message)))
    {
      Logger.printDebug("EnterMessageActivity", "EXTRA_MESSAGE is empty");
      if (settings.isDefaultMessageEnabled()) {
        showDefaultText = true;
      }
      return "";
    }
    return incomingMessage;
  }


  /**
   * Returns the positions of characters absent from supportedCharacters, one char at a time. For
   * example, with supported "abc" and s = "axb" the result is [1].
   */
  public final List<Integer> findUnsupportedIndices(String s) {
    List<Integer> list = new ArrayList<Integer>();
    if (s.length() > 0) {
      for (int i = 0; i < s.length(); i ++) {
        char c = s.charAt(i);
        int index = supportedCharacters.indexOf(c);
        if (index == -1) {
          list.add(i);
        }
      }
    }
    return list;
  }


  public final void highlightUnsupportedChars(Editable editable) {

    // Old spans are removed first so characters that are now supported, or have been deleted, lose
    // their red mark.
    for (ForegroundColorSpan span : editable.getSpans(0, editable.length(), ForegroundColorSpan.class)) {
      editable.removeSpan(span);
    }
    for (UnderlineSpan span : editable.getSpans(0, editable.length(), UnderlineSpan.class)) {
      editable.removeSpan(span);
    }
    if (editable.length() > 0) {
      // Only the color base is skipped on empty text; the marking loop below then has no indices.
      editable.setSpan(new ForegroundColorSpan(Color.BLACK), 0, editable.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
    }
    List<Integer> indices = findUnsupportedIndices(editable.toString());
    for (Integer i : indices) {
      // Each unsupported character gets its own one-character red, underlined span, from i to i+1.
      editable.setSpan(new ForegroundColorSpan(Color.RED), i, i+1, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
      editable.setSpan(new UnderlineSpan(), i, i + 1, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
    }
  }
  

  @Override
  public String getActivityName() {
    return "EnterMessageActivity";
  }
  
  @Override
  public Dialog onCreateDialog(int id) {
    Dialog dialog;
    switch(id) {
    // Id 100 is the spinner dialog; other ids go to the base class.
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

    placeholderLayout = new RelativeLayout(getBaseContext());
    placeholderLayout.setLayoutParams(new ViewGroup.LayoutParams(0, 0));
    // Access settings to get the default message.
    settings = new SettingsReader(getApplicationContext());

    setContentView(R.layout.activity_enter_message);
    messageEditText = (EditText) findViewById(R.id.message);
    String message = readMessageExtra();

    messageEditText.setText(message);
    messageEditText.requestFocus();
    messageEditText.setOnEditorActionListener(editorActionListener);
    inputMethodManager = (InputMethodManager)getSystemService(
        Context.INPUT_METHOD_SERVICE);
    // Forces the soft keyboard open so typing can start as soon as the screen appears.
    inputMethodManager.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);

    // Built from the launching intent before startSaving; onDraftSaved and onClickMessageWriteNext
    // both read it.
    draftDecorator = new DraftDecorator(getIntent());

    Header header = (Header) findViewById(R.id.header);
    header.getActionIcon().setOnClickListener(v -> onClickMessageWriteNext(v));

    startSaving();
  }
  
  @Override
  public void onPause() {
    // Hides the keyboard so it does not stay up after this screen leaves the foreground.
    inputMethodManager.hideSoftInputFromWindow(messageEditText.getWindowToken(), 0);
    super.onPause();

  }
  
  /**
   * True when the last character is anything but a plain space, including a newline. For example,
   * "hi" gives true, while "hi " and "" give false.
   */
  public final boolean endsWithNonSpace(Editable editable) {
    String whole = editable.toString();
    boolean rc = false;
    
    if (whole != null && whole.length() > 0) {
      String last = whole.substring(whole.length() -1);
      rc = last.matches("[^ ]");
    } 
    
    return rc;
  }

  public void onClickMessageWriteNext(View consumingButton) {
    
    inputMethodManager.hideSoftInputFromWindow(messageEditText.getWindowToken(), 0);
    
    boolean validMessage = false;
    String message = messageEditText.getText().toString();
    // Clears any validation flag left on this activity's intent by an earlier attempt.
    removeIntentExtra("agi.app.extras.message_validation");
    // An empty message opens an alert; its cancel button clears the element's text and line
    // layout and saves the draft.
    if (message == null || message.equals("")) {
      Dialog message_alert = new MaterialAlertDialogBuilder(this)
      .setTitle(null)
      .setMessage(R.string.alert_message)
      .setPositiveButton(R.string.alert_ok, (DialogInterface dialog, int which) -> dialog.dismiss())
      .setNegativeButton(R.string.alert_cancel, (DialogInterface dialog, int which) -> {
              dialog.dismiss();
              messageItem.setText("");
              messageItem.setLineInfo(null);
              SaveDraftTask task = new SaveDraftTask(new BaseRendererActivity.DraftDialogCallback());
              task.execute();
      })
      .create();
      message_alert.setCanceledOnTouchOutside(false);
      message_alert.show();
    } else {
      // Checks the whole message against the element's font, so a message with any unsupported
      // character is rejected.
      validMessage = FontBuilder.supportsText(message, FontBuilder.findFont(messageItem.getFont()));

      if (!validMessage) {
          showInvalidMessageDialog();
      } else {
        // All characters are supported by the font; continue with the message.
        Intent i = draftDecorator.createIntentWithAction(
                AgiAppIntent.toIntentAction(AgiAppIntent.Action.EDIT_MESSAGE));
        i.putExtra("agi.app.extras.message", message);
        // This branch runs only when validMessage is true, so the flag sent is always true.
        i.putExtra("agi.app.extras.message_validation", validMessage);
        copyExtras(i);
        // Request code 3 routes the result back to onActivityResult.
        startActivityForResult(i, 3);
      }
    }
  }

  public final void showInvalidMessageDialog() { // tells the user the font can't show some characters
    Dialog message_alert = new MaterialAlertDialogBuilder(this)
      .setTitle(null)
      .setMessage(R.string.alert_invalid_message)
      .setPositiveButton(R.string.button_ok, (DialogInterface dialog, int which) -> dialog.dismiss())
      .create();
    // The dialog can be closed only by its OK button, which just dismisses it and leaves the text
    // for editing.
    message_alert.setCanceledOnTouchOutside(false);
    message_alert.show();
  }

  @Override
  public boolean onKeyDown(int keyCode, KeyEvent event) {
    switch(keyCode)
    {
    // Returning true stops the default back behavior; "yes" leaves through openEditor and "no"
    // keeps the user on this screen.
    case KeyEvent.KEYCODE_BACK:
      inputMethodManager.hideSoftInputFromWindow(messageEditText.getWindowToken(), 0);
      Dialog alert = new MaterialAlertDialogBuilder(this)
        .setTitle(R.string.confirm_edit_message)
        .setMessage(R.string.are_you_sure_you_want_to)
        .setPositiveButton(R.string.confirm_edit_message_yes, (DialogInterface dialog, int which) -> openEditor())
        .setNegativeButton(R.string.confirm_edit_message_no, (DialogInterface dialog, int which) -> dialog.dismiss())
        .create();
      alert.setCanceledOnTouchOutside(false);
      alert.show();
      return true;
    default:
      return super.onKeyDown(keyCode, event);
    }
  }

}
