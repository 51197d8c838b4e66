/*
 * Holds an opening card's state: four sprite quads in slots 0 to 3, a rotation clamped to 0..180
 * and a tilt clamped to 0..90. loadSprites builds the quads from a name-to-bitmap map and reports
 * whether all four exist; the draw methods index the slots directly, so they need loadSprites
 * first. Rotation and tilt change through rotate, the setters or the timer-driven spins. Tilt
 * crossing 30 calls onTiltAbove or onTiltBelow, which do nothing here and are meant for
 * subclasses. callback holds a SoundPlayer whose file is deleted when the surface is destroyed.
 */
package app.render;

import android.graphics.Bitmap;
import android.os.Handler;

import java.util.Arrays;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import javax.microedition.khronos.opengles.GL10;

public class RotaryDial
{
  public final int width;
  public final int height;

  public QuadMesh[] sprites;
  public float tilt = 0;
  public float rotation = 0;
  public SoundPlayer callback;

  public RotaryDial(int width, int height)
  {
    this.width = width;
    this.height = height;
  }

  public float getRotation() { return rotation; }
  public SoundPlayer getCallback() { return callback; }
  public float getTilt() { return tilt; }
  public QuadMesh[] getSprites() { return sprites; }

  /**
   * Each call makes its own Timer ticking every 10 ms. Cancelling the task also cancels that
   * Timer, which ends its thread.
   */
  public void startSpin()
  {
    final Timer spinTimer = new Timer();
    spinTimer.schedule(new SpinTask()
    {
      @Override
      public boolean cancel()
      {
        spinTimer.cancel();
        return super.cancel();
      }
    }, 0, 10);
  }

  public void startReverseSpin()
  {
    final Timer reverseSpinTimer = new Timer();
    reverseSpinTimer.schedule(new ReverseSpinTask()
    {
      @Override
      public boolean cancel()
      {
        reverseSpinTimer.cancel();
        return super.cancel();
      }
    }, 0, 10);
  }

  public class SpinTask extends TimerTask
  {
    /**
     * The no-argument Handler binds to the Looper of the thread that creates the task, so
     * startSpin must run on a Looper thread. The Timer thread only posts steps here.
     */
    public final Handler handler = new Handler();

    public void run()
    {
      handler.post(new Runnable()
      {
        public void run()
        {
          // Each step raises tilt by 1 and moves rotation 1 toward 90. From rotation 0 and tilt 0,
          // both reach 90 after 90 steps and the spin stops. A fractional rotation such as 90.4
          // alternates with 89.4 until floor gives 90, then is snapped to 90.
          setTilt(tilt + 1f);

          if(rotation < 90)
            setRotation(rotation + 1f);
          else
            setRotation(rotation - 1f);

          if(tilt == 90f && Math.floor(rotation) == 90f) {
            setRotation(90);
            SpinTask.this.cancel();
          }
        }
      });
    }
  }

  public class ReverseSpinTask extends TimerTask
  {
    public final Handler handler = new Handler();

    public void run()
    {
      handler.post(new Runnable()
      {
        public void run()
        {
          setTilt(tilt + 1f);
          // From rotation 180 and tilt 0, tilt reaches 90 after 90 steps while rotation is still
          // 90, so the spin runs 90 more steps until rotation clamps to exactly 0.
          setRotation(rotation - 1f);

          if(tilt == 90f && rotation == 0f)
            ReverseSpinTask.this.cancel();
        }
      });
    }
  }

  public final QuadMesh createSprite(Bitmap spriteBitmap)
  {
    // A missing bitmap leaves its slot null, which loadSprites reports as not all loaded.
    if (spriteBitmap == null)
    {
      return null;
    }

    // Every sprite gets a quad of the dial's full width and height.
    QuadMesh quadMesh = new QuadMesh((float) width, (float) height);
    quadMesh.setBitmap(spriteBitmap);

    return quadMesh;
  }

  public void onSurfaceDestroyed()
  {
    if (callback != null)
      callback.deleteFile();
  }

  /**
   * Slots 0 to 3 are drawn by these four methods; each needs loadSprites to have put a quad in its
   * slot.
   */
  public void drawFoc(GL10 gl)
  {
    sprites[0].draw(gl);
  }

  public void drawIocLeft(GL10 gl)
  {
    sprites[1].draw(gl);
  }

  public void drawIocRight(GL10 gl)
  {
    sprites[2].draw(gl);
  }

  public void drawBoc(GL10 gl)
  {
    sprites[3].draw(gl);
  }

  public void onTiltAbove()
  {
  }

  public void onTiltBelow()
  {
  }

  public void loadSprites(Map<String, Bitmap> spriteBitmaps, DialListener listener)
  {
    // Each bitmap used is removed from the caller's map, so whatever remains afterward was not
    // taken by any slot.
    sprites = new QuadMesh[4];

    // The glitter maps go by the names TextureLoader gives them: glitter-color is the card's
    // glitter base, glitter-size its highlight and glitter-density its shimmer.
    if(spriteBitmaps.get("glitter-color") != null)
    {
      Bitmap base = spriteBitmaps.remove("glitter-color");
      Bitmap highlight = spriteBitmaps.remove("glitter-size");
      Bitmap shimmer = spriteBitmaps.remove("glitter-density");

      // All three glitter layers must be present, or slot 0 stays null. The base is the quad's
      // own texture, added over highlight times the shifting shimmer.
      if(base != null && highlight != null && shimmer != null)
      {
        sprites[0] = new GlitterQuad((float) width, (float) height, highlight, shimmer);
        sprites[0].setBitmap(base);
      }
    }
    else
      sprites[0] = createSprite(spriteBitmaps.remove("foc"));

    sprites[1] = createSprite(spriteBitmaps.remove("ioc-left"));
    sprites[2] = createSprite(spriteBitmaps.remove("ioc-right"));
    sprites[3] = createSprite(spriteBitmaps.remove("boc"));

    // Reports true only when all four slots are non-null.
    listener.onResult(Arrays.asList(sprites).contains(null) ? false : true);
  }

  public void rotate(float deltaRotation)
  {
    // Rotation and tilt move by the same delta in opposite directions and are clamped separately;
    // for example, rotation 175, tilt 5 and delta 10 give rotation 180 and tilt 0.
    setRotation(rotation + deltaRotation);
    setTilt(tilt - deltaRotation);
  }

  public void setRotation(float r)
  {
    if (r >= 180f) {
      rotation = 180f;
    } else if (r <= 0f) {
      rotation = 0f;
    } else {
      rotation = r;
    }
  }

  public void setCallback(SoundPlayer player)
  {
    callback = player;
  }

  /**
   * Starts false, so the first in-range tilt of 30 or more calls onTiltAbove.
   */
  public boolean open = false;

  public void setTilt(float t)
  {
    // Values clamped to 90 or 0 take these early branches and skip the crossing check, so a jump
    // straight to 90 leaves open unchanged.
    if (t >= 90f) {
      tilt = 90f;
    } else if (t <= 0) {
      tilt = 0f;
    } else {
      tilt = t;
      // Crossing 30 degrees fires the open/close hooks once per crossing
      if (tilt >= 30 && !open) {
        onTiltAbove();
        open = true;
      } else if (tilt <= 30 && open) {
        onTiltBelow();
        open = false;
      }
    }
  }

  public static interface DialListener {
    public void onResult(boolean allLoaded);
  }

  public void onAttach()
  {
  }

  public void onDetach()
  {
  }
}
