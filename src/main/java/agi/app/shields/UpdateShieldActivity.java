/*
 * Update prompt screen: its tagged image, when present under the root view, opens the store
 * through StoreIntents, and handleOpen is left empty.
 */
package agi.app.shields;

import agi.app.AGIActivity;
import agi.app.R;

import android.os.Bundle;
import android.view.View;

import app.ui.intent.StoreIntents;

public class UpdateShieldActivity extends AGIActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.update_shield_screen);

        View imageView = findViewById(R.id.update_shields_root).findViewWithTag("update_shield_image");
        // The layout may have no view with that tag, and then nothing is made clickable.
        if (imageView != null) {
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    StoreIntents.openStore(UpdateShieldActivity.this);
                }
            });
        }
    }

    @Override
    public void handleOpen() {

    }
}
