/*
 * Generates the card's textures as bitmaps on a background AsyncTask and reports the outcome
 * through a listener. The task builds a list of texture names, adding glitter and foil entries
 * when the card has them. It loads each name through a TextureFactory that shares one
 * CanvasRenderer, then loads any image URIs that renderer lists under keys not yet filled. The
 * first failure, or a cancel reported by the listener, stops further loading, and onPostExecute
 * delivers exactly one of cancel, error or the bitmap map.
 */
package app.render;

import agi.app.product.RenderableCard;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;

import app.render.texture.GeneratedTexture;
import app.render.texture.TextureFactory;
import app.util2.Logger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TextureLoader {

    public TextureLoader() {}

    public void start(RenderableCard card, TextureLoadListener listener, Context context) {
        // Passing the application context means the task does not hold the caller's context while
        // it runs in the background.
        new TextureLoadTask(card, listener, context.getApplicationContext()).execute();
    }

    public interface TextureLoadListener {
        /**
         * Polled before each texture in the background and again when the task finishes;
         * cancelling relies on this, not on AsyncTask.cancel.
         */
        boolean isCancelled();
        void onCanceled();
        void onError();
        void onLoaded(Map<String, Bitmap> entries);
    }

    public static class TextureLoadTask extends AsyncTask<Void, Void, Void> {

        public Map<String, Bitmap> bitmaps;
        public final RenderableCard card;
        public final TextureFactory factory;
        public final TextureLoadListener listener;
        public final CanvasRenderer renderer;
        public final Context context;
        /**
         * Set by storeTexture on the first failed texture and checked before each further load.
         */
        public boolean failed;

        public TextureLoadTask(RenderableCard card, TextureLoadListener listener, Context context) {
            this.bitmaps = new HashMap<>();
            this.listener = listener;
            this.context = context;
            this.card = card;
            this.renderer = new CanvasRenderer(context);
            this.factory = new TextureFactory(this.card, this.renderer, this.context);
        }

        public final GeneratedTexture createFromUri(Uri uri) {
            return this.factory.createFromUri(uri);
        }

        public final GeneratedTexture createFromName(String name) {
            return this.factory.createFromName(name);
        }

        @Override
        public Void doInBackground(Void... params) {
            List<String> textures = new ArrayList<>();
            textures.add("foc");
            textures.add("ioc-left");
            textures.add("ioc-right");
            textures.add("boc");
            // The order matters for stopping: names after a failure or a cancel are never
            // attempted.
            if (this.card.hasGlitter()) {
                textures.add("glitter-color");
                textures.add("glitter-size");
                textures.add("glitter-density");
            }
            if (this.card.hasFoil()) {
                textures.add("texture");
                textures.add("shine");
            }
            for (String name : textures) {
                if (this.listener.isCancelled() || this.failed) {
                    break;
                }
                this.loadByName(name);
            }
            // A URI whose key was already filled by a named texture is skipped, so the name-based
            // bitmap wins over a URI with the same key.
            if (this.renderer.getImageUris() != null) {
                for (Map.Entry<String, Uri> entry : this.renderer.getImageUris().entrySet()) {
                    if (this.listener.isCancelled() || this.failed) {
                        break;
                    }
                    if (!this.bitmaps.containsKey(entry.getKey())) {
                        this.loadByUri(entry.getKey(), entry.getValue());
                    }
                }
            }
            return null;
        }

        public final void loadByName(String name) {
            this.storeTexture(name, this.createFromName(name));
        }

        public final void loadByUri(String name, Uri uri) {
            this.storeTexture(name, this.createFromUri(uri));
        }

        @Override
        public void onPostExecute(Void aVoid) {
            // Cancellation takes precedence over failure, and in either case the partly filled map
            // is not passed on.
            if (this.listener.isCancelled()) {
                this.listener.onCanceled();
            } else {
                if(this.failed) {
                    this.listener.onError();
                } else {
                    this.listener.onLoaded(this.bitmaps);
                }
            }
        }

        public final void storeTexture(String name, GeneratedTexture texture) {
            try {
                // A null texture makes this line throw; catching the exception records a failure
                // instead of ending the task with an exception.
                this.bitmaps.put(name, texture.getBitmap());
            } catch (NullPointerException e) {
                Logger.error(String.format("Texture Generation failed: %s", e.getMessage()));
                this.failed = true;
            }
        }
    }
}
