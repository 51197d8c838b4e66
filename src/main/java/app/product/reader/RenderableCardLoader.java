/*
 * Builds renderable cards for content items. loadCard takes the given URL, or the item's first
 * "package" tag when the URL is empty. It builds an SvgProductReader and runs it in an AsyncTask,
 * which sends the card or an error to the listener on the main thread. createPageImageCard builds
 * a fixed-size page-image card at once, and loadDefaultCard is loadCard with no URL.
 */
package app.product.reader;

import agi.app.product.PageImageRenderableCard;
import agi.app.product.RenderableCard;

import android.content.Context;
import android.graphics.RectF;
import android.os.AsyncTask;
import android.text.TextUtils;

import app.catalog.ContentItem;
import app.client.ClientConfig;
import app.render.svg.CardLoader;

import java.net.MalformedURLException;
import java.util.List;

public class RenderableCardLoader implements CardLoader {

    public final Context context;

    /**
     * Creates a new <code>RenderableCardLoader</code> given a <code>Context</code>.
     *
     * @param context The current <code>Context</code>.
     */
    public RenderableCardLoader(Context context) {
        this.context = context;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void loadCard(ContentItem item, CardLoader.CardListener callback, String url) {

        // The application object must implement ClientConfig; this cast is outside the try, so a
        // failure here reaches the caller instead of onError.
        ClientConfig config = (ClientConfig) context.getApplicationContext();
        SvgProductReader reader;
        try {
            // If no "package" tag exists, url stays empty and the URL constructor throws
            // MalformedURLException, which is reported through onError.
            if (TextUtils.isEmpty(url)) {
                List<String> tagList = item.getTags().get("package");
                if (tagList != null && tagList.size() > 0)
                    url = tagList.get(0);
            }
            // A non-numeric item id makes parseLong throw, and that lands in the RuntimeException
            // handler below.
            reader = new SvgProductReader(context, url, Long.parseLong(item.getId()), config.getClientId());
            new AsyncCardLoadTask(reader, callback).execute();
        } catch (MalformedURLException e) {
            e.printStackTrace();
            callback.onError(e.getMessage());
        } catch (RuntimeException e) {
            e.printStackTrace();
            callback.onError(e.getMessage());
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void createPageImageCard(List<String> seqImages, CardLoader.CardListener callback, long productId) {
        ClientConfig config = (ClientConfig) context.getApplicationContext();
        // Uses fixed 2775 by 3709 bounds, the same default size SvgProductReader uses when the SVG
        // gives none.
        RectF cardRect = new RectF(0.0F, 0.0F, 2775.0F, 3709.0F);
        callback.onLoaded(new PageImageRenderableCard(seqImages, context, cardRect, productId, config.getClientId()));
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void loadDefaultCard(ContentItem item, CardLoader.CardListener callback) {
        loadCard(item, callback, null);
    }

    /**
     * Asynchronous card creation task.
     */
    public class AsyncCardLoadTask extends AsyncTask<Void, Void, RenderableCard> {

        /**
         * The <code>SvgProductReader</code>.
         */
        public SvgProductReader reader;

        /**
         * The <code>CardListener</code>.
         */
        public CardLoader.CardListener callback;

        /**
         * Creates a new <code>AsyncCardLoadTask</code>.
         *
         * @param reader   The <code>SvgProductReader</code>.
         * @param callback The <code>CardListener</code>.
         */
        public AsyncCardLoadTask(SvgProductReader reader, CardLoader.CardListener callback) {
            this.reader = reader;
            this.callback = callback;
        }

        /**
         * Runs on a worker thread.
         */
        @Override
        public RenderableCard doInBackground(Void... params) {
            return (RenderableCard) reader.read();
        }

        /**
         * Runs on the main UI thread.
         */
        @Override
        public void onPostExecute(RenderableCard card) {
            super.onPostExecute(card);
            // read returns null on the failures it catches, and that null becomes onError here, so
            // the listener gets either onError or onLoaded.
            if (card == null) {
                callback.onError("Renderable card could not be loaded");
                return;
            }
            callback.onLoaded(card);
        }
    }

}
