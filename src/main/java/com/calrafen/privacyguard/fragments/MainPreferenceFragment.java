/*
 * Loads the preference screen from R.xml.preferences, storing values in a shared preferences file
 * named PREFERENCES rather than the default one.
 */
package com.calrafen.privacyguard.fragments;

import android.os.Bundle;
import android.support.v7.preference.PreferenceFragmentCompat;

import com.calrafen.privacyguard.R;

/** The one setting: the "first_time" flag that MainActivity reads. */
public class MainPreferenceFragment extends PreferenceFragmentCompat {

    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        // The file name has to be set before setPreferencesFromResource binds the preferences, and
        // any code reading these values must open the same name.
        getPreferenceManager().setSharedPreferencesName("PREFERENCES");
        setPreferencesFromResource(R.xml.preferences, rootKey);
    }
}
