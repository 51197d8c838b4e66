/*
 * Screen asking the user to upgrade: tapping its root layout opens the app store, and handleOpen
 * does nothing here. Hilt_UpgradeShieldActivity injects dependencies in onCreate before this class
 * sets its layout.
 */
package com.callelin.app;

import android.os.Bundle;
import android.view.View;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.callelin.R;

import app.ui.intent.StoreIntents;

import java.util.HashMap;

public final class UpgradeShieldActivity extends Hilt_UpgradeShieldActivity
{
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.update_shield_screen);
        // This must follow setContentView; the root view is found through the cache below.
        ConstraintLayout openStoreButton = (ConstraintLayout) this.findCachedViewById(R.id.jw_update_shields_root);

        openStoreButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                StoreIntents.openStore(UpgradeShieldActivity.this);
            }
        });

    }

    @Override
    public void handleOpen() {
        // Nothing to do
    }

    public HashMap viewCache;

    /**
     * Looks up a view by id once and caches it for later calls.
     */
    public View findCachedViewById(int id) {

        if (this.viewCache == null) {
            this.viewCache = new HashMap();
        }

        // Ids are boxed to Integer keys in the raw map. A null result is cached but reads as a
        // miss, so a missing view is searched for again on every call.
        View view = (View) viewCache.get(id);
        if (view == null) {
            view = this.findViewById(id);
            viewCache.put(id, view);
        }

        return view;
    }

}
