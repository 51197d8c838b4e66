/*
 * Base activity for the send screens: on creation it wraps the launching intent in a
 * DraftDecorator kept in draft, and it turns the Back key into finishActivity, which just
 * finishes.
 */
package com.callelin.send;

import agi.app.cardbuilder.BasePersistenceActivity;
import agi.app.content.DraftDecorator;

import android.os.Bundle;
import android.view.KeyEvent;

import com.callelin.helpers.FontBuilder;

public class BaseSendActivity extends BasePersistenceActivity {

	public DraftDecorator draft;

	public DraftDecorator getDraft() { return draft; }

	public void finishActivity() {
		finish();
	}

	@Override
	public String getActivityName() { return "BaseSendActvity"; }

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The returned typeface is not kept; only the call itself matters here.
		FontBuilder.getPigPenTypeface(getApplicationContext());
		draft = new DraftDecorator(getIntent());
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finishActivity();
			return true;
		}

		return super.onKeyDown(keyCode, event);
	}
}
