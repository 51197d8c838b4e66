/*
 * Runs the CardPreviewActivity flow with the thumbnail background cleared and the header reported
 * hidden, so cards delivered while the fragment is added go through its parent-info check.
 */
package com.callelin.displaypreview;

import android.os.Bundle;

import com.callelin.R;

public class CardPickupActivity extends CardPreviewActivity implements StateFragment.PreviewListener {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        findViewById(R.id.thumbnail).setBackground(null);
    }

    @Override
    public boolean isHeaderHidden() {
        return true;
    }

}
