package agi.util;

import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.View;

/**
 * Unlock settings.
 */

public class UnlockSettings implements View.OnTouchListener {

  /**
   * Defines the type of action to check for unlock.
   */

  public enum UnlockMode {

    /**
     * Users touch the screen (or click with a mouse)
     * in a particular area in order to unlock an action.
     */

    TOUCH,

    /**
     * Users touch the screen with multiple fingers at the same time.
     */

    MULTITOUCH
  }

  /**
   * Receives a notification once the unlock action has been performed often enough.
   */

  public interface UnlockListener {

    /**
     * Declares the action as having been unlocked.
     */

    public void onUnlock();

  }

  /**
   * Count of the number of successive user taps inside the area.
   */

  public int tapCount = 0;

  /**
   * Specifies the type of action to check for unlock.
   */

  public final UnlockMode mode;

  /**
   * The area to check for unlock.
   */

  public final RectF area;

  /**
   * Specifies the listener to invoke when unlock has been pressed.
   */

  public final UnlockListener listener;

  /**
   * Specifies how many times the unlock action must be performed in order for the subscriber to be notified.
   */

  public final int requiredTaps;

  /**
   * tapCount is compared with ==, so a requiredTaps of zero or less never unlocks.
   */
  public UnlockSettings(UnlockListener listener, UnlockMode mode, RectF area, int requiredTaps) {
    this.listener = listener;
    this.mode = mode;
    this.area = area;
    this.requiredTaps = requiredTaps;
  }

  /**
   * Updates the tap field then unlocks the page if the required taps were sustained.
   */

  public final void registerTap() {
    tapCount++;
    // With requiredTaps 3, the third tap inside the area fires onUnlock and the count returns to
    // 0.
    if (tapCount == requiredTaps) {
      listener.onUnlock();
      tapCount = 0;
    }
  }

  /**
   * Checks the current mode and the user interaction with the device to unlock an action.
   *
   * @param event The touch event used to perform the gesture.
   */

  public final void handleTouch(MotionEvent event) {
    // Masking drops the pointer index bits, so a second finger going down reads as
    // ACTION_POINTER_DOWN.
    final int action = event.getAction() & MotionEvent.ACTION_MASK;
    switch (mode) {
      case MULTITOUCH:
        // The check applies only when the second finger lands. Other events, and a third finger,
        // leave the count unchanged.
        if (event.getPointerCount() == 2 && action == MotionEvent.ACTION_POINTER_DOWN) {
          float x1 = event.getX(event.getPointerId(0));
          float y1 = event.getY(event.getPointerId(0));
          float x2 = event.getX(event.getPointerId(1));
          float y2 = event.getY(event.getPointerId(1));
          if (area.contains(x1, y1) && area.contains(x2, y2)) {
            registerTap();
          }
          else {
            // A press outside the area ends the streak, so taps must be consecutive.
            tapCount = 0;
          }
        }
        break;
      // Any mode other than MULTITOUCH is handled as TOUCH. A null mode makes the switch throw.
      default:
      case TOUCH:
        if (event.getPointerCount() == 1 && action == MotionEvent.ACTION_DOWN) {
          float x = event.getX();
          float y = event.getY();
          if (area.contains(x, y)) {
            registerTap();
          }
          else {
            tapCount = 0;
          }
        }
        break;
    }
  }

  @Override
  public boolean onTouch(View v, MotionEvent event) {
    this.handleTouch(event);
    // Returning true consumes every event, including those that do not count as taps.
    return true;
  }

}
