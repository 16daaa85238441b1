/*
 * Its view is a default ProgressBar created in code, which reads no state and shows an
 * indeterminate spinner until the host puts another fragment in its place.
 */
package com.calrafen.privacyguard.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

/** Shown in the list pane while Device loads. */
public class FragmentLoading extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return new ProgressBar(getContext());
    }
}
