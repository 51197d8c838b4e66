/*
 * Base GLSurfaceView renderer that keeps a RotaryDial and forwards rotation and tilt changes to
 * it, along with ready and paused flags. Setting a new CardRequest listener clears ready and sets
 * paused until setReady is called.
 */
package app.render;

import android.opengl.GLSurfaceView;

public abstract class BaseRenderer implements GLSurfaceView.Renderer
{
  public final RotaryDial dial;
  public boolean ready = false;
  public boolean paused = false;
  public CardRequest listener;

  public BaseRenderer(RotaryDial dial)
  {
    this.dial = dial;
  }

  public void setReady()
  {
    ready = true;
  }

  public void setListener(CardRequest listener)
  {
    this.listener = listener;
    ready = false;
    paused = true;
  }

  public void rotateDial(float percent)
  {
    dial.rotate(percent);
  }

  /**
   * Deltas are added to the current value; RotaryDial's setters then clamp the result.
   */
  public void addRotation(float deltaRotation)
  {
    dial.setRotation(dial.getRotation() + deltaRotation);
  }

  public void addTilt(float deltaTilt)
  {
    dial.setTilt(dial.getTilt() + deltaTilt);
  }

  public boolean isPaused()
  {
    return false;
  }
}
