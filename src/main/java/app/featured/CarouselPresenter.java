/*
 * Presents a horizontal, snapping card carousel for one spotlight page. load turns the page's
 * record_list into ProductState objects and reports loaded only after every image step has been
 * counted. bind runs checkUnlocks, which sets checked products to LOCKED or UNLOCKED, and then
 * builds the carousel in setupCarousel. productStates is shared by these steps, so load must run
 * before bind; otherwise checkUnlocks finds no products and setupCarousel gets a null list. A
 * scroll listener keeps the stored carousel position and the caption in step with the card the
 * user drags to.
 */
package app.featured;

import agi.app.AGIBaseApplication;
import agi.app.R;
import agi.app.purchase.ProductState;
import agi.client.catalog.Content;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.PointF;
import android.graphics.RectF;
import android.os.Handler;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.categories.grid.GridContract;
import app.categories.list.ContentView;
import app.categories.list.DensityUtils;
import app.template.Template;
import app.callback2.BitmapCallback;
import app.catalog.ContentItem;
import app.catalog.Page;
import app.catalog.presenter.Result;
import app.entitlement.AccessCheck;

import com.callelin.carousel.CarouselRecyclerView;

import androidx.recyclerview.widget.LinearSmoothScroller;
import androidx.recyclerview.widget.LinearSnapHelper;
import androidx.recyclerview.widget.SnapHelper;

import java.util.ArrayList;
import java.util.List;

public class CarouselPresenter implements Template {

    /**
     * Signals that the access checks have finished, so the next step may proceed.
     */
    public interface UnlockCallback {

        void onComplete();
    }

    public final Context context;
    public final Page source;

    public final GridContract.GridOptions contentState = new GridContract.GridOptions();

    public FeaturedProductAdapter adapter;
    /**
     * Built by load and updated in place by checkUnlocks; its order matches the carousel positions
     * and the indexes kept in ProductRef.
     */
    public List<ProductState> productStates;
    public CarouselRecyclerView carouselView;

    public RecyclerView.OnScrollListener scrollListener;
    public final CarouselSpacingDecoration spacingDecoration;
    /**
     * Number of products whose image step has ended in the current loadAllImages pass.
     */
    public int pendingCount = 0;
    /**
     * Kept so refresh can bind again with the same listener.
     */
    public ContentView.ContentListener currentSelection;
    public final SnapHelper snapHelper = new LinearSnapHelper();

    public CarouselPresenter(Context context, Page source) {
        this.context = context;
        this.source = source;
        this.spacingDecoration = new CarouselSpacingDecoration(context);
    }

    /**
     * Picks the first page whose template matches category_spotlight in any letter case. If none
     * matches, it builds an empty page with that id, so a presenter is always returned.
     */
    public static final CarouselPresenter create(Context context, List<Page> pages) {
        Page found = null;
        for (Page p : pages) {
            if (isSpotlight(p.getTemplate())) {
                found = p;
                break;
            }
        }
        if (found == null) {
            found = new Page("category_spotlight");
        }
        return new CarouselPresenter(context, found);
    }

    @Override
    public void bind(GridContract.GridHost host, ContentView.ContentListener selection) {
        this.currentSelection = selection;
        // setupCarousel waits for the access checks, so the cards are built after the lock states
        // are set.
        checkUnlocks(host, new UnlockCallback() {
            @Override
            public void onComplete() {
                setupCarousel(host, selection);
            }
        });
    }

    @Override
    public String getTemplateId() {
        return "category_spotlight";
    }

    @Override
    public GridContract.GridOptions getRenderer() {
        return contentState;
    }

    @Override
    public void refresh(GridContract.GridHost host) {
        // Re-runs the checks and then calls bind, which checks again. Because setupCarousel
        // returns early once an adapter exists, a refresh after the first bind only updates
        // product states.
        checkUnlocks(host, new UnlockCallback() {
            @Override
            public void onComplete() {
                bind(host, currentSelection);
            }
        });
    }

    @Override
    public void clear() {

    }

    @Override
    public void load(TemplateLoadListener loadListener) {

        ArrayList<ContentItem> list = new ArrayList<>();
        // The page context map must hold an ArrayList of ContentItem under record_list; any other
        // type fails this cast.
        if (source.getContext() != null) {
            list = (ArrayList<ContentItem>) source.getContext().get("record_list");
        }

        if (list == null) {
            list = new ArrayList<>();
        }

        // A missing or empty list is reported as EmptyResult and leaves productStates untouched.
        if (list.size() == 0) {
            loadListener.onError(new Result.EmptyResult());
            return;
        }

        productStates = new ArrayList<>();

        for (int i = 0; i < list.size(); i++) {
            ContentItem ci = list.get(i);
            ProductState ps = new ProductState(ci);
            productStates.add(ps);
        }

        //now load the images for these products
        loadAllImages(loadListener);
    }

    public final LinearLayoutManager createLayoutManager(final Context context) {
        return new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false) {

            @Override
            public void smoothScrollToPosition(RecyclerView recyclerView, RecyclerView.State state, int position) {
                // use a custom SmoothScroller to scroll to a particular position

                RecyclerView.SmoothScroller smoothScroller = new LinearSmoothScroller(recyclerView.getContext()) {

                    // Return the direction
                    @Override
                    public PointF computeScrollVectorForPosition(int targetPosition) {
                        return super.computeScrollVectorForPosition(targetPosition);
                    }

                    // scroll speed per pixel
                    @Override
                    public float calculateSpeedPerPixel(DisplayMetrics displayMetrics) {
                        // Milliseconds per pixel. At 480 dpi each pixel takes 1/480 ms, so one
                        // inch of scrolling takes 1 ms at any screen density.
                        return 1f / displayMetrics.densityDpi;
                    }
                };

                smoothScroller.setTargetPosition(position);
                startSmoothScroll(smoothScroller);
            }
        };
    }

    public final void loadAllImages(final TemplateLoadListener listener) {
        // Resets the count so each pass starts from zero.
        pendingCount = 0;
        if (productStates == null)
            return;

        for (final Content c : productStates) {
            // Items with no image URL are counted at once; if no item has one, onLoaded fires
            // before this method returns.
            if (TextUtils.isEmpty(c.getImageUrl())) {
                onItemLoaded(listener);
                continue;
            }

            c.loadImage(DensityUtils.computeDensity(context), new BitmapCallback() {
                @Override
                public void onBitmapLoaded(Bitmap bitmap) {
                    onItemLoaded(listener);
                }
            });
        }
    }

    /**
     * Sets each checked product to UNLOCKED or LOCKED and then calls the callback. It finishes at
     * once when there are no products, no active purchase, no pending AccessCheck from the host,
     * or nothing to check.
     */
    public void checkUnlocks(final GridContract.GridHost render, final UnlockCallback callback) {
        if (productStates == null) {
            callback.onComplete();
            return;
        }

        final ArrayList<ProductRef> undecidedSubset = new ArrayList<>();
        final ArrayList<ContentItem> unlocks = new ArrayList<>();

        Context applicationContext = context.getApplicationContext();
        AGIBaseApplication app = (AGIBaseApplication) applicationContext;
        if (!app.hasActivePurchase()) {
            //cannot check for unlocks if there is no active purchase.
            callback.onComplete();
            return;
        }

        // Only items that are not locked are checked, each paired with its list index.
        for (int i = 0; i < productStates.size(); i++) {
            ContentItem p = productStates.get(i);
            if (p != null && !p.isLocked()) {
                undecidedSubset.add(new ProductRef(p, i));
            }
        }

        AccessCheck pending = render.getPending();
        if (pending == null || undecidedSubset.size() == 0) {
            callback.onComplete();
            return;
        }

        for (final ProductRef ref : undecidedSubset) {
            pending.checkAccess(ref.product, new AccessCheck.AccessCallback() {
                @Override
                public void onResult(ContentItem content, Boolean allowed) {
                    if (allowed) {
                        ProductState ps = productStates.get(ref.index);
                        ps.setState(ProductState.State.UNLOCKED);
                    }
                    else {
                        productStates.get(ref.index).setState(ProductState.State.LOCKED);
                    }

                    // Results may arrive in any order; the callback runs when the count of results
                    // equals the count of checks, for example on the third of three results.
                    unlocks.add(content);
                    if (unlocks.size() == undecidedSubset.size()) {
                        callback.onComplete();
                    }
                }
            });
        }
    }

    public final void setupCarousel(GridContract.GridHost render, final ContentView.ContentListener selection) {
        // The carousel is built once per presenter; later binds keep the existing adapter and
        // views.
        if (adapter != null) {
            return;
        }

        View containerView = render.getContainer();

        carouselView = (CarouselRecyclerView) containerView.findViewById(R.id.featured_card_carousel);

        adapter = new FeaturedProductAdapter(getContext(), productStates);
        // A click sends the card's ProductState to the selection listener, with an empty rectangle
        // and 0.
        carouselView.setOnItemClickListener(viewHolder -> {
            ProductState productBinder = viewHolder.getBinding().getProductState();
            if (productBinder != null) {
                selection.onCardClick(productBinder, new RectF(), 0);
            }
        });
        carouselView.setAdapter(adapter);

        final LinearLayoutManager manager = createLayoutManager(context);
        carouselView.setLayoutManager(manager);
        carouselView.addItemDecoration(spacingDecoration);

        // Detaching first clears any earlier RecyclerView from the helper before it attaches to
        // this one.
        snapHelper.attachToRecyclerView(null);
        snapHelper.attachToRecyclerView(carouselView);

        // Steps back one card from the stored position: a stored 3 opens at 2, while 0 stays at 0.
        int pos = carouselView.getPosition();
        if (pos > 0) {
            pos--;
        }

        carouselView.scrollToPosition(pos);

        final int target = pos;
        Handler handler = new Handler();

        // smooth-scroll to the same position shortly after the carousel appears
        handler.postDelayed(() -> carouselView.smoothScrollToPosition(target), 100);

        // The caption is optional; without a view tagged carousel_message, no message holder or
        // scroll listener is set up.
        ViewGroup container = containerView.findViewWithTag("carousel_message");
        if (container != null) {
            CarouselMessageHolder text = new CarouselMessageHolder(container);
            showMessageForPosition(text);
            // Removing the old listener first keeps a single listener updating the caption.
            if (scrollListener != null) {
                carouselView.removeOnScrollListener(scrollListener);
            }
            scrollListener = createScrollListener(text, manager);
            carouselView.addOnScrollListener(scrollListener);
        }
    }

    public final RecyclerView.OnScrollListener createScrollListener(final CarouselMessageHolder text, final RecyclerView.LayoutManager layoutManager) {
        return new RecyclerView.OnScrollListener() {

            // Set only by a drag, so scrolls started in code, such as the delayed smooth scroll,
            // settle without changing the position or the caption.
            public Boolean dragging = false;

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                // 1: dragging
                if (newState == 1)
                    dragging = true;

                // 0: idle after a drag
                if (newState == 0 && dragging) {
                    dragging = false;
                    snapHelper.findSnapView(layoutManager);
                    // After the snap, the card nearest the center becomes the stored carousel
                    // position and a new caption is chosen for it.
                    View centerView = snapHelper.findSnapView(layoutManager);
                    carouselView.setPosition(layoutManager.getPosition(centerView));
                    showMessageForPosition(text);
                }
            }
        };
    }

    public final void showMessageForPosition(CarouselMessageHolder text) {
        if (text.getView() != null) {
            // Passes the stored carousel position, so position 0 always shows the secondary
            // caption set.
            text.showRandomMessage(carouselView.getPosition());
        }
    }

    public Context getContext() {
        return context;
    }

    public static boolean isSpotlight(String template) {
        return "category_spotlight".equalsIgnoreCase(template);
    }

    /**
     * Fires onLoaded once the count reaches the number of products, for example on the third call
     * when there are three.
     */
    public final void onItemLoaded(TemplateLoadListener listener) {
        pendingCount++;
        if (pendingCount >= productStates.size()) {
            listener.onLoaded(this);
        }
    }

    /**
     * Lets an asynchronous access result update the matching entry in productStates.
     */
    public static class ProductRef {

        public final ContentItem product;
        public final int index;

        public ProductRef(ContentItem product, int index) {
            this.product = product;
            this.index = index;
        }
    }
}
