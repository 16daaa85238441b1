/*
 * A lazily created singleton. The constructor gets the package manager through the context held by
 * PrivacyGuardApplication and requests every installed package with its permissions. It skips
 * packages flagged as system, wraps each other one in an Application, and counts those with no
 * granted dangerous permission. The list and score are fixed once built. invalidate() drops the
 * instance so the next getInstance() rebuilds both.
 */
package com.calrafen.privacyguard.obj;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.calrafen.privacyguard.PrivacyGuardApplication;

import java.util.ArrayList;
import java.util.List;

/**
 * The device's installed apps, system apps left out, and its privacy score: the share, 0 to 100,
 * of those apps that hold no granted dangerous permission.
 */
public class Device {
    /**
     * Read and written only inside the two synchronized static methods, under the class lock.
     */
    private static Device instance;
    private final List<Application> applications = new ArrayList<>();
    private final int score;

    private Device() {
        PackageManager pm = PrivacyGuardApplication.getContext().getPackageManager();
        int safe = 0;
        for (PackageInfo info : pm.getInstalledPackages(PackageManager.GET_PERMISSIONS)) {
            // System packages are skipped before counting, so they are in neither the list nor the
            // score's denominator.
            if ((info.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0)
                continue;
            Application application = new Application(pm, info);
            applications.add(application);
            if (application.getDangerousPermissionCount() == 0)
                safe++;
        }
        // Integer division rounds down: 2 safe of 3 gives 200 / 3 = 66. An empty list gives 100
        // instead of dividing by zero.
        score = applications.isEmpty() ? 100 : safe * 100 / applications.size();
    }

    /**
     * Because of synchronized, concurrent first calls build only one Device. The caller's thread
     * does all the package-manager work.
     */
    public static synchronized Device getInstance() {
        if (instance == null)
            instance = new Device();
        return instance;
    }

    /** The next getInstance() reads the installed packages again. */
    public static synchronized void invalidate() {
        instance = null;
    }

    /**
     * The internal list itself is returned; FragmentList relies on its order to map row positions
     * back to apps.
     */
    public List<Application> getApplications() {
        return applications;
    }

    /**
     * A linear search that returns the first app with that package name, or null when none is
     * listed.
     */
    public Application getApplication(String packageName) {
        for (Application application : applications) {
            if (application.getPackageName().equals(packageName))
                return application;
        }
        return null;
    }

    public int getScore() {
        return score;
    }
}
