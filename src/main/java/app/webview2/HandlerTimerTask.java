/*
 * Sends an empty message with what value 0 to the given handler each time its timer fires.
 */
package app.webview2;

import android.os.Handler;

import java.util.TimerTask;

public class HandlerTimerTask extends TimerTask {
    public Handler handler;

    public HandlerTimerTask(Handler handler) {
        this.handler = handler;
    }

    @Override
    public void run() {
        handler.sendEmptyMessage(0);
    }
}
