/*
 * Inflates activity_intro, and its close button only finishes the activity. Nothing here records
 * that the intro was seen; any first-start flag is kept elsewhere.
 */
package com.calrafen.privacyguard.activities;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import com.calrafen.privacyguard.R;

/** The intro that MainActivity shows on the first start; its button closes it. */
public class MyIntroActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_intro);
        findViewById(R.id.button_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // finish() returns to whatever started the intro; no preference is changed here.
                finish();
            }
        });
    }
}
