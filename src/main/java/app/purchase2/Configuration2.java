/*
 * Holds the purchase setup as one object that only Builder creates. Builder takes the context and
 * API key up front and starts the store at PLAY_STORE. It leaves the user id and executor null and
 * account sharing false until the setters change them. Its setters return the builder, so calls
 * can be chained before build(). The Configuration2 constructor reads each value back through the
 * builder's getters, so the built object does not follow later changes to the builder.
 */
package app.purchase2;

import android.content.Context;

import com.revenuecat.purchases.Store;

import java.util.concurrent.ExecutorService;

public class Configuration2 {
   public final Context context;
   public final String apiKey;
   public final String appUserId;
   public final boolean allowSharingPlayStoreAccount;
   public final ExecutorService executorService;
   public final Store store;

   public final String getApiKey() {
      return this.apiKey;
   }

   public final String getAppUserId() {
      return this.appUserId;
   }

   public final Context getContext() {
      return this.context;
   }

   public final boolean isAllowSharingPlayStoreAccount() {
      return this.allowSharingPlayStoreAccount;
   }

   public final ExecutorService getExecutorService() {
      return this.executorService;
   }

   public final Store getStore() {
      return this.store;
   }

   /**
    * Copies all six values at construction, so building twice from one builder with a setter call
    * in between yields two objects that differ only in that value.
    */
   public Configuration2(Configuration2.Builder builder) {
      super();
      this.context = builder.getContext();
      this.apiKey = builder.getApiKey();
      this.appUserId = builder.getAppUserId();
      this.allowSharingPlayStoreAccount = builder.isAllowSharingPlayStoreAccount();
      this.executorService = builder.getExecutorService();
      this.store = builder.getStore();
   }

   public static class Builder {
      public ExecutorService executorService;
      public final Context context;
      public final String apiKey;
      public Store store;
      public boolean allowSharingPlayStoreAccount;
      public String appUserId;

      public final String getApiKey() {
         return this.apiKey;
      }

      public final String getAppUserId() {
         return this.appUserId;
      }

      public final Context getContext() {
         return this.context;
      }

      public final boolean isAllowSharingPlayStoreAccount() {
         return this.allowSharingPlayStoreAccount;
      }

      public final ExecutorService getExecutorService() {
         return this.executorService;
      }

      public final Store getStore() {
         return this.store;
      }

      public Builder(Context context, String apiKey) {
         super();
         this.context = context;
         this.apiKey = apiKey;
         // None of the setters changes the store, so it stays PLAY_STORE unless the public field
         // is written directly.
         this.store = Store.PLAY_STORE;
      }

      public final Configuration2.Builder setAppUserId(String appUserId) {
         this.appUserId = appUserId;
         return this;
      }

      public final Configuration2.Builder setAllowSharingPlayStoreAccount(boolean allowSharingPlayStoreAccount) {
         this.allowSharingPlayStoreAccount = allowSharingPlayStoreAccount;
         return this;
      }

      public final Configuration2.Builder setExecutorService(ExecutorService service) {
         this.executorService = service;
         return this;
      }

      /**
       * Each call returns a new Configuration2 from the builder's current values.
       */
      public Configuration2 build() {
         return new Configuration2(this);
      }
   }
}
