/*
 * Base of the send flow that carries draft context between screens. onCreate reads the thumbnail
 * URL, draft id, product id and detail from the launching intent, leaving -1 or null when an extra
 * is absent, and wraps that intent in a DraftDecorator. addExtras writes those values back onto an
 * outgoing intent along with a startedFromConfirmation flag, the decorator's draft extras and
 * copied extras, and createIntent does the same for a new intent built from an action. Both need
 * onCreate to have run first, because addExtras uses the decorator. The back key finishes the
 * screen through closeSend.
 */
package agi.app.send;

import agi.app.R;
import agi.app.cardbuilder.BasePersistenceActivity;
import agi.app.content.DraftDecorator;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.KeyEvent;

import app.util2.Logger;

/**
 * Base activity of the send flow. Reads the draft, thumbnail, product and detail extras
 * from the launching intent and passes them on to the intents it creates.
 */
@Deprecated
public class BaseSendActivity extends BasePersistenceActivity {
    public String thumbUrl;
    /**
     * -1 means the launching intent carried no draft id; productId uses the same convention.
     */
    public long draftId = -1;
    public long productId = -1;
    public String detail;
    public DraftDecorator draftDecorator;
    public Typeface typeface;

    public long getDraftId() {
        return draftId;
    }

    /**
     * The back key goes through this method, so a subclass can override it to change what leaving
     * the send flow does.
     */
    public void closeSend() {
        finish();
    }

    /**
     * Needs onCreate to have run, because draftDecorator is only created there.
     */
    public Intent addExtras(Intent intent) {
        intent.putExtra(getString(R.string.startedFromConfirmation), true);
        intent.putExtra("agi.app.extras.draft_id", this.draftId);
        intent.putExtra("agi.app.extras.thumb", this.thumbUrl);
        intent.putExtra("agi.app.extras.product_id", this.productId);
        intent.putExtra("agi.app.extras.detail", this.detail);
        Logger.printDebug(BaseSendActivity.class.getSimpleName(), "Action: " + intent.getAction());
        Logger.printDebug(BaseSendActivity.class.getSimpleName(), "Thumb: " + this.thumbUrl);
        Logger.printDebug(BaseSendActivity.class.getSimpleName(), "Draft Id: " + this.draftId);
        Logger.printDebug(BaseSendActivity.class.getSimpleName(), "Detail: " + this.detail);

        // The decorator was built from the launching intent, so its draft extras are forwarded
        // unchanged to the next screen.
        draftDecorator.putDraftExtras(intent);
        copyExtras(intent);
        return intent;
    }

    public Intent createIntent(String action) {
        Intent intent = new Intent(action);
        addExtras(intent);
        return intent;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        int dpi = metrics.densityDpi;
        draftDecorator = new DraftDecorator(getIntent());

        // Each extra is read only when present, so a missing key keeps the field's default instead
        // of being overwritten by a null or 0 from the bundle.
        if(getIntent().hasExtra("agi.app.extras.thumb")) {
            this.thumbUrl = getIntent().getExtras().getString("agi.app.extras.thumb");
        }

        if(getIntent().hasExtra("agi.app.extras.draft_id")) {
            this.draftId = getIntent().getExtras().getLong("agi.app.extras.draft_id");
        }

        if (getIntent().hasExtra("agi.app.extras.product_id")) {
            this.productId = getIntent().getExtras().getLong("agi.app.extras.product_id");
        }

        if(getIntent().hasExtra("agi.app.extras.detail")) {
            this.detail = getIntent().getExtras().getString("agi.app.extras.detail");
        }
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Consuming the back key here stops the default back handling from running after
        // closeSend.
        if(keyCode == KeyEvent.KEYCODE_BACK) {
            closeSend();
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

}
