/*
 * Describes one package, and Device builds it from a PackageInfo. The constructor copies the
 * package name and label, then walks requestedPermissions together with requestedPermissionsFlags.
 * It fills a parallel granted array and counts permissions that are both granted and of dangerous
 * base protection level. All values are computed up front, and the getters only read them.
 */
package com.calrafen.privacyguard.obj;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PermissionInfo;

/**
 * One installed app, with its requested permissions and how many granted ones are dangerous.
 */
public class Application {
    private final String appName;
    private final String packageName;
    private final String[] permissions;
    private final boolean[] granted;
    /**
     * Not final only because the constructor loop increments it; it never changes after
     * construction.
     */
    private int dangerousPermissionCount;

    public Application(PackageManager pm, PackageInfo info) {
        packageName = info.packageName;
        appName = info.applicationInfo.loadLabel(pm).toString();
        // requestedPermissions is null for an app requesting nothing; the empty array keeps the
        // loop and getters working and leaves the count at 0.
        permissions = info.requestedPermissions != null ? info.requestedPermissions : new String[0];
        granted = new boolean[permissions.length];
        for (int i = 0; i < permissions.length; i++) {
            // The flags array is read at the same index as the name, and the grant bit is tested
            // with a mask so other flag bits are ignored.
            granted[i] = (info.requestedPermissionsFlags[i] & PackageInfo.REQUESTED_PERMISSION_GRANTED) != 0;
            // The && short-circuits, so the package manager is queried only for granted
            // permissions.
            if (granted[i] && isDangerous(pm, permissions[i]))
                dangerousPermissionCount++;
        }
    }

    // A permission that the package manager doesn't know counts as not dangerous.
    private static boolean isDangerous(PackageManager pm, String permission) {
        try {
            PermissionInfo info = pm.getPermissionInfo(permission, 0);
            // PROTECTION_MASK_BASE strips extra flag bits, so a dangerous permission that also
            // carries other flags still matches.
            return (info.protectionLevel & PermissionInfo.PROTECTION_MASK_BASE) == PermissionInfo.PROTECTION_DANGEROUS;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public String getAppName() {
        return appName;
    }

    public String getPackageName() {
        return packageName;
    }

    public String[] getPermissions() {
        // Returns the internal array itself, not a copy; callers pair its indices with isGranted.
        return permissions;
    }

    public boolean isGranted(int index) {
        // An index outside getPermissions() throws ArrayIndexOutOfBoundsException.
        return granted[index];
    }

    public int getDangerousPermissionCount() {
        return dangerousPermissionCount;
    }
}
