/*
 * Shows one drawable from the carousel_messages resource array in an ImageView, chosen at random
 * and never the same index twice in a row. showNextMessage picks and stores the index, and the
 * handler applies it half a second later.
 */
package app.widget.carousel;

import agi.app.R;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;

import java.util.Random;

/**
 * Shows a randomly chosen carousel message image.
 */
public class CarouselMessage {

    public final Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // lastIndex is read when the delayed message arrives, so a newer pick made during the
            // delay is the one shown.
            TypedArray messages = loadMessages();
            Drawable message = messages.getDrawable(lastIndex);
            imageView.setImageDrawable(message);
        }
    };

    public Context context;
    public TypedArray messages;
    public int lastIndex;
    public ImageView imageView;

    public CarouselMessage(ImageView message) {
        if (message != null) {
            this.context = message.getContext();
            imageView = message;
        }
    }

    /**
     * Obtained once and cached in messages.
     */
    public final TypedArray loadMessages() {
        if (messages == null) {
            messages = context.getResources().obtainTypedArray(R.array.carousel_messages);
        }
        return messages;
    }

    public View getView() {
        return imageView;
    }

    public void showNextMessage() {
        int count = loadMessages().length();
        Random rand = new Random(System.currentTimeMillis());
        int index = rand.nextInt(count);

        // lastIndex starts at 0, so the first pick also skips index 0.
        while (index == lastIndex) {
            index = rand.nextInt(count);
        }

        lastIndex = index;
        handler.sendMessageDelayed(new Message(), 500);
    }

    public void show() {
        imageView.setVisibility(View.VISIBLE);
    }
}
