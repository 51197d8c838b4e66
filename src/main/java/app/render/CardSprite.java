package app.render;

/**
 * Has no state of its own. Tilt changes only relay spin requests, and are skipped when no callback
 * is set.
 */
public class CardSprite extends RotaryDial {
   public CardSprite(int first, int second) {
      super(first, second);
   }

   @Override
   public void onTiltBelow() {
      // Tilting below acts the same as detach.
      this.onDetach();
   }

   @Override
   public void onDetach() {
      if (this.getCallback() != null) {
         this.getCallback().startReverseSpin();
      }

   }

   @Override
   public void onTiltAbove() {
      if (this.getCallback() != null) {
         this.getCallback().startSpin();
      }

   }
}
