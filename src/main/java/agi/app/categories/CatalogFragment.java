/*
 * Shows a catalog as a stack of pages inside a ViewAnimator, one page per ContentView, and moves
 * forward and back through them with slide animations. The injected presenter loads root or child
 * content and reports through catalogListener, which passes the entries to populateEntries only
 * while shouldPopulate is set. populateEntries adds the page views, records category titles with
 * CategoryTracker and flips to the last page. navigateBack drops later pages and shows the
 * previous one. The animating flag is set before each flip and cleared when any slide animation
 * ends, and back presses are swallowed while it is set.
 */
package agi.app.categories;

import agi.analytics.Event;
import agi.app.R;
import agi.app.categories.views.ViewType;
import agi.client.catalog.Content;

import android.app.Activity;
import android.graphics.RectF;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ProgressBar;
import android.widget.ViewAnimator;

import app.analytics.order.CategoryTracker;
import app.categories.list.ContentView;
import app.categories.list.ProgressContract;
import app.categories.view.loader.CatalogListener;
import app.categories.view.loader.CatalogLoader;
import app.util2.Logger;
import app.catalog.AppItem;
import app.catalog.ContentItem;

import java.util.List;

import javax.inject.Inject;

public class CatalogFragment extends Hilt_CatalogFragment implements ContentView.ContentListener {
    /**
     * Callbacks for the host activity: onEntriesLoaded fires after each populate, and
     * onEntryRestored fires after a back navigation with the page that is now shown.
     */
    public interface CatalogDelegate extends ContentView.ContentListener {
        void onEntriesLoaded(List<ContentView> entries);

        void onEntryRestored(ContentView currentEntry);
    }

    /**
     * No-op delegate used when the host activity does not implement CatalogDelegate, so every call
     * through delegate can skip null checks.
     */
    public static class DefaultCatalogDelegate implements CatalogDelegate {
        @Override
        public void onCardClick(ContentItem content, RectF rect, int position) {
        }

        @Override
        public void onSubcategoryRequested(ViewGroup container, int position, Content content) {
        }

        @Override
        public void onEntriesLoaded(List<ContentView> entries) {
        }

        @Override
        public void onEntryRestored(ContentView currentEntry) {
        }
    }

    public CatalogDelegate delegate;
    public Animation slideInFromRightAnimation;
    public Animation slideInFromLeftAnimation;
    public Animation slideOutToRightAnimation;
    public Animation slideOutToLeftAnimation;
    public ViewAnimator flipper;
    public ViewGroup root;
    public ProgressContract loadingIndicator;
    /**
     * True from the start of a flip until one of the four slide animations reports its end;
     * handleBackPressed returns true without navigating while it is set.
     */
    public boolean animating = false;
    /**
     * Gate for the next onCatalogLoaded result: each load request sets it, and consuming a result
     * or pressing back clears it, so a result that arrives after back is ignored.
     */
    public boolean shouldPopulate = true;
    @Inject
    public CatalogLoader presenter;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // The cast throws when the activity does not implement CatalogDelegate; the warning is
            // logged and the null check below installs the no-op delegate.
            delegate = (CatalogDelegate) activity;
        } catch (ClassCastException exception) {
            Logger.warn(
                    String.format("Host activity does not implement CatalogFragmentDelegate: %s",
                            exception.getMessage())
            );
        }
        if (delegate == null) delegate = new DefaultCatalogDelegate();
    }

    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState
    ) {
        root = (ViewGroup) inflater.inflate(R.layout.categories, container, false);
        // The flipper is found by its tag, and an existing loadingIndicator is kept so one
        // assigned earlier survives view recreation.
        flipper = (ViewAnimator) root.findViewWithTag("catalog_flipper");
        if (loadingIndicator == null) {
            ProgressBar loader = root.findViewById(R.id.loader);
            loadingIndicator = new ProgressContract.ProgressIndicator(loader);
        }
        return root;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Each resume reloads the catalog: the root categories when no page is shown, otherwise
        // the current page, with the indicator visible until its load completes.
        refresh();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The animations and their end listeners must exist before any flip, because the flips set
        // them on the flipper and rely on them to clear animating.
        loadAnimations();
    }

    public final void loadAnimations() {
        slideOutToRightAnimation = AnimationUtils.loadAnimation(
                getActivity(),
                R.anim.categories_slide_out_to_right
        );
        slideOutToLeftAnimation = AnimationUtils.loadAnimation(
                getActivity(),
                R.anim.categories_slide_out_to_left
        );
        slideInFromRightAnimation = AnimationUtils.loadAnimation(
                getActivity(),
                R.anim.categories_slide_in_from_right
        );
        slideInFromLeftAnimation = AnimationUtils.loadAnimation(
                getActivity(),
                R.anim.categories_slide_in_from_left
        );
        attachAnimationListeners();
    }

    public ContentView getCurrentEntry() {
        if (flipper != null && flipper.getCurrentView() != null) {
            // Each flipper child carries its ContentView as a tag, set in populateEntries; this
            // returns null before any page has been added.
            return (ContentView) flipper.getCurrentView().getTag();
        }
        return null;
    }

    public final boolean isProductEntry(ContentView entry) {
        // Grid and list product pages count as product entries, and populateEntries and
        // navigateBack remove such a page when it sits directly before the current one.
        return entry != null && (
                entry.getViewType() == ViewType.PRODUCT_GRID ||
                        entry.getViewType() == ViewType.PRODUCT_LIST
        );
    }

    public void loadRootCategories() {
        shouldPopulate = true;
        presenter.loadRoot(catalogListener);
    }

    public void loadContent(Content content) {
        shouldPopulate = true;
        presenter.loadContent(content, catalogListener);
    }

    public void refresh() {
        if (getCurrentEntry() == null) {
            loadRootCategories();
        } else {
            loadingIndicator.show();
            getCurrentEntry().load(new ContentView.CompletionListener() {
                @Override
                public void onComplete() {
                    loadingIndicator.hide();
                }
            });
        }
    }

    public int getCurrentIndex() {
        return flipper.indexOfChild(flipper.getCurrentView());
    }

    public final boolean isInSubcategory() {
        // Any shown page other than CATEGORY_LIST counts as a subcategory, so back is handled
        // here; on a category list, or with no page, back is left to the host.
        return getCurrentEntry() != null && getCurrentEntry().getViewType() != ViewType.CATEGORY_LIST;
    }

    public boolean handleBackPressed() {
        // Cleared first so that a load still in flight cannot push a new page after the user goes
        // back.
        shouldPopulate = false;
        loadingIndicator.hide();
        if (animating) return true;
        if (isInSubcategory()) {
            navigateBack();
            return true;
        } else {
            // Leaving the catalog from its top level clears the tracked category path.
            CategoryTracker.clearCategories();
        }
        return false;
    }

    public final void removeEntryAt(int index) {
        View entry = flipper.getChildAt(index);
        ContentView view = (ContentView) entry.getTag();
        // The listener is detached and the page cleared before the view is removed, so the
        // ContentView stops calling back into this fragment.
        view.setListener(null);
        view.clear();
        entry.setTag(null);
        flipper.removeView(entry);
    }

    public final void applyForwardAnimations() {
        flipper.setInAnimation(slideInFromRightAnimation);
        flipper.setOutAnimation(slideOutToLeftAnimation);
    }

    public final void attachAnimationListeners() {
        slideInFromLeftAnimation.setAnimationListener(new AnimationEndListener());
        slideInFromRightAnimation.setAnimationListener(new AnimationEndListener());
        slideOutToRightAnimation.setAnimationListener(new AnimationEndListener());
        slideOutToLeftAnimation.setAnimationListener(new AnimationEndListener());
    }

    public class AnimationEndListener implements Animation.AnimationListener {
        @Override
        public void onAnimationStart(Animation animation) {
        }

        @Override
        public void onAnimationRepeat(Animation animation) {
        }

        @Override
        public void onAnimationEnd(Animation animation) {
            animating = false;
        }
    }

    public final boolean hasPreviousProductEntry() {
        if (flipper.getChildCount() > 1) {
            // getChildAt returns null for an index outside the children, such as -1 when the first
            // child is shown, and the null check covers that. With three children and index 2
            // shown, child 1 is checked.
            View previousEntry = flipper.getChildAt(getCurrentIndex() - 1);
            if (previousEntry != null) {
                return isProductEntry((ContentView) previousEntry.getTag());
            }
        }
        return false;
    }

    public final void showLastEntry() {
        // Only flips when more than one page exists; with three children it shows index 2. With a
        // single child nothing animates, so animating stays false.
        if (flipper.getChildCount() > 1) {
            applyForwardAnimations();
            animating = true;
            int index = flipper.getChildCount();
            flipper.setDisplayedChild(index - 1);
        }
    }

    public final void navigateBack() {
        // The caller must ensure a current entry exists, as isInSubcategory does. For an AppItem
        // page, a back event is tracked and its title is removed from the category path before the
        // flip.
        if (getCurrentEntry().getContent() instanceof AppItem) {
            lifecycle.trackEvent(new CategoryTracker(Event.Category.Navigational, Event.Action.Back).getEvent());
            CategoryTracker.removeCategory(((AppItem) getCurrentEntry().getContent()).getTitle());
        }
        animating = true;
        flipper.setInAnimation(slideInFromLeftAnimation);
        flipper.setOutAnimation(slideOutToRightAnimation);
        // a product entry right before the current one is dropped instead of being shown again
        if (hasPreviousProductEntry()) {
            flipper.removeViewAt(getCurrentIndex() - 1);
        }
        removeEntriesAfterDisplayed();
        flipper.showPrevious();
        delegate.onEntryRestored(getCurrentEntry());
        getCurrentEntry().load(null);
    }

    public final void removeEntriesAfterDisplayed() {
        int index = flipper.getChildCount();
        if (index > 1) {
            int curIndex = flipper.getDisplayedChild();
            // A NullPointerException during removal prints its trace and ends the loop, which
            // leaves any remaining children in place.
            for (int i = curIndex + 1; i < index; i++) {
                try {
                    removeEntryAt(i);
                } catch (NullPointerException e) {
                    e.printStackTrace();
                    return;
                }
            }
        }
    }

    @Override
    public void onCardClick(ContentItem content, RectF rect, int position) {
        // Cards without content are ignored and never reach the delegate.
        if (content != null) {
            delegate.onCardClick(content, rect, position);
        }
    }

    @Override
    public void onSubcategoryRequested(ViewGroup container, int position, Content content) {
        // The delegate hears of the request first, then the child content is loaded with
        // shouldPopulate set so its result is shown.
        delegate.onSubcategoryRequested(container, position, content);
        shouldPopulate = true;
        loadContent(content);
    }

    /**
     * The listener passed to every presenter load. It hides the indicator on each result, even one
     * that is then discarded because shouldPopulate is false.
     */
    public CatalogListener catalogListener = new CatalogListener() {
        @Override
        public void onStart() {
            loadingIndicator.show();
        }

        @Override
        public void onCatalogLoaded(List<ContentView> entries) {
            loadingIndicator.hide();
            if (shouldPopulate) {
                shouldPopulate = false;
                populateEntries(entries);
            }
        }
    };

    public final void populateEntries(List<ContentView> entries) {
        boolean shouldTrackCategory = false;
        boolean isPrimpPack = false;
        // Pages after the displayed one are removed first, so new pages are appended directly
        // after the current page.
        removeEntriesAfterDisplayed();
        for (final ContentView entry : entries) {
            if (entry.getContent() instanceof AppItem) {
                AppItem item = (AppItem) entry.getContent();
                // the primo packs landing page itself is not tracked
                if (!item.getClickUrl().equals("/primo-packs")) {
                    shouldTrackCategory = true;
                    // For example, a click URL of "/primo-packs/x" records the title under primo
                    // packs, while "/shoes" records it as a product category.
                    if (item.getClickUrl().contains("primo-packs")) {
                        CategoryTracker.putPrimoPacksCategory(item.getTitle());
                        isPrimpPack = true;
                    } else {
                        CategoryTracker.putProductCategory(item.getTitle());
                    }
                }
            }
            entry.setListener(this);
            // The container is tagged with its entry. If the container is not already a flipper
            // child, its root view is tagged and added instead, so getCurrentEntry can read the
            // tag from whichever view the flipper holds.
            final ViewGroup container = entry.getContainer();
            View view = container;
            container.setTag(entry);
            if (flipper.indexOfChild(view) == -1) {
                view = container.getRootView();
                view.setTag(entry);
                flipper.addView(view);
            }
            // After each added page, a product page sitting directly before the current one is
            // removed.
            if (hasPreviousProductEntry()) {
                removeEntryAt(getCurrentIndex() - 1);
            }
            entry.refresh();
        }
        // At most one Open event is tracked per populate, using the PrimoPacks category if any
        // primo packs title was seen and Navigational otherwise; none is tracked when no AppItem
        // title was recorded.
        if (shouldTrackCategory) {
            Event.Category category;
            if (isPrimpPack) {
                category = Event.Category.PrimoPacks;
            } else {
                category = Event.Category.Navigational;
            }
            lifecycle.trackEvent(new CategoryTracker(category, Event.Action.Open).getEvent());
        }
        // Flips to the newest page first, then tells the delegate which entries were loaded.
        showLastEntry();
        delegate.onEntriesLoaded(entries);
    }
}
