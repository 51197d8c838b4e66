/*
 * Wraps a CardCallback so that a card, an error or a finish notice reaches it, with a done flag
 * that silences later notices. After markDone, deliver and fail do nothing until reset is called;
 * finish ignores the flag. A null callback turns every notice into a no-op.
 */
package app.render;

import agi.app.product.RenderableCard;

import android.graphics.Bitmap;

import java.util.Map;

public class CardRequest
{
  public final CardCallback callback;
  public boolean done = false;

  public CardRequest(CardCallback callback)
  {
    this.callback = callback;
  }

  public void markDone() {done = true;}

  public boolean isDone() {return done;}

  public void reset() {
      done = false;
  }

  public void fail()
  {
      if(done)
          return;

    if (callback != null) {
      callback.onError();
    }
  }

  public void finish()
  {
    if (callback != null) {
      callback.onFinish();
    }
  }

  public void deliver(RenderableCard card, Map<String, Bitmap> spriteBitmaps, SoundPlayer soundPlayer)
  {
      if(done)
        return;

    if (callback != null) {
      callback.onCard(card, spriteBitmaps, soundPlayer);
    }
  }

  public static interface CardCallback
  {
    void onCard(RenderableCard card, Map<String, Bitmap> spriteBitmaps, SoundPlayer soundPlayer);
    void onError();
    void onFinish();
  }
}
