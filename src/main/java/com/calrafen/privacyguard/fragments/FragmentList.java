/*
 * Builds one text row per app from the Device singleton when the fragment is created. On a tap, it
 * looks the app up again by row position in Device's list and hands it to the host activity. Rows
 * are added in the order of getApplications(), so a row's position equals the app's index in that
 * list. That holds only while both come from the same Device instance.
 */
package com.calrafen.privacyguard.fragments;

import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.calrafen.privacyguard.R;
import com.calrafen.privacyguard.obj.Application;
import com.calrafen.privacyguard.obj.Device;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the device's apps with their number of granted dangerous permissions; a tap hands the
 * app to the activity.
 */
public class FragmentList extends ListFragment {

    /**
     * The host activity must implement this, because onListItemClick casts getActivity() to it and
     * a host without it throws ClassCastException.
     */
    public interface OnListFragmentInteractionListener {
        void onListFragmentInteraction(Application item);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        List<String> rows = new ArrayList<>();
        // Each row is app_row filled with label and count; the tests expect
        // "com.example.camera\nDangerous permissions granted: 1" for an unlabelled app holding a
        // granted CAMERA.
        for (Application application : Device.getInstance().getApplications())
            rows.add(getString(R.string.app_row, application.getAppName(), application.getDangerousPermissionCount()));
        // Rows are built once in onCreate, so the list keeps its text even if Device is
        // invalidated later.
        setListAdapter(new ArrayAdapter<>(getContext(), android.R.layout.simple_list_item_1, rows));
    }

    /**
     * The view argument is not used, so callers may pass null; only position matters.
     */
    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        ((OnListFragmentInteractionListener) getActivity())
                .onListFragmentInteraction(Device.getInstance().getApplications().get(position));
    }
}
