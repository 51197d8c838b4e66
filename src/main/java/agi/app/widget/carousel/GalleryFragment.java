/*
 * Hosts a CustomGallery of featured cards, loads its content, opens a preview when a card is
 * tapped, and reports browsing analytics. onResume calls refreshCarousel, which fetches the page
 * list through cardLoader once (root first, then the "/" page of the returned session) and caches
 * it in cards; loadCarousel then loads account access asynchronously and posts showCarousel to the
 * UI thread. showCarousel builds a GridHost and, on first use, a presenter whose template binds
 * the grid and click listener once loaded. A card click animates the selected view in and then
 * starts the preview for result with request code 13; onActivityResult animates it back out and
 * may forward to card editing. onStart resets the browse counter that onStop reports.
 */
package agi.app.widget.carousel;

import agi.analytics.Event;
import agi.app.AGIBaseApplication;
import agi.app.AGIFragment;
import agi.app.ActivityDelegate;
import agi.app.AgiAppIntent;
import agi.app.R;
import agi.app.dialog.MessageDialogFragment;
import agi.client.catalog.Content;

import android.app.Activity;
import android.content.Intent;
import android.graphics.RectF;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import androidx.fragment.app.FragmentActivity;

import app.entitlement.AccessCheck;
import app.entitlement.OwnedProductsLoader;
import app.account.AccountServices;
import app.analytics.order.CategoryTracker;
import app.categories.grid.GridContract;
import app.categories.list.ContentView;
import app.fragment.CarouselAnimator;
import app.fragment.DeepLinkData;
import app.widget.carousel.FeaturedCarouselPresenter;
import app.template.Template;
import app.catalog.ContentItem;
import app.catalog.Page;
import app.catalog.Session;
import app.catalog.presenter.ContentCallbackAdapter;
import app.catalog.presenter.ContentSource;
import app.catalog.presenter.Result;
import app.util2.Logger;

import java.util.List;

import javax.inject.Inject;

/**
 * Shows a featured card carousel.
 */
public class GalleryFragment extends AGIFragment
{
    public CustomGallery gallery;
    public CarouselAnimator animator;
    public GridContract.GridHost carousel;
    public Template catalog;
    /**
     * Last access result passed to showCarousel; compared by reference to choose between
     * refreshing and rebuilding the grid host.
     */
    public AccessCheck selection;
    /**
     * Filled in onAttach from the default display; launchCardPreview passes half its width and
     * height as the preview origin.
     */
    public DisplayMetrics metrics;
    public AccountServices dataSource;
    public ActivityDelegate activityDelegate;
    public ViewGroup container;
    /**
     * Set only by openCardFromIntent, so returning from a deep-linked preview skips animateOut,
     * because that preview was opened directly rather than through animateIn; onActivityResult
     * clears it again.
     */
    public boolean suppressAnimation = false;
    /**
     * Page list from the first fetch; while null, refreshCarousel fetches it, and afterwards it is
     * reused on every resume.
     */
    public List<Page> cards;
    /**
     * The host activity when it implements OnLoadListener, otherwise null, which also keeps
     * openCardFromIntent from running after a load.
     */
    public GalleryFragment.OnLoadListener loadListener;
    
    @Inject public ContentSource cardLoader;
    
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent returnIntent)
    {
        // Any activity still running for this request code is finished before the result is
        // handled.
        getActivity().finishActivity(requestCode);

        // Request code 13 is the one launchCardPreview uses for every preview.
        if (requestCode == 13)
        {
            if (this.suppressAnimation)
            {
                this.suppressAnimation = false;
            }
            else if (this.animator != null && this.gallery != null)
            {
                this.animator.animateOut((ViewGroup)this.gallery.getSelectedView(), null);
            }

            if (resultCode == Activity.RESULT_OK && returnIntent != null)
            {
                // On a successful return, the preview's detail and product id extras are forwarded
                // to the edit-card action; the product id comes back as a string and is sent on as
                // a long.
                Intent intent = new Intent(AgiAppIntent.toIntentAction(AgiAppIntent.Action.EDIT_CARD));
                intent.putExtra("agi.app.extras.detail", returnIntent.getStringExtra("agi.app.extras.detail"));
                intent.putExtra("agi.app.extras.product_id", Long.parseLong(returnIntent.getStringExtra("agi.app.extras.product_id")));
                activityDelegate.startActivity(getActivity(), intent);
            }
        }
        else
        {
            super.onActivityResult(requestCode, resultCode, returnIntent);
        }
    }
    
    @Override
    public void onAttach(Activity activity)
    {
        super.onAttach(activity);
        
        this.metrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(this.metrics);
        
        if (activity instanceof GalleryFragment.OnLoadListener)
        {
            this.loadListener = (GalleryFragment.OnLoadListener)activity;
        }
        else
        {
            Logger.warn(String.format("%s doesn't implement GalleryFragment.onLoadListener", activity.getClass().getName()));
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState)
    {
        super.onCreateView(inflater, parent, savedInstanceState);
        // The inflated layout is kept in container because showCarousel later builds each GridHost
        // from it.
        this.container = (ViewGroup)inflater.inflate(R.layout.gallery, parent, false);
        this.gallery = (CustomGallery)this.container.findViewById(R.id.featured_card_carousel);
        this.activityDelegate = new ActivityDelegate.DefaultActivityDelegate();

        this.dataSource = new AccountServices(getContext());
        this.animator = new CarouselAnimator(getContext());

        return (this.container);
    }

    @Override
    public void onResume()
    {
        super.onResume();
        this.refreshCarousel();
    }

    @Override
    public void onStart()
    {
        super.onStart();
        // Resetting to 0 here means the value onStop reports covers only scrolling since this
        // start.
        this.gallery.setMaxSelectedPosition(0);
        lifecycle.trackScreen(getActivity(), Event.Screen.CardCarousel);
    }

    @Override
    public void onStop()
    {
        super.onStop();
        
        Event event = new Event();
        event.setCategory(Event.Category.Navigational);
        event.setAction(Event.Action.Browse);
        // Example: if scrolling reached card 3, the event gets BROWSE_CAROUSEL yes with
        // CAROUSEL_INDEX "3"; never leaving card 0 reports only no.
        if (this.gallery.getMaxSelectedPosition() > 0)
        {
            event.putAttribute(Event.Attribute.BROWSE_CAROUSEL, Event.Value.YES);
            event.putAttributeText(Event.Attribute.CAROUSEL_INDEX, String.valueOf(this.gallery.getMaxSelectedPosition()));
        }
        else
        {
            event.putAttribute(Event.Attribute.BROWSE_CAROUSEL, Event.Value.NO);
        }
        lifecycle.trackEvent(event);
        
        // The presenter is cleared but kept, so the next showCarousel with a new selection
        // refreshes it instead of creating another.
        GridContract grid = this.catalog;
        if (grid != null)
        {
            grid.clear();
        }
    }

    public final void openCardFromIntent()
    {
        DeepLinkData mDeepLinkData = new DeepLinkData(getActivity().getApplicationContext(), getActivity().getIntent());
        // Only a deep link that can still be consumed and carries a content id opens a card; the
        // card built from it has just the id and title, and previewCard opens it with no zoom and
        // no carousel index.
        if (mDeepLinkData.canConsume() && mDeepLinkData.hasContentId())
        {
            Content content = mDeepLinkData.consumeProduct();

             ContentItem card = new ContentItem();
                card.setId(content.getId());
                card.setTitle2(content.getTitle());
 
                this.suppressAnimation = true;
                this.previewCard(card);
        }
    }

    public final void launchCardPreview(final ContentItem card, float zoom, final int index)
    {
    	String id = card.getId();

        Intent intent = new Intent(AgiAppIntent.toIntentAction(AgiAppIntent.Action.VIEW_CARD_DISPLAY));
        
        // The image URL goes in as the optional parent-info extra when the card is unlocked or has
        // a non-empty image URL; a locked card without one gets no such extra.
        if (!card.isLocked() || !TextUtils.isEmpty(card.getImageUrl2()))
        {
        	intent.putExtra("agi.app.extras.preview_activity_show_parent_info_optional", card.getImageUrl2());
        }
                
        // Screen center in pixels; a 1080 by 1920 display gives 540 and 960.
        intent.putExtra("agi.app.extras.preview_activity_x_optional", this.metrics.widthPixels / 2);
        intent.putExtra("agi.app.extras.preview_activity_y_optional", this.metrics.heightPixels / 2);
        
        intent.putExtra("agi.app.extras.detail", id);
        
        intent.putExtra("agi.app.extras.product_id", card.getId());
        intent.putExtra("agi.util.PurchaseManager.extra_purchase_sku", card.getPath());
        
        // A zoom of 0, as previewCard passes, leaves the zoom extra out.
        if (zoom != 0.0f)
        {
        	intent.putExtra("agi.app.extras.preview_activity_zoom_optional", zoom);
        }
        
        // Request code 13 routes the result back to onActivityResult.
        this.activityDelegate.startActivityForResult(this, intent, 13);

        // The product number is set before the tracker builds its event.
        CategoryTracker.setProductNumber(card.getId());
        Event event = (new CategoryTracker(Event.Category.CardView, Event.Action.Open)).getEvent();
        event.putAttribute(Event.Attribute.CARD_SELECTED_FROM, Event.Value.FROM_GALLERY);
        // An index of -1, as previewCard passes, adds no carousel index attribute.
        if (index != -1)
        {
            event.putAttributeText(Event.Attribute.CAROUSEL_INDEX, String.valueOf(index));
        }
        lifecycle.trackEvent(event);
    }
    
    public final void previewCardWithZoom(ContentItem card, final int index)
    {
        // getDimension returns the resource value in pixels as a float.
        float zoom = this.getResources().getDimension(R.dimen.carousel_card_display_zoom);
        this.launchCardPreview(card, zoom, index);
    }

    public final void previewCard(ContentItem card)
    {
        this.launchCardPreview(card, 0.0f, -1);
    }
    
    public final void refreshCarousel()
    {
        if (this.cards != null)
        {
            // With the page list cached, no fetch is made and access loading starts at once.
            this.loadCarousel();
        }
        else
        {
            ContentCallbackAdapter contentOpenedListener = new ContentCallbackAdapter()
            {
                @Override
                public void onListLoaded(List<Page> list)
                {
                    super.onListLoaded(list);
                    GalleryFragment.this.cards = list;
                    GalleryFragment.this.loadCarousel();
                }
                
                @Override
                public void onSectionLoaded(Session s)
                {
                    super.onSectionLoaded(s);
                    // The root fetch delivers a session first; fetching its "/" page with this
                    // same callback then delivers the list to onListLoaded.
                    GalleryFragment.this.cardLoader.fetchWebpage("/", s, this);
                }
            };
            cardLoader.fetchRoot(contentOpenedListener);
        }
    }

    public final void loadCarousel()
    {
        final Activity activity = this.getActivity();
        // A detached fragment loads nothing; the next onResume tries again.
        if (activity == null)
        {
            return;
        }

        this.dataSource.createSessionManager().loadAccess(new OwnedProductsLoader.OwnedProductsCallback()
        {
            @Override
            public void onAccessLoaded(final AccessCheck access)
            {
                // The fragment may have been detached while access was loading.
                if (GalleryFragment.this.getActivity() != null && GalleryFragment.this.isAdded())
                {
                    // showCarousel touches views, so the access result is handed to the UI thread.
                    GalleryFragment.this.getActivity().runOnUiThread(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            GalleryFragment.this.showCarousel(access);
                        }
                    });
                }
            }
        });
    }

    public final void showCarousel(AccessCheck selection)
    {
        // Only the identical access object counts as the same selection; an equal but distinct one
        // rebuilds the host.
        boolean sameSelection = this.selection != null && this.selection == selection;
        this.selection = selection;

        if (sameSelection)
        {
            if (this.carousel != null)
            {
                this.catalog.refresh(this.carousel);
            }
        }
        else
        {
            // Each new selection gets a fresh host built from container, the loader and the access
            // result.
            this.carousel = new GridContract.GridHost(this.container, cardLoader, selection);

            ContentView.ContentListener listener = new ContentView.ContentListener()
            {
                @Override
                public void onCardClick(final ContentItem card, RectF projection, final int index)
                {
                    CategoryTracker.setProductNumber(card.getId());
                    // The preview waits until animateIn on the selected view finishes, then opens
                    // with the resource zoom and the tapped index.
                    Animation.AnimationListener animationListener = new Animation.AnimationListener()
                    {
                        @Override
                        public void onAnimationEnd(Animation animation)
                        {
                            GalleryFragment.this.previewCardWithZoom(card, index);

                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {}

                        @Override
						public void onAnimationStart(Animation animation) {}
                    };

                    if (GalleryFragment.this.gallery != null) {
                        if (GalleryFragment.this.animator != null) {
                            GalleryFragment.this.animator.animateIn((ViewGroup) GalleryFragment.this.gallery.getSelectedView(), animationListener);
                        }
                    }
                }

                @Override
                public void onSubcategoryRequested(ViewGroup parent, int position, Content data) {}
            };

            GridContract grid = this.catalog;
            if (grid == null)
            {
                // The presenter is created only once, from cards, which refreshCarousel fills
                // before loadCarousel runs on the paths in this class.
                this.catalog = FeaturedCarouselPresenter.create(this.getActivity(), cards);
                // While the application reports an active purchase, a message dialog is shown
                // until the template finishes loading or fails.
                if (this.getActivity() != null && ((AGIBaseApplication)this.getActivity().getApplicationContext()).hasActivePurchase())
                {
                    MessageDialogFragment.showIfAbsent(this.getActivity().getSupportFragmentManager());
                }

                this.catalog.load(new Template.TemplateLoadListener()
                {
                    @Override
                    public void onLoaded(Template data)
                    {
                        FragmentActivity activity = GalleryFragment.this.getActivity();
                        // The fragment may have been detached while the catalog was loading.
                        if (activity == null)
                        {
                            return;
                        }
                        MessageDialogFragment.dismissIfShowing(activity.getSupportFragmentManager());
                        // bind reads the carousel field as it is when loading ends;
                        // openCardFromIntent runs only when a load listener exists, right after it
                        // is told the carousel is ready.
                        data.bind(carousel, listener);
                        if (loadListener != null)
                        {
                            loadListener.onCarouselLoaded();
                            openCardFromIntent();
                        }
                    }

                    @Override
                    public void onError(Result error) {
                        FragmentActivity activity = GalleryFragment.this.getActivity();
                        if (activity != null)
                        {
                            MessageDialogFragment.dismissIfShowing(activity.getSupportFragmentManager());
                        }
                        // On error the dialog is dismissed and the failure logged; the carousel
                        // stays unbound.
                        Logger.error("Could not load carousel due to a catalog error " + error.getPayload());
                    }
                });
            }
            else
            {
                // An existing presenter is pointed at the newly built host.
                grid.refresh(this.carousel);
            }
        }
    }
    
    /**
     * Implemented by the host activity, which onAttach checks; onCarouselLoaded fires after the
     * presenter created in showCarousel finishes loading its template.
     */
    public interface OnLoadListener
    {
        void onCarouselLoaded();
    }
}
