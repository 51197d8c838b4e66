/*
 * Presents a featured carousel, a gallery of product cards built from the record_list of one
 * category_spotlight page. load wraps each record in a ProductState and waits for every cover
 * image before it reports the presenter as loaded. bind then checks access for products not marked
 * locked, sets each one's state, and only afterwards builds the adapter and wires up the gallery.
 * clear and refresh keep the selected position across a detach by swapping in a one-card
 * placeholder adapter and then restoring the real one.
 */
package app.widget.carousel;

import agi.app.AGIBaseApplication;
import agi.app.R;
import agi.app.purchase.ProductState;
import agi.app.widget.carousel.CustomGallery;
import agi.client.catalog.Content;

import app.callback2.BitmapCallback;
import app.catalog.ContentItem;
import app.catalog.Page;
import app.catalog.presenter.Result;
import app.categories.grid.GridContract;
import app.categories.list.ContentView;
import app.categories.list.DensityUtils;
import app.entitlement.AccessCheck;
import app.template.Template;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.RectF;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.List;

public class FeaturedCarouselPresenter implements Template {

    public final Context context;
    public final Page collection;

    /**
     * Null until load finds at least one record.
     */
    public List<ProductState> products;

    public final GridContract.GridOptions sectionData = new GridContract.GridOptions();
    public int loadedCount = 0;
    public CustomGallery gallery;
    /**
     * Saved gallery position, or -1 when none has been saved; bindView and refresh restore it.
     */
    public int selectedPosition = -1;
    public ProductCarouselAdapter adapter;
    public ContentView.ContentListener clickHandler;

    public FeaturedCarouselPresenter(Context context, Page collection) {
        this.context = context;
        this.collection = collection;
    }

    /**
     * Uses the first page whose template id equals category_spotlight, ignoring case; if there is
     * none, a new Page built with that id is used instead.
     */
    public static final FeaturedCarouselPresenter create(Context context, List<Page> collections) {
        // look for data from template
        Page interest = null;
        for (Page collection : collections) {
            if (isSpotlight(collection.getTemplate())) {
                interest = collection;
                break;
            }
        }

        interest = interest == null ? new Page("category_spotlight") : interest;

        return new FeaturedCarouselPresenter(context, interest);
    }

    public static boolean isSpotlight(String templateId) {
        return "category_spotlight".equalsIgnoreCase(templateId);
    }

    @Override
    public void bind(final GridContract.GridHost host, final ContentView.ContentListener clickHandler) {
        // The access checks finish before the view is built, so cards first appear with their
        // final locked or unlocked state.
        this.clickHandler = clickHandler;
        ensureUnlocked(host, new DoneCallback() {
            @Override
            public void onDone() {
                bindView(host, clickHandler);
            }
        });
    }

    @Override
    public GridContract.GridOptions getRenderer() {
        return sectionData;
    }

    /**
     * Remembers the selected position and gives the gallery a placeholder adapter.
     */
    @Override
    public void clear() {
        if (gallery != null) {
            // selectedPosition is read before the adapter swap so that refresh and bindView can
            // restore it; while cleared, the gallery holds a one-card adapter instead of the real
            // one.
            selectedPosition = gallery.getSelectedItemPosition();
            ProductState empty = new ProductState(new ContentItem());
            ArrayList<ProductState> data = new ArrayList<ProductState>();
            data.add(empty);
            ProductCarouselAdapter emptyAdapter = new ProductCarouselAdapter(context, data, null);
            // give the gallery an adapter to hold invalid states
            gallery.setAdapter(emptyAdapter);

        }
    }

    @Override
    public void refresh(final GridContract.GridHost host) {
        // Restores the real adapter and saved position right away, then reruns the access checks;
        // bind runs them once more before bindView rebuilds the adapter.
        if (gallery != null) {
            gallery.setAdapter(adapter);
            if (selectedPosition != -1) {
                gallery.setSelection(selectedPosition);
            }
        }
        ensureUnlocked(host, new DoneCallback() {
            @Override
            public void onDone() {
                bind(host, clickHandler);
            }
        });
    }

    @Override
    public String getTemplateId() {
        return "category_spotlight";
    }

    @Override
    public void load(Template.TemplateLoadListener loadListener) {
        // Add each product in the response's record list into the products storage:
        ArrayList<ContentItem> recordList = new ArrayList<ContentItem>();
        // record_list is read from the page's context map and cast to an ArrayList of ContentItem;
        // a missing context or key ends up as an empty list.
        if (collection.getContext() != null) {
            recordList = (ArrayList<ContentItem>) collection.getContext().get("record_list");
        }
        if (recordList == null) {
            recordList = new ArrayList<ContentItem>();
        }

        // If we didn't get any product objects, report an empty result.
        if (recordList.size() == 0) {
            // With no records, onError gets an EmptyResult and onLoaded is never called.
            loadListener.onError(new Result.EmptyResult());
        } else {

            products = new ArrayList<ProductState>();
            for (int i = 0; i < recordList.size(); i++) {
                products.add(new ProductState(recordList.get(i)));
            }

            loadProductCovers(loadListener);
        }
    }

    public final void loadProductCovers(final Template.TemplateLoadListener loadListener) {
        loadedCount = 0;
        if (products == null) {
            return;
        }
        // Products without an image URL are counted at once, and the others when their bitmap
        // callback runs, whatever bitmap it delivers; with three products, one of them without an
        // image, onLoaded fires after the second image callback.
        for (final Content product : products) {
            // No image? Go ahead and count it as loaded.
            if (TextUtils.isEmpty(product.getImageUrl())) {
                countLoadedProduct(loadListener);
                continue;
            }

            int imageSize = DensityUtils.computeDensity(context);
            product.loadImage(imageSize, new BitmapCallback() {
                @Override
                public void onBitmapLoaded(Bitmap bm) {
                    countLoadedProduct(loadListener);
                }
            });

        }
    }

    public void ensureUnlocked(final GridContract.GridHost host, final DoneCallback callback) {
        // The callback runs at once when there are no products, when the application reports no
        // active purchase, when the host has no pending AccessCheck, or when every product is
        // already marked locked.
        if (products == null) {
            callback.onDone();
            return;
        }

        ArrayList<IndexedProduct> unverified = new ArrayList<IndexedProduct>();
        final ArrayList<ContentItem> done = new ArrayList<ContentItem>();
        if (!((AGIBaseApplication) context.getApplicationContext()).hasActivePurchase()) {
            callback.onDone();
            return;
        }

        // Each product keeps its index so that its result updates the slot it was asked for.
        for (int i = 0; i < products.size(); i++) {
            ContentItem product = products.get(i);
            if (product != null && !product.isLocked()) {
                unverified.add(new IndexedProduct(product, i));
            }
        }

        AccessCheck entitlements = host.getPending();
        if (entitlements == null || unverified.size() == 0) {
            callback.onDone();
            return;
        }

        // check access for each product not marked as locked
        final List<IndexedProduct> pending = unverified;
        for (final IndexedProduct indexed : pending) {
            entitlements.checkAccess(indexed.product, new AccessCheck.AccessCallback() {
                @Override
                public void onResult(ContentItem product, Boolean available) {
                    if (available) {
                        products.get(indexed.index).setState(ProductState.State.UNLOCKED);
                    } else {
                        products.get(indexed.index).setState(ProductState.State.LOCKED);
                    }
                    done.add(product);

                    // done counts the answers; the callback runs when that count equals the number
                    // of checks sent, so it waits for the last answer.
                    if (done.size() == pending.size()) {
                        callback.onDone();
                    }
                }
            });
        }
    }

    public final void bindView(GridContract.GridHost host, final ContentView.ContentListener listener) {

        View container = host.getContainer();
        gallery = (CustomGallery) container.findViewById(R.id.featured_card_carousel);
        // Without the carousel view in the host container nothing is bound, and adapter keeps its
        // previous value.
        if (gallery == null) {
            return;
        }

        adapter = new ProductCarouselAdapter(context, products, host.getPending());
        gallery.setAdapter(adapter);

        int count = products == null ? 0 : products.size();
        // With no saved position, starts at the multiple of the card count nearest the middle of
        // the adapter's range, so it shows the first card with room to scroll both ways; with 4
        // cards the adapter reports Integer.MAX_VALUE, the middle is 1073741823, and subtracting
        // the remainder 3 gives 1073741820, which maps to card 0.
        int startPosition = selectedPosition == -1 ? CarouselPositions.centerPosition(gallery.getAdapter(), count) : selectedPosition;
        gallery.setSelection(startPosition);
        gallery.setUnselectedAlpha(1.0f);

        ImageView message = (ImageView) container.findViewWithTag("carousel_message");
        if (message != null) {
            final CarouselMessage carouselMessage = new CarouselMessage(message);
            gallery.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    if (carouselMessage.getView() != null) {
                        carouselMessage.show();
                        // Position 0 only shows the message view, without picking a new message.
                        if (position != 0) {
                            carouselMessage.showNextMessage();
                        }
                    }

                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {}
            });
        }

        gallery.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Ignore the click while the gallery is not interactive.
                if (!gallery.isInteractive()) {
                    return;
                }

                // Find the index of this item.
                // click on the card
                selectedPosition = gallery.getSelectedItemPosition();
                ContentItem data = (ContentItem) parent.getItemAtPosition(position);
                // Gallery positions are virtual, so the position is reduced modulo the card count
                // before it reaches the listener; position 1073741821 with 4 cards becomes 1.
                position = parent.getAdapter() instanceof ProductCarouselAdapter
                        ? (position % (((ProductCarouselAdapter) parent.getAdapter()).getCardCount()))
                        : position;
                listener.onCardClick(data, new RectF(), position);
            }
        });

        gallery.invalidate();

    }

    public final void countLoadedProduct(TemplateLoadListener loadListener) {
        loadedCount++;
        if (loadedCount >= products.size()) {
            loadListener.onLoaded(this);
        }
    }

    public static class IndexedProduct {
        public final ContentItem product;
        public final int index;

        public IndexedProduct(ContentItem product, int index) {
            this.product = product;
            this.index = index;
        }
    }

    public interface DoneCallback {
        void onDone();
    }
}
