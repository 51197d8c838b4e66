/*
 * Shows a card preview by placing a StateFragment, tagged "PreviewStateFragment", into
 * R.id.container during setupWindow, but only when the launching intent carries a product id.
 * onCardData forwards each card to that fragment through setCard. finishWithResult hands off to
 * the fragment's exit animation, and the fragment then calls onPreviewResult, which finishes
 * through the superclass. With no fragment present, cards are handled only by the superclass and
 * finishing is immediate.
 */
package com.callelin.displaypreview;

import android.content.Intent;

import app.catalog.ContentItem;
import app.injection.preview.BaseCardDisplayActivity;

import androidx.fragment.app.FragmentTransaction;

import com.callelin.R;

public class CardDisplayActivity extends BaseCardDisplayActivity implements StateFragment.PreviewListener {

    /**
     * Finishing goes through the preview fragment, when there is one, so its exit animation runs
     * first. The activity then only finishes later, in onPreviewResult.
     */
    @Override
    public void finishWithResult(int resultCode, Intent data) {
        StateFragment fragment = (StateFragment) getSupportFragmentManager().findFragmentByTag("PreviewStateFragment");
        if (fragment == null) {
            super.finishWithResult(resultCode, data);
            return;
        }
        fragment.animateOutAndDeliverResult(resultCode, data);
    }

    @Override
    public void onPreviewResult(int resultCode, Intent data) {
        // Calls the superclass directly, because calling this class's finishWithResult would find
        // the fragment again and restart the exit animation.
        super.finishWithResult(resultCode, data);
    }

    @Override
    public void setupWindow() {
        super.setupWindow();
        String productID;
        StateFragment stateFragment;

        if (getIntent().hasExtra("agi.app.extras.product_id")) {
            productID = getIntent().getStringExtra("agi.app.extras.product_id");

            // Only the presence of this extra is checked, never its value.
            if (getIntent().hasExtra("agi.app.extras.preview_activity_show_parent_info_optional")) {
                stateFragment = StateFragment.newInstanceWithParentInfo(productID);
            } else {
                stateFragment = StateFragment.newInstance(productID);
            }

            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.add(R.id.container, stateFragment, "PreviewStateFragment");
            transaction.commitAllowingStateLoss();
        }
    }

    @Override
    public void onCardData(ContentItem card) {
        super.onCardData(card);

        StateFragment stateFragment = (StateFragment) getSupportFragmentManager().findFragmentByTag("PreviewStateFragment");

        if (stateFragment != null) {
            stateFragment.setCard(card);
        }
    }
}
