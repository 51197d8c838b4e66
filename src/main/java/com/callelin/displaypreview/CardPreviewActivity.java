/*
 * Always adds a CardPreviewStateFragment to R.id.container in setupWindow. On each onStart it
 * fetches the product's content through ContentPresenter and hands the result, or null on error,
 * to the fragment through updateCard. isHeaderHidden is passed along as the fragment's
 * section-hidden flag, so a subclass returning true makes the fragment run its parent-info check
 * whatever the card's lock state. Finishing waits for the fragment's exit animation, after which
 * onPreviewResult finishes through the superclass.
 */
package com.callelin.displaypreview;

import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import app.catalog.ContentItem;
import app.catalog.presenter.ContentCallbackAdapter;
import app.catalog.presenter.ContentPresenter;
import app.catalog.presenter.Result;
import app.client.ClientConfig;
import app.injection.preview.BaseCardPreviewActivity;

import androidx.fragment.app.FragmentTransaction;

import com.callelin.R;

public class CardPreviewActivity extends BaseCardPreviewActivity implements StateFragment.PreviewListener {

    /**
     * Its factories build the same arguments as StateFragment's but create this subclass, so that
     * parent info also replaces the product label.
     */
    public static class CardPreviewStateFragment extends StateFragment {
        public static StateFragment newInstance(String productID) {
            Bundle args = new Bundle();
            args.putString("agi.app.extras.product_id", productID);

            StateFragment fragment = new CardPreviewStateFragment();
            fragment.setArguments(args);
            return fragment;
        }

        public static StateFragment newInstanceWithParentInfo(String productID) {
            Bundle args = new Bundle();
            args.putString("agi.app.extras.product_id", productID);
            args.putInt("agi.app.extras.preview_activity_show_parent_info_optional", 1);

            StateFragment fragment = new CardPreviewStateFragment();
            fragment.setArguments(args);
            return fragment;
        }

        /**
         * Runs whenever the access check reports the card unavailable. The label is set even when
         * the parent-info argument is absent, since only the base class's tree load checks for it;
         * a layout without R.id.product is skipped.
         */
        @Override
        public void showParentInfo(ContentItem card) {
            super.showParentInfo(card);
            TextView productName = (TextView) getRootView().findViewById(R.id.product);
            if (productName != null) {
                productName.setText(R.string.preview_parent_info_label);
            }
        }
    }

    @Override
    public void finishWithResult(int resultCode, Intent data) {
        // Expects the fragment that setupWindow added; finishing then happens in onPreviewResult
        // once its exit animation ends.
        StateFragment fragment = (StateFragment) getSupportFragmentManager().findFragmentByTag("PreviewStateFragment");
        fragment.animateOutAndDeliverResult(resultCode, data);
    }

    @Override
    public void onPreviewResult(int resultCode, Intent data) {
        super.finishWithResult(resultCode, data);
    }

    @Override
    public void setupWindow() {
        super.setupWindow();
        String productID = getIntent().getStringExtra("agi.app.extras.product_id");
        StateFragment stateFragment;

        if (getIntent().hasExtra("agi.app.extras.preview_activity_show_parent_info_optional")) {
            stateFragment = CardPreviewStateFragment.newInstanceWithParentInfo(productID);
        } else {
            stateFragment = CardPreviewStateFragment.newInstance(productID);
        }

        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.add(R.id.container, stateFragment, "PreviewStateFragment");
        transaction.commitAllowingStateLoss();
    }

    public boolean isHeaderHidden() {
        return false;
    }

    @Override
    public void onCardData(ContentItem card) {
        super.onCardData(card);

        StateFragment stateFragment = (StateFragment) getSupportFragmentManager().findFragmentByTag("PreviewStateFragment");

        if (stateFragment != null) {
            // isHeaderHidden becomes the fragment's section-hidden flag; true forces the
            // parent-info check for an unlocked card too, as long as the fragment is added.
            stateFragment.updateCard(card, isHeaderHidden());
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // A pickup link carries no product id; its card's content comes with the e-card.
        if (productId == null) {
            return;
        }

        ContentPresenter presenter = new ContentPresenter((ClientConfig) this.getApplicationContext(), this);
        presenter.fetchContent(productId, new ContentCallbackAdapter() {
            @Override
            public void onError(Result result) {
                super.onError(result);
                // A failed fetch is delivered as a null card, which the fragment handles like a
                // locked one.
                onCardData(null);
            }

            @Override
            public void onContentLoaded(ContentItem content) {
                onCardData(content);
            }
        });
    }
}
