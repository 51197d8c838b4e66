/*
 * Shield screen whose openStore view, when clicked, starts an ACTION_VIEW intent for a fixed web
 * address, so the system picks the app that opens it.
 */
package com.callelin.app;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import com.callelin.R;

public class AppShieldActivity extends Hilt_AppShieldActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        View openStore = findViewById(R.id.openStore);
        openStore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent openStore = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.shop.example"));
                startActivity(openStore);
            }
        });
    }
}
