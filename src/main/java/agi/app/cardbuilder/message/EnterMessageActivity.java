/*
 * Lets the user type the message for one text element of a card draft page and passes it on to the
 * draft. onCreate reads the element's instance id and page index from the launch intent, builds
 * the DraftDecorator and loads it. bindDraft renders that page into an off-screen layout, finds
 * the TextElement tagged on the view with that id, and highlights characters its font cannot
 * print. Submitting checks that the text is non-empty and printable. Page 1 then gets the text
 * written straight into the element through MessageLoaderThread, which saves the draft; other
 * pages forward it to the edit-message screen for a result. All dialogs share the single dialog
 * field.
 */
package agi.app.cardbuilder.message;

import agi.app.AgiAppIntent;
import agi.app.R;
import agi.app.cardbuilder.BaseRendererActivity;
import agi.app.content.DraftDecorator;
import app.dialog.SpinnerDialog;
import app.fragment.FontLoader;
import app.font.FontResource;
import app.draft.SaveDraftTask;
import app.draft.RelativeLayoutRenderer.RelativeLayoutListener;
import app.textoverlay.TextOverlay;
import app.settings.SettingsReader;
import app.design.TextElement;
import app.util2.Logger;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.RectF;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.text.style.UnderlineSpan;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver.OnGlobalLayoutListener;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;

import java.util.List;

/**
 * Screen where users enter the message of their card
 */
public class EnterMessageActivity extends BaseRendererActivity {

	private static final String TAG = "EnterMessageActivity";

	/**
	 * Passed to startActivityForResult in launchEditMessage; onActivityResult acts only on results
	 * carrying this code.
	 */
	private static final int REQUEST_CODE_EDIT_MESSAGE = 3;

	/**
	 * Ids passed to showDialog and built in onCreateDialog; EVENT_NEXT shows a spinner rather than
	 * an alert.
	 */
	private static final int DIALOG_NO_STRING = 0;
	private static final int DIALOG_EXIT = 2;
	private static final int DIALOG_CANNOT_PRINT = 4;

	private static final int EVENT_NEXT = 100;

	public InputMethodManager inputMethodManager;

	public Dialog dialog;

	public EditText messageEdit;

	public FontLoader fontProvider;

	public TextView tapText;

	public RelativeLayout placeholderLayout;

	/**
	 * Element matching instanceId, assigned in the renderer's onClear callback and read by
	 * bindDraft, submitMessage and resetMessage; null until that callback runs.
	 */
	public TextElement messageView;

	/**
	 * Set by getInitialMessage when no message was supplied and the default-message setting is on;
	 * makes applyFontHighlighting replace the typed text with the font's own text.
	 */
	public boolean prefillFromFont = false;

	/**
	 * Both stay -1 when the launch intent lacks the matching extra.
	 */
	public int instanceId = -1;
	public int pageIndex = -1;

	@Override
	public void bindDraft(DraftDecorator draft) {

		// Each time the renderer clears, the element is looked up again and its prompt becomes the
		// edit box hint.
		RelativeLayoutListener layoutListener = new RelativeLayoutListener() {

			@Override
			public void onClear() {
				messageView = findMessageView();

				// Use the element's prompt as the hint, or the default text
				String prompt = messageView.getPrompt();
				if (!TextUtils.isEmpty(prompt)) {
					messageEdit.setHint(prompt);
				} else {
					messageEdit
							.setHint(getResources().getString(R.string.enter_message_next_here));
				}
			}

		};
		setRenderer(new TextOverlay(getApplicationContext(), placeholderLayout, layoutListener));
		RectF bounds = new RectF(0, 0, 100, 200);

		// Renders only page pageIndex, through the TextOverlay, into placeholderLayout, so
		// findMessageView can find the element there afterwards.
		this.draft.getProduct().renderPage(pageIndex, getRenderer(), bounds);

		// A null font family skips highlighting entirely, leaving the text unmarked.
		FontResource fontFamily = fontProvider.getFontFamily(messageView.getFont());
		if (fontFamily != null) {
			applyFontHighlighting(fontFamily);
		}
	}

	public final TextElement findMessageView() {
		// The rendered view carrying instanceId holds its TextElement as the view tag.
		View view = placeholderLayout.findViewById(instanceId);

		tapText = (TextView) view.findViewById(R.id.message_tap_text);

		if (view == null) {
			throw new NullPointerException("Expected message instance");
		}
		// These instances are tagged with a 'TextElement'
		TextElement messageElement = (TextElement) view.getTag();
		return messageElement;
	}

	/**
	 * Returns the launch message, or "" when it is missing, null, empty or equal to the hub's tap
	 * placeholder text; only that empty case can turn prefillFromFont on.
	 */
	public final String getInitialMessage() {
		String message = "";
		Intent launchIntent = getIntent();

		if (launchIntent != null && launchIntent.hasExtra("agi.app.extras.message")) {
			message = launchIntent.getStringExtra("agi.app.extras.message");
		}

		if (message == null || message.equals("") || message.equals(getString(R.string.hub_tap_message))) {
			Logger.printDebug(TAG, "EXTRA_MESSAGE is empty");
			if (new SettingsReader(getApplicationContext()).isDefaultMessageEnabled()) {
				prefillFromFont = true;
			}
			message = "";
		}

		return message;
	}

	/**
	 * The thread only posts a MessageDisplayRunnable back to the UI thread; the bundle's
	 * validation flag reaches the RendererCallback used when saving.
	 */
	public final void loadMessageAsync(String message, boolean isSupported) {
		Bundle extras = new Bundle();
		extras.putBoolean("agi.app.extras.message_validation", isSupported);

		MessageLoaderThread loaderThread = new MessageLoaderThread(this, message, extras);
		loaderThread.start();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// On RESULT_OK from the edit-message screen the editor reopens, with the returned extras
		// when there are any.
		this.finishActivity(requestCode);
		if (resultCode == RESULT_OK) {

			if (requestCode == REQUEST_CODE_EDIT_MESSAGE) {
				if (data.getExtras() != null) {
					openEditorWithState(data.getExtras());
				} else {
					openEditor();
				}
			}
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Holder for the rendered page views; it is never attached to the window.
		placeholderLayout = new RelativeLayout(getBaseContext());
		// Zero-size params suit a layout that only holds views for lookup.
		placeholderLayout.setLayoutParams(new ViewGroup.LayoutParams(0, 0));

		setContentView(R.layout.message_write);

		TextView header = (TextView) findViewById(R.id.header_title);
		header.setText(getString(R.string.write_your_message_title));

		messageEdit = (EditText) findViewById(R.id.message);

		// The edit box is filled only for a real message, so the hint stays visible otherwise.
		if (!"".equals(getInitialMessage())) {
			messageEdit.setText(getInitialMessage());
		}

		messageEdit.requestFocus();
		messageEdit.setOnEditorActionListener(editorActionListener);

		findViewById(R.id.next_button).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				submitMessage();
			}
		});

		inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		// Forces the keyboard open as soon as the screen is built.
		inputMethodManager.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);

		Intent launchIntent = getIntent();
		instanceId = launchIntent.getIntExtra("agi.app.extras.instance_identifier", -1);
		pageIndex = launchIntent.getIntExtra("agi.app.extras.page_index", -1);

		draft = new DraftDecorator(launchIntent);

		// Load the initial draft
		loadDraft();

		fontProvider = new FontLoader(getAssets());

		final RelativeLayout messageLayoutRoot = (RelativeLayout) findViewById(R.id.message_layout_root);
		// One-shot listener: after the first layout pass it removes itself, then checks the
		// measured header and button positions.
		messageLayoutRoot.getViewTreeObserver().addOnGlobalLayoutListener(new OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {

				// Need to remove this listener, if not then it will keep
				// firing.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
					messageLayoutRoot.getViewTreeObserver().removeOnGlobalLayoutListener(this);
				} else {
					messageLayoutRoot.getViewTreeObserver().removeGlobalOnLayoutListener(this);
				}

				View header = findViewById(R.id.header_title);
				View next = findViewById(R.id.next_button);

				// Keep the header left of the next button if they overlap
				if (header.getRight() > next.getLeft()) {
					RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) header.getLayoutParams();
					params.addRule(RelativeLayout.LEFT_OF, R.id.next_button);
					// Layout params margins are in pixels, so this gap is 15 px.
					params.rightMargin = 15;
					header.setLayoutParams(params);
				}
			}
		});

	}

	@Override
	public Dialog onCreateDialog(int dialogId) {
		// Only one dialog is tracked, so any earlier one is dismissed before a new one is built.
		if (dialog != null) {
			dialog.dismiss();
		}
		switch (dialogId) {
		case DIALOG_NO_STRING:
			dialog = new AlertDialog.Builder(this).setTitle(null)
					.setMessage(R.string.enter_message_next_no_string_message)
					.setPositiveButton(R.string.enter_message_next_no_string_positive, new OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							// Positive choice keeps the user editing and brings the keyboard back.
							inputMethodManager.showSoftInput(messageEdit, 1);
						}
					})
					.setNegativeButton(R.string.enter_message_next_no_string_negative, new OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							// Negative choice clears the element and saves the draft.
							resetMessage();
						}

					}).create();
			return dialog;
		case DIALOG_EXIT:
			dialog = new AlertDialog.Builder(this).setTitle(R.string.signature_exit_dialog_title)
					.setMessage(R.string.card_builder_exit)
					.setPositiveButton(R.string.signature_exit_dialog_positive, new OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// Confirming exit opens the editor without storing the typed text.
							openEditor();
						}
					}).setNegativeButton(R.string.signature_exit_dialog_negative, new OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							inputMethodManager.showSoftInput(messageEdit, 1);
						}
					}).create();
			return dialog;
		// The spinner is created only when no dialog is showing; otherwise the break hands the id
		// to super.onCreateDialog.
		case EVENT_NEXT:
			if (dialog == null || !dialog.isShowing()) {
				dialog = SpinnerDialog.showSpinner(this);
				return dialog;
			}
			break;
		case DIALOG_CANNOT_PRINT:
			dialog = new AlertDialog.Builder(this).setTitle(null)
					.setMessage(R.string.send_options_print_invalid_characters_message)
					.setPositiveButton(R.string.button_ok, new OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					}).create();
			return dialog;
		}
		return super.onCreateDialog(dialogId);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		switch (keyCode) {
		// Back never finishes directly; it always asks for confirmation first.
		case KeyEvent.KEYCODE_BACK:
			showExitDialog();
			return true;
		}

		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onPause() {
		super.onPause();
		inputMethodManager.hideSoftInputFromWindow(messageEdit.getWindowToken(), 0);
	}

	@Override
	public void onResume() {
		super.onResume();
		// Reshows the keyboard 500 ms after resume, but only when no dialog is on screen.
		if (dialog == null || !dialog.isShowing()) {
			messageEdit.postDelayed(new Runnable() {
				@Override
				public void run() {
					inputMethodManager.showSoftInput(messageEdit, 1);
				}
			}, 500);
		}
	}

	/**
	 * Old color and underline spans are removed first, so repeated calls do not stack them. Then
	 * the whole text turns black, and each unsupported index gets a one-character red underlined
	 * span. Example: "ab?" with index 2 unsupported gives black 0–3 plus red and underline 2–3.
	 */
	public final void highlightSpans(Editable text, FontResource font) {
		for (ForegroundColorSpan span : text.getSpans(0, text.length(), ForegroundColorSpan.class)) {
			text.removeSpan(span);
		}
		for (UnderlineSpan span : text.getSpans(0, text.length(), UnderlineSpan.class)) {
			text.removeSpan(span);
		}
		if (text.length() > 0) {
			// Text typed at the start joins the span, and text typed at the end does not.
			text.setSpan(new ForegroundColorSpan(Color.BLACK), 0, text.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);

		}

		List<Integer> errorIndices = font.findUnsupportedIndices(text.toString());
		for (Integer errorIndex : errorIndices) {
			text.setSpan(new ForegroundColorSpan(Color.RED), errorIndex, errorIndex + 1, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
			text.setSpan(new UnderlineSpan(), errorIndex, errorIndex + 1, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
		}
	}

	/**
	 * Page index 1, not 0, counts as the first page here.
	 */
	public final boolean isFirstPage() {
		return pageIndex == 1;
	}

	public void showExitDialog() {
		inputMethodManager.hideSoftInputFromWindow(messageEdit.getWindowToken(), 0);
		showDialog(DIALOG_EXIT);

	}

	public void submitMessage() {
		inputMethodManager.hideSoftInputFromWindow(messageEdit.getWindowToken(), 0);

		String message = messageEdit.getText().toString();
		// Drops the validation flag left by an earlier submit before the text is checked again.
		removeIntentExtra("agi.app.extras.message_validation");
		if (message == null || message.equals("")) {
			showDialog(DIALOG_NO_STRING);
		} else {
			boolean isSupported = true;
			// If a NullPointerException is thrown, it is logged and isSupported stays true, so the
			// message goes on unchecked.
			try {
				FontResource fontFamily = fontProvider.getFontFamily(messageView.getFont());
				if (fontFamily != null) {
					isSupported = fontFamily.supportsText(message);
				}
			} catch (NullPointerException e) {
				Logger.error(String.format("Font doesn't exist: %s", e.getMessage()));
			}

			if (!isSupported) {
				showDialog(DIALOG_CANNOT_PRINT);
			} else {
				// The first page gets the text written directly; any other page goes through the
				// edit-message screen.
				if (isFirstPage()) {
					loadMessageAsync(message, isSupported);
				} else {
					launchEditMessage(message, isSupported);
				}
			}

		}
	}

	/**
	 * Clears the message element and saves the draft
	 */
	public final void resetMessage() {
		messageView.setText("");
		messageView.setLineInfo(null);
		// Saved with a RendererCallback built without extras, unlike MessageDisplayRunnable's
		// save.
		new SaveDraftTask(new RendererCallback()).execute();
	}

	/**
	 * True when the last character is anything but a space: "hi" gives true, while "hi " and ""
	 * give false.
	 */
	public final boolean endsWithNonSpace(Editable s) {
		String text = s.toString();
		return (text != null && text.length() > 0 && text.substring(text.length() - 1).matches("[^ ]"));
	}

	/**
	 * The new intent carries the draft plus message, validation flag, instance id and page index,
	 * and then copyExtras adds further extras.
	 */
	public final void launchEditMessage(String message, boolean isSupported) {
		Intent viewMessage = draft.createIntentWithAction(AgiAppIntent
				.toIntentAction(AgiAppIntent.Action.EDIT_MESSAGE));
		viewMessage.putExtra("agi.app.extras.message", message);
		viewMessage.putExtra("agi.app.extras.message_validation", isSupported);
		viewMessage.putExtra("agi.app.extras.instance_identifier", instanceId);
		viewMessage.putExtra("agi.app.extras.page_index", pageIndex);
		copyExtras(viewMessage);
		this.startActivityForResult(viewMessage, REQUEST_CODE_EDIT_MESSAGE);
	}

	/**
	 * The keyboard's send action submits exactly like the next button.
	 */
	public OnEditorActionListener editorActionListener = new OnEditorActionListener() {
		@Override
		public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
			if (actionId == EditorInfo.IME_ACTION_SEND) {
				submitMessage();
				return true;
			}
			return false;
		}
	};

	/**
	 * Applies the font's optional prefill, highlights the current text once, then installs a
	 * watcher that keeps the highlighting up to date.
	 */
	public final void applyFontHighlighting(final FontResource fontResource) {
		if (prefillFromFont) {
			messageEdit.setText(fontResource.getText());
		}
		Editable text = messageEdit.getEditableText();
		highlightSpans(text, fontResource);
		messageEdit.addTextChangedListener(new TextWatcher() {

			@Override
			public void afterTextChanged(Editable s) {
				// Re-highlights only when the text is empty or ends in a space, so a word is
				// checked once it is finished rather than on every keystroke.
				if (!endsWithNonSpace(s)) {
					highlightSpans(s, fontResource);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

			}

		});
	}
}
