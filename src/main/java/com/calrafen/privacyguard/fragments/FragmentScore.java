/*
 * Displays the Device score as one large centred line, e.g. "Privacy score: 50" when one of two
 * listed apps holds a granted dangerous permission.
 */
package com.calrafen.privacyguard.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.calrafen.privacyguard.R;
import com.calrafen.privacyguard.obj.Device;

/** Shows the device's privacy score. */
public class FragmentScore extends Fragment {
    public static final String TAG = "FragmentScore";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The text is read from the current Device instance each time the view is built, so a
        // rebuilt view reflects a rebuilt Device.
        TextView view = new TextView(getContext());
        view.setText(getString(R.string.score, Device.getInstance().getScore()));
        // This overload takes scaled pixels, so 24 follows the user's font size setting.
        view.setTextSize(24);
        view.setGravity(Gravity.CENTER);
        return view;
    }
}
