/*
 * Shows one app's permissions. newInstance stores only the package name in the arguments, and
 * onCreate looks the Application up again in the Device singleton. Because of that, the fragment
 * can be rebuilt by the system from its arguments alone. Each row is the permission name, a
 * newline, then granted or not_granted, e.g. "android.permission.CAMERA\nGranted".
 */
package com.calrafen.privacyguard.fragments;

import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.widget.ArrayAdapter;

import com.calrafen.privacyguard.R;
import com.calrafen.privacyguard.obj.Application;
import com.calrafen.privacyguard.obj.Device;

import java.util.ArrayList;
import java.util.List;

/** Lists the requested permissions of one app, each with whether it is granted. */
public class FragmentPermission extends ListFragment {
    private static final String ARG_PACKAGE_NAME = "packageName";

    public static FragmentPermission newInstance(Application application) {
        FragmentPermission fragment = new FragmentPermission();
        Bundle args = new Bundle();
        args.putString(ARG_PACKAGE_NAME, application.getPackageName());
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Precondition: the package must still be in Device's list; getApplication gives null
        // otherwise, and application is used below without a check.
        Application application = Device.getInstance().getApplication(getArguments().getString(ARG_PACKAGE_NAME));
        List<String> rows = new ArrayList<>();
        // The same index i reads getPermissions() and isGranted, which are parallel arrays of
        // equal length.
        for (int i = 0; i < application.getPermissions().length; i++)
            rows.add(application.getPermissions()[i] + "\n" + getString(application.isGranted(i) ? R.string.granted : R.string.not_granted));
        setListAdapter(new ArrayAdapter<>(getContext(), android.R.layout.simple_list_item_1, rows));
    }
}
