package app.purchase2;

import com.revenuecat.purchases.Store;

// Maps each store to its case index in switch statements.
public final class StoreOrdinalMap {
   /**
    * Indexed by ordinal, and stores other than the two below keep value 0.
    */
   public static final int[] $SwitchMap$com$revenuecat$purchases$Store = new int[Store.values().length];

   static {
      $SwitchMap$com$revenuecat$purchases$Store[Store.PLAY_STORE.ordinal()] = 1;
      $SwitchMap$com$revenuecat$purchases$Store[Store.AMAZON.ordinal()] = 2;
   }
}
