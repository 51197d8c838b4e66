package app.gift;

import android.content.Context;
import android.database.Cursor;
import android.os.AsyncTask;

import app.giftcard.GiftCardMerchants;

public class GiftCardLoadTask extends AsyncTask<GiftCardLoadTask.CursorCallback, Void, Cursor> {

    public final Context appContext;
    public final String code;
    public final String number;
    public CursorCallback callback;

    public GiftCardLoadTask(Context context, String number, String code) {
        // Keeps the application context, so a running task does not hold on to the caller's
        // activity.
        this.appContext = context.getApplicationContext();
        this.code = code;
        this.number = number;

    }

    @Override
    public Cursor doInBackground(GiftCardLoadTask.CursorCallback... callbacks) {
        // Only the first callback is used. execute must get at least one, or this index throws.
        callback = callbacks[0];

        // Load the gift card as a cursor.
        Cursor data = null;
        data = GiftCardMerchants.queryByMerchantAndBalance(appContext, number, code);

        return data;
    }

    @Override
    public void onPostExecute(Cursor data) {
        // Runs on the main thread and passes a null cursor through unchanged.
        callback.onCursorLoaded(data);
    }

    /**
     * Callback interface used to consume instances of a gift card cursor.
     */
    public interface CursorCallback {
        /**
         * Receive an instance of a cursor for a gift card.
         *
         * @param data A gift card cursor.
         */
        void onCursorLoaded(Cursor data);
    }
}
