/*
 * Wraps a Kotlin Function0 as a Runnable, where run() calls invoke() and drops its result.
 */
package app.purchase2;

import kotlin.jvm.functions.Function0;

public final class InvokeRunnable implements Runnable {
   public final Function0 function;

   @Override
   public final void run() {
      this.function.invoke();
   }

   public InvokeRunnable(Function0 function) {
      this.function = function;
   }
}
