/*
 * Base screen that shows the app shield layout when created and overrides handleOpen with an empty
 * body.
 */
package agi.app.shields;

import agi.app.AGIActivity;
import agi.app.R;

import android.os.Bundle;

public abstract class AppShieldActivity extends AGIActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.app_shield_screen);
    }

    @Override
    public void handleOpen() {

    }

}
