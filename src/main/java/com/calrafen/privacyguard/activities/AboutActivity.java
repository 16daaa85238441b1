/*
 * Builds the About screen in code, with no layout. It reads this package's version name from the
 * package manager and formats it, with the app name, into the about_text string. The result shows
 * in a padded TextView.
 */
package com.calrafen.privacyguard.activities;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.TextView;

import com.calrafen.privacyguard.R;

/** The app's name, its version and what it does. */
public class AboutActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String version;
        try {
            version = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            // If the package manager does not know this package name, the screen shows a question
            // mark instead of failing.
            version = "?";
        }
        TextView text = new TextView(this);
        // setPadding takes pixels, so these 32 on each side do not scale with screen density.
        text.setPadding(32, 32, 32, 32);
        text.setText(getString(R.string.about_text, getString(R.string.app_name), version));
        setContentView(text);
    }
}
