/*
 * Shows a carousel of card pages and opens a preview screen for a card that is tapped or named by
 * the activity's launch intent. On each resume, refreshCardsIfNeeded fetches the catalog root and
 * then its "/" page and caches the pages in cards. setupCarouselFromCatalog then asks the injected
 * loader for an access check, and bindCarousel receives it on the UI thread. bindCarousel builds a
 * GridHost adapter and, the first time, a presenter-made Template, which it loads and then binds
 * with a click listener that plays a pop-out animation before opening the card. Previews start for
 * result with request code 13, which onActivityResult handles, and onStop logs a browse event and
 * clears the loader.
 */
package com.callelin.carousel;

import agi.analytics.Event;
import agi.app.AGIBaseApplication;
import agi.app.ActivityDelegate;
import agi.app.AgiAppIntent;
import agi.app.dialog.MessageDialogFragment;
import agi.client.catalog.Content;

import android.app.Activity;
import android.content.Intent;
import android.graphics.RectF;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import androidx.fragment.app.FragmentActivity;

import app.analytics.order.CategoryTracker;
import app.categories.grid.GridContract.GridHost;
import app.categories.list.ContentView.ContentListener;
import app.fragment.CarouselAnimator;
import app.fragment.DeepLinkData;
import app.template.Template;
import app.catalog.ContentItem;
import app.catalog.Page;
import app.catalog.Session;
import app.catalog.presenter.ContentCallbackAdapter;
import app.catalog.presenter.ContentSource;
import app.catalog.presenter.Result;
import app.entitlement.AccessCheck;
import app.entitlement.OwnedProductsLoader;
import app.util2.Logger;

import com.callelin.R;

import app.featured.CarouselPresenter;

import java.util.List;

import javax.inject.Inject;

/**
 * A fragment for displaying a carousel of cards.
 */
public class GalleryFragment extends Hilt_GalleryFragment {
    /**
     * Injected by the base class at attach time; setupCarouselFromCatalog calls loadAccess on it
     * to get the access check passed to bindCarousel.
     */
    @Inject
    public OwnedProductsLoader catalogLoader;
    /**
     * The access check last passed to bindCarousel, compared by reference to choose between
     * rebuilding the adapter and only refreshing it.
     */
    public AccessCheck currentSource;

    /** Interface for listening for the carousel having been loaded. */
    public interface OnLoadListener {
        /**
         * Invoked once the loaded template has been bound to the adapter, just before a card from
         * the launch intent is opened.
         */
        void onCarouselReady();
    }

    /** The helper class for launching activities. */
    public ActivityDelegate activityDelegate;
    /** The carousel view. */
    public CarouselRecyclerView carouselView;
    /** The carousel reference adapter. */
    public GridHost carouselAdapter;
    /** The loader for a carousel. */
    public Template carouselLoader;
    /** The animator for pop-out animations. */
    public CarouselAnimator cardAnimator;
    /** The catalog source. */
    @Inject
    public ContentSource catalog;
    /** The loaded cards. Null forces a reload from the catalog. */
    public List<Page> cards;
    /** The listener for signalling when data has been loaded */
    public OnLoadListener loadListener;
    /**
     * The boolean that keeps track of whether the display started this
     * fragment and gave it an intent to launch a card.
     */
    public boolean launchedFromIntent = false;

    /**
     * Filled in onAttach from the default display; startCardPreviewActivity uses half its width
     * and height as the preview origin.
     */
    public DisplayMetrics displayMetrics;
    /**
     * Root of the inflated gallery layout, handed to the GridHost that bindCarousel creates.
     */
    public ViewGroup rootView;

    /**
     * Restores the carousel position that onSaveInstanceState stored under the "carousel" key; a
     * fresh start has no bundle and keeps the view's own starting position.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (savedInstanceState != null) {
            if (savedInstanceState.containsKey("carousel")) {
                int pos = savedInstanceState.getInt("carousel");
                carouselView.setPosition(pos);
            }
        }
    }

    /**
     * Handles the result of a preview started with request code 13 and passes every other code to
     * the superclass.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Finishes any activity this host started with the same request code before the result is
        // handled.
        getActivity().finishActivity(requestCode);
        if (requestCode == 13) {
            // A preview opened from the launch intent only resets the flag, so the next preview
            // opened from the carousel is handled as a carousel one.
            if (launchedFromIntent) {
                launchedFromIntent = false;
            } else {
                if (cardAnimator != null && carouselView != null) {
                    carouselView.getSelectedItem().getBinding().getProductState().isLocked();
                }
            }

            getActivity();
            // On success the preview returns a detail string and a product id as a string; the id
            // is parsed to a long and sent with the detail to the edit-card screen, and a missing
            // or non-numeric id makes parseLong throw NumberFormatException.
            if (resultCode == Activity.RESULT_OK && data != null) {
                final Intent shareIntent = new Intent(AgiAppIntent.toIntentAction(AgiAppIntent.Action.EDIT_CARD));
                shareIntent.putExtra("agi.app.extras.detail", data.getStringExtra("agi.app.extras.detail"));
                shareIntent.putExtra(
                        "agi.app.extras.product_id", Long.parseLong(data.getStringExtra("agi.app.extras.product_id")));
                activityDelegate.startActivity(getActivity(), shareIntent);
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Captures display metrics for preview positioning and uses the activity as the OnLoadListener
     * when it implements it; otherwise a warning is logged and loadListener stays null, so
     * bindCarousel skips both the ready callback and the intent launch.
     */
    @Override
    public void onAttach(final Activity activity) {
        super.onAttach(activity);
        displayMetrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);

        try {
            loadListener = (OnLoadListener) activity;
        } catch (ClassCastException e) {
            Logger.warn(String.format("%s doesn't implement GalleryFragment.onLoadListener",
                    activity.getClass().getName()));
        }
    }

    @Override
    public View onCreateView(
            final LayoutInflater inflater,
            final ViewGroup container,
            final Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        super.onCreateView(inflater, container, savedInstanceState);
        // Inflated without attaching, because the fragment manager adds the returned view to the
        // container itself.
        rootView = (ViewGroup) inflater.inflate(R.layout.gallery, container, false);
        carouselView = (CarouselRecyclerView) rootView.findViewById(R.id.featured_card_carousel);
        activityDelegate = new ActivityDelegate.DefaultActivityDelegate();
        // The delegate and animator are recreated with each view; while carouselView or
        // cardAnimator is null a card tap plays no animation and so opens no preview.
        cardAnimator = new CarouselAnimator(getContext());
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, so a cached cards list is rebound without a new catalog fetch.
        refreshCardsIfNeeded();
    }

    @Override
    public void onSaveInstanceState(final Bundle outState) {
        super.onSaveInstanceState(outState);
        // Written under the same key that onActivityCreated reads back.
        outState.putInt("carousel", carouselView.getPosition());
    }

    @Override
    public void onStart() {
        super.onStart();
        // Records the carousel screen view each time the fragment becomes visible.
        lifecycle.trackScreen(getActivity(), Event.Screen.CardCarousel);
    }

    @Override
    public void onStop() {
        super.onStop();

        // Records whether the user moved past the first card: position 3 gives BROWSE_CAROUSEL yes
        // with CAROUSEL_INDEX "3", while position 0 gives no and adds no index.
        Event exitGalleryEvent = new Event();
        exitGalleryEvent.setCategory(Event.Category.Navigational);
        exitGalleryEvent.setAction(Event.Action.Browse);
        if (carouselView.getPosition() > 0) {
            exitGalleryEvent.putAttribute(Event.Attribute.BROWSE_CAROUSEL, Event.Value.YES);
            exitGalleryEvent.putAttributeText(
                    Event.Attribute.CAROUSEL_INDEX, String.valueOf(carouselView.getPosition()));
        } else {
            exitGalleryEvent.putAttribute(Event.Attribute.BROWSE_CAROUSEL, Event.Value.NO);
        }
        lifecycle.trackEvent(exitGalleryEvent);

        // The loader object itself is kept, so later bindCarousel calls refresh it with the
        // current adapter instead of loading it again.
        if (carouselLoader != null) {
            carouselLoader.clear();
        }
    }

    /**
     * Binds the carousel to an access check. Passing the same object as last time only refreshes
     * the existing adapter. A first or different check builds a new GridHost, and the template is
     * created and loaded only while carouselLoader is null; after that every new adapter is just
     * refreshed into it.
     */
    public final void bindCarousel(final AccessCheck source) {
        // Check to see if we've already got an adapter set for this source
        final boolean refreshCarousel = currentSource == null || currentSource != source;
        // Replaced only after the comparison above, so the comparison uses the previous check.
        currentSource = source;
        if (!refreshCarousel) {
            // Call refresh on carouselLoader wrapper to refresh the adapter and update the UI
            if (carouselAdapter != null) {
                carouselLoader.refresh(carouselAdapter);
            }
            return;
        }

        // Create a new host adapter and pass into load
        carouselAdapter = new GridHost(rootView, catalog, source);

        // Create a content listener which opens the clicked card after its pop-out animation
        final ContentListener listener = new ContentListener() {

            // Records the product number, then plays the pop-out animation on the carousel's
            // selected item; the preview opens only when that animation ends, and the clicked
            // position is passed on for tracking.
            @Override
            public void onCardClick(final ContentItem item,
                                    final RectF rect,
                                    final int position) {

                CategoryTracker.setProductNumber(item.getId());
                final Animation.AnimationListener animationListener = new Animation.AnimationListener() {

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        openCardPreviewAt(item, position);
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {
                    }

                    @Override
                    public void onAnimationStart(Animation animation) {

                    }
                };
                Log.e("GalleryFragment", "Handling click");
                if (carouselView != null && cardAnimator != null) {
                    cardAnimator.animateIn((ViewGroup) carouselView.getSelectedItem().itemView, animationListener);
                }
            }

            @Override
            public void onSubcategoryRequested(ViewGroup v, int position, Content child) {

            }
        };

        if (carouselLoader == null) {
            // Create the carousel loader from the loaded cards
            carouselLoader = CarouselPresenter.create(getActivity(), cards);

            // When the application reports an active purchase, a message dialog is shown while the
            // template loads; both load callbacks dismiss it.
            if (getActivity() != null && ((AGIBaseApplication) getActivity().getApplicationContext()).hasActivePurchase()) {
                MessageDialogFragment.showIfAbsent(getActivity().getSupportFragmentManager());
            }

            // Load into the carouselLoader
            carouselLoader.load(new Template.TemplateLoadListener() {
                // Dismisses the dialog and logs the payload; nothing is bound, and because
                // carouselLoader is already set, later bindCarousel calls only refresh it.
                @Override
                public void onError(Result result) {
                    FragmentActivity activity = getActivity();
                    if (activity != null) {
                        MessageDialogFragment.dismissIfShowing(activity.getSupportFragmentManager());
                    }
                    Logger.error("Could not load carousel due to a catalog error " + result.getPayload());
                }

                @Override
                public void onLoaded(Template template) {
                    FragmentActivity activity = getActivity();
                    // The fragment may have been detached while the catalog was loading.
                    if (activity == null) {
                        return;
                    }
                    MessageDialogFragment.dismissIfShowing(activity.getSupportFragmentManager());
                    // carouselAdapter is read when the load finishes, so if bindCarousel ran again
                    // meanwhile, the newer adapter is the one bound, together with this call's
                    // listener.
                    template.bind(carouselAdapter, listener);

                    // Notify the attached load listener
                    if (getLoadListener() != null) {
                        // The intent launch sits inside this check, so with no load listener a
                        // deep-linked card is never opened from here.
                        getLoadListener().onCarouselReady();
                        // Launch a card from the launch intent if needed
                        launchCardFromIntentCallback();
                    }
                }
            });
        } else {
            carouselLoader.refresh(carouselAdapter);
        }
    }

    /**
     * Launches a card from the activity's intent if needed.
     */
    public final void launchCardFromIntent() {
        // Reads the activity's launch intent as deep-link data, and only a consumable link that
        // carries a content id opens a preview. A minimal ContentItem holding just the id and
        // title is built, and launchedFromIntent is set so that onActivityResult resets the flag
        // when the preview returns.
        final DeepLinkData linkData =
                new DeepLinkData(getActivity().getApplicationContext(), getActivity().getIntent());
        if (!linkData.canConsume() || !linkData.hasContentId()) {
            return;
        }
        final Content content = linkData.consumeProduct();
        final ContentItem sourceItem = new ContentItem();
        sourceItem.setId(content.getId());
        sourceItem.setTitle(content.getTitle());
        launchedFromIntent = true;
        openCardPreview(sourceItem);
    }

    /** Loads the cards if needed, then sets up the carousel. */
    public final void refreshCardsIfNeeded() {
        // With no cached cards, fetches the catalog root. When the section arrives, the callback
        // fetches its "/" page, passing itself as the callback again, and caches the returned page
        // list before setting up the carousel. Once cards is set, later resumes skip the fetch.
        if (cards == null) {
            final ContentCallbackAdapter callback =
                    new ContentCallbackAdapter() {
                        @Override
                        public void onListLoaded(final List<Page> result) {
                            super.onListLoaded(result);
                            cards = result;
                            setupCarouselFromCatalog();
                        }

                        @Override
                        public void onSectionLoaded(final Session section) {
                            super.onSectionLoaded(section);
                            catalog.fetchWebpage("/", section, this);
                        }
                    };
            catalog.fetchRoot(callback);
        } else {
            setupCarouselFromCatalog();
        }
    }

    /**
     * Checks access and binds the carousel on the UI thread.
     */
    public final void setupCarouselFromCatalog() {
        // Returns early when detached. The access check arrives asynchronously, so its callback
        // checks attachment again and then hands the check to bindCarousel on the UI thread,
        // because bindCarousel creates adapters and touches views.
        if (getActivity() == null) {
            return;
        }
        catalogLoader.loadAccess(
                check -> {
                    if (getActivity() == null || !isAdded()) {
                        // END TASK IMMEDIATELY BECAUSE WE'RE NO LONGER ATTACHED
                        return;
                    }
                    getActivity()
                            .runOnUiThread(
                                    () -> bindCarousel(check));
                });
    }

    /**
     * Returns the load listener.
     */
    public OnLoadListener getLoadListener() {
        return loadListener;
    }

    /**
     * Calls check if a card should be launched from a launch intent.
     */
    public void launchCardFromIntentCallback() {
        launchCardFromIntent();
    }

    /**
     * Builds the view-card intent with the screen centre as the preview origin: a 1080x1920
     * display gives x 540 and y 960, using integer division. Both the detail and the product id
     * carry the item id, and the item path goes in as the purchase sku. A zoom of 0 leaves out the
     * zoom extra, and a position of -1 leaves out the carousel index in the tracking event.
     */
    public final void startCardPreviewActivity(
            final ContentItem item, final float zoom, int carouselPosition) {
        final String contentid = item.getId();

        final Intent showCardIntent =
                new Intent(AgiAppIntent.toIntentAction(AgiAppIntent.Action.VIEW_CARD_DISPLAY));
        // The second image url is added for unlocked items, and for locked items only when it is
        // non-empty; for an unlocked item the value may be empty or null.
        if (!item.isLocked() || !TextUtils.isEmpty(item.getImageUrl2())) {
            showCardIntent.putExtra(
                    "agi.app.extras.preview_activity_show_parent_info_optional", item.getImageUrl2());
        }

        showCardIntent.putExtra("agi.app.extras.preview_activity_x_optional", displayMetrics.widthPixels / 2);
        showCardIntent.putExtra("agi.app.extras.preview_activity_y_optional", displayMetrics.heightPixels / 2);
        showCardIntent.putExtra("agi.app.extras.detail", contentid);
        showCardIntent.putExtra("agi.app.extras.product_id", item.getId());
        showCardIntent.putExtra("agi.util.PurchaseManager.extra_purchase_sku", item.getPath());
        if (zoom != 0.0F) {
            showCardIntent.putExtra("agi.app.extras.preview_activity_zoom_optional", zoom);
        }

        // Uses request code 13, the only code onActivityResult handles itself.
        activityDelegate.startActivityForResult(this, showCardIntent, 13);

        CategoryTracker.setProductNumber(item.getId());
        Event tracker = new CategoryTracker(Event.Category.CardView, Event.Action.Open).getEvent();
        tracker.putAttribute(Event.Attribute.CARD_SELECTED_FROM, Event.Value.FROM_GALLERY);
        if (carouselPosition != -1) {
            tracker.putAttributeText(Event.Attribute.CAROUSEL_INDEX, String.valueOf(carouselPosition));
        }
        lifecycle.trackEvent(tracker);
    }

    public final void openCardPreviewAt(final ContentItem item, final int carouselPosition) {
        // Carousel taps use the zoom from a dimension resource; getDimension returns it converted
        // to pixels for the current display.
        float defaultZoom = getResources().getDimension(R.dimen.carousel_card_display_zoom);
        startCardPreviewActivity(item, defaultZoom, carouselPosition);
    }

    public final void openCardPreview(final ContentItem item) {
        // Used for deep-link launches: zoom 0 and position -1 make startCardPreviewActivity leave
        // out the zoom extra and the carousel index.
        startCardPreviewActivity(item, 0f, -1);
    }
}
