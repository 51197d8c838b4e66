/*
 * Loads a card and its sound for a preview and hands both to a CardRequest together. setupPreview
 * picks how CardLoader builds the card; its listener sets the finish flags and calls loadCard,
 * which starts a TextureLoader for the images and, when there is a sound, an AudioFetcher. Each
 * loader reports back through an onLoaded overload that sets imageLoaded or audioReady, and
 * tryRender delivers only once both are set, so whichever half finishes last triggers delivery.
 * onCanceled and onError clear both flags, then reset or fail the request.
 */
package app.render;

import agi.apiclient.content.ECard;
import agi.app.product.RenderableCard;
import agi.product.RenderableProduct;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.text.TextUtils;

import app.catalog.ContentItem;
import app.render.svg.CardLoader;
import app.util2.Logger;

import java.util.List;
import java.util.Map;

public class CardPreviewController implements TextureLoader.TextureLoadListener, AudioFetcher.DownloadListener {
   public AudioFetcher audioLoader;
   public boolean imageLoaded;
   public Map<String, Bitmap> images;
   public boolean audioReady;
   public TextureLoader cardLoader;
   public RenderableCard card;
   public SoundPlayer loadedData;
   public CardRequest callback;
   public CardLoader productSource;
   /** The voice message handed to the preview, played instead of the card's own sound. */
   public String audioMessage;

   public CardPreviewController() {
   }

   public CardPreviewController(CardLoader productSource) {
      this.productSource = productSource;
   }

   // Extracts the numeric product id from the last path segment; -1 when missing or invalid.
   public final long parseProductId(String productUri) {
      if (productUri != null && !"".equals(productUri)) {
         // Example: "items/42" gives the segment "42" and returns 42, while "items/abc" logs the
         // parse error and falls through to -1.
         String segment = Uri.parse(productUri).getLastPathSegment().toString();

         try {
            return Long.parseLong(segment);
         } catch (NumberFormatException e) {
            Logger.error(String.format("Invalid product %s", e.getMessage()));
         }
      }
      return -1L;
   }

   public final void tryRender() {
      // Runs after each half finishes; the first call finds one flag still false and does nothing,
      // the second delivers.
      if (this.imageLoaded && this.audioReady) {
         this.callback.deliver(this.card, this.images, this.loadedData);
      }

   }

   @Override
   public boolean isCancelled() {
      // Once the request is done, the loaders are told the load is cancelled.
      return this.callback.isDone();
   }

   public void loadCard(RenderableProduct product, CardRequest request, Context context) {
      // The cast requires the product to be a RenderableCard; any other type throws
      // ClassCastException.
      this.card = (RenderableCard)product;
      this.callback = request;
      this.cardLoader = new TextureLoader();
      this.cardLoader.start(this.card, this, context);
      Uri audioUri = TextUtils.isEmpty(this.audioMessage) ? this.card.getAudioAssetUri() : Uri.parse(this.audioMessage);
      // With no sound to fetch, audio counts as ready at once, so the image load alone decides
      // delivery.
      if (audioUri == null) {
         this.audioReady = true;
      } else {
         this.audioLoader = new AudioFetcher();
         this.audioLoader.fetch(audioUri, this, context);
      }

   }

   @Override
   public void onCanceled() {
      // Clearing both flags keeps a half that finishes later from delivering to a cancelled
      // request.
      this.imageLoaded = false;
      this.audioReady = false;
      this.callback.reset();
   }

   @Override
   public void onError() {
      this.imageLoaded = false;
      this.audioReady = false;
      this.callback.fail();
   }

   @Override
   public void onLoaded(SoundPlayer player) {
      this.audioReady = true;
      this.loadedData = player;
      this.tryRender();
   }

   @Override
   public void onLoaded(Map<String, Bitmap> bitmaps) {
      this.imageLoaded = true;
      this.images = bitmaps;
      this.tryRender();
   }

   public void setupPreview(ContentItem item, ECard eCard, final CardRequest request, final Context context) {
      String finishings;
      if (eCard != null) {
         finishings = eCard.getDigitalFinishings();
      } else {
         finishings = "";
      }

      // Either source turns an effect on: finishings of "foil,glitter" enable both, and with no
      // eCard the empty string leaves only the item's own flags.
      final boolean hasGlitter = finishings.contains("glitter") || item.hasGlitter();
      final boolean hasFoil = finishings.contains("foil") || item.hasShineAndTexture();

      CardLoader.CardListener listener = new CardLoader.CardListener() {
         @Override
         public void onError(String message) {
            request.fail();
         }

         @Override
         public void onLoaded(RenderableCard loaded) {
            // The chosen finishes go onto the built card before its images and sound are loaded.
            loaded.setHasGlitter(hasGlitter);
            loaded.setHasFoil(hasFoil);
            CardPreviewController.this.loadCard(loaded, request, context);
         }
      };
      String svg;
      if (eCard != null) {
         svg = eCard.getSvg();
      } else {
         svg = null;
      }

      // Source order: a non-empty SVG, else the eCard's page texts with its product id (-1 when it
      // cannot be parsed), else the item's default card.
      if (!TextUtils.isEmpty(svg)) {
         this.productSource.loadCard(item, listener, svg);
      } else if (eCard != null) {
         List<String> pageTexts = eCard.getPageTexts();
         this.productSource.createPageImageCard(pageTexts, listener, this.parseProductId(eCard.getProduct()));
      } else {
         this.productSource.loadDefaultCard(item, listener);
      }

   }

   public void startPreview(ContentItem item, CardRequest request, Context context) {
      // With no eCard, the finish flags come from the item alone and the default card is loaded.
      this.setupPreview(item, null, request, context);
   }
}
