/*
 * Animates the card thumbnails in and out within the host's container and, for cards that need it,
 * checks ownership and may load parent info. The host activity passes cards through setCard or
 * updateCard. While the fragment is not yet added, the card is stored and replayed from onResume.
 * On finish the host calls animateOutAndDeliverResult, which fades the views and then reports back
 * through the PreviewListener captured in onAttach.
 */
package com.callelin.displaypreview;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import app.catalog.ContentItem;
import app.catalog.presenter.ContentSource;
import app.catalog.presenter.ContentTreeLoader;
import app.entitlement.OwnedProductsLoader;

import com.callelin.R;

import java.util.List;

import javax.inject.Inject;

public class StateFragment extends Hilt_StateFragment {

    /**
     * Last card passed to updateCard; onResume replays it when a refresh was deferred.
     */
    public ContentItem card;
    @Inject public OwnedProductsLoader analytics;
    public PreviewListener listener;
    /**
     * Set when a card arrives before the fragment is added.
     */
    public boolean pendingRefresh = false;
    @Inject public ContentSource previewLoader;

    public View primaryView;
    public View rootView;
    public View secondaryView;

    public static StateFragment newInstance(String productID) {
        Bundle args = new Bundle();
        args.putString("agi.app.extras.product_id", productID);

        StateFragment fragment = new StateFragment();
        fragment.setArguments(args);
        return fragment;
    }

    public static StateFragment newInstanceWithParentInfo(String productID) {
        Bundle args = new Bundle();
        args.putString("agi.app.extras.product_id", productID);
        args.putInt("agi.app.extras.preview_activity_show_parent_info_optional", 1);

        StateFragment fragment = new StateFragment();
        fragment.setArguments(args);
        return fragment;
    }

    public interface PreviewListener {
        void onPreviewResult(int resultCode, Intent data);
    }

    /**
     * Asynchronous: showParentInfo runs from the access callback, and only when the product is
     * reported unavailable.
     */
    public final void showParentInfoIfNeeded(final ContentItem card) {
        analytics.loadAccess(accessor -> accessor.checkAccess(card, (productId, isAvailable) -> {
            //If available, then don't show parent info
            if (!isAvailable) {
                StateFragment.this.showParentInfo(card);
            }
        }));
    }

    public void showParentInfo(ContentItem previewCard) {
        // The presence of the key decides; the int stored by newInstanceWithParentInfo is never
        // read.
        if (this.getArguments().containsKey("agi.app.extras.preview_activity_show_parent_info_optional")) {
            ContentTreeLoader loader = new ContentTreeLoader(previewLoader);
            loader.loadContent(previewCard, new ContentTreeLoader.ContentListCallback() {
                @Override
                public void onLoaded(List<ContentItem> contentTree) {
                    // The loaded tree is not used.
                }
            });
        }
    }

    public void setCard(ContentItem card) {
        updateCard(card, false);
    }

    /**
     * Stores the card first, so a deferred card is not lost. Once the fragment is added, entry
     * animations replay on every call, and the access check runs for a null, locked or
     * section-hidden card.
     */
    public void updateCard(ContentItem card, boolean isSectionHidden) {
        this.card = card;

        if (isAdded() || isVisible()) {
            startEntryAnimations();
            if (card == null || card.isLocked() || isSectionHidden) {
                showParentInfoIfNeeded(card);
            }
        } else {
            // The onResume replay goes through setCard, so the section-hidden flag is false on
            // that pass.
            pendingRefresh = true;
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Hosts that do not implement PreviewListener get no result, though the exit animation
        // still plays.
        if (activity instanceof PreviewListener) {
            listener = (PreviewListener) activity;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // No layout is inflated here: the container itself becomes rootView, and the thumbnails
        // are found in the host's layout and start out invisible.
        rootView = container;
        primaryView = container.findViewById(R.id.thumbnail);
        primaryView.setVisibility(View.INVISIBLE);

        secondaryView = container.findViewById(R.id.app_context_thumbnail);
        secondaryView.setVisibility(View.INVISIBLE);

        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
        if (pendingRefresh) {
            // Cleared before setCard, which sets it again if the fragment is still not added.
            pendingRefresh = false;
            setCard(card);
        }
    }

    public class NoOpAnimationListener implements Animation.AnimationListener {
        @Override
        public void onAnimationEnd(Animation animation) {}
        @Override
        public void onAnimationRepeat(Animation animation) {}
        @Override
        public void onAnimationStart(Animation animation) {}
    }

    public void startEntryAnimations() {
        Animation secondaryAnimation = AnimationUtils.loadAnimation(this.getActivity(), R.anim.abc_fade_in);
        // fillAfter keeps each view at the animation's last frame once it ends.
        secondaryAnimation.setFillAfter(true);
        secondaryView.startAnimation(secondaryAnimation);

        Animation primaryAnimation = AnimationUtils.loadAnimation(this.getActivity(), R.anim.abc_grow_fade_in_from_bottom);
        primaryAnimation.setFillAfter(true);
        primaryView.startAnimation(primaryAnimation);
    }

    public void animateOutAndDeliverResult(final int resultCode, final Intent data) {
        //Reload the primary view
        primaryView = rootView.findViewById(R.id.thumbnail);

        Animation inverse = AnimationUtils.loadAnimation(this.getActivity(), R.anim.abc_fade_out);
        primaryView.startAnimation(inverse);
        // One Animation instance drives both views. Its end callback hides the secondary view and
        // then hands the result to the listener, which for the hosts shown calls their superclass
        // finishWithResult.
        inverse.setAnimationListener(new NoOpAnimationListener() {
            @Override public void onAnimationEnd(Animation animation) {
                secondaryView.setVisibility(View.INVISIBLE);
                if (listener != null) {
                    listener.onPreviewResult(resultCode, data);
                }
            }
        });

        secondaryView.startAnimation(inverse);
    }

    public View getRootView() {
        return rootView;
    }
}
