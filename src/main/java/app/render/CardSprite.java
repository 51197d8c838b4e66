package app.render;

/**
 * Has no state of its own. Opening the card past 30 degrees plays the card's sound and closing
 * or detaching stops it; without a sound player nothing happens.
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
         this.getCallback().stop();
      }

   }

   @Override
   public void onTiltAbove() {
      if (this.getCallback() != null) {
         this.getCallback().play();
      }

   }
}
