/*
 * Tests Device's score against packages added to Robolectric's shadow package manager, and checks
 * that the manifest declares the C2D_MESSAGE permission. install and GRANTED are public so
 * MainActivityTest can set up an app the same way. Each install first registers CAMERA as
 * dangerous, so Application.isDangerous finds it.
 */
package com.calrafen.privacyguard.obj;

import static android.Manifest.permission.CAMERA;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PermissionInfo;

import com.calrafen.privacyguard.Manifest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPackageManager;

@RunWith(RobolectricTestRunner.class)
public class DeviceTest {
    /**
     * The grant bit that Application tests in requestedPermissionsFlags; passing 0 instead makes
     * the permission requested but not granted.
     */
    public static final int GRANTED = PackageInfo.REQUESTED_PERMISSION_GRANTED;

    /** Installs an app that requests one permission; CAMERA is dangerous in the permission table. */
    public static void install(String packageName, int flags, String permission, int permissionFlags) {
        ShadowPackageManager pm = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        PermissionInfo camera = new PermissionInfo();
        camera.name = CAMERA;
        camera.protectionLevel = PermissionInfo.PROTECTION_DANGEROUS;
        pm.addPermissionInfo(camera);
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.flags = flags;
        info.requestedPermissions = new String[]{permission};
        info.requestedPermissionsFlags = new int[]{permissionFlags};
        pm.installPackage(info);
    }

    @Test
    public void scoresShareOfListedAppsWithoutGrantedDangerousPermission() {
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .removePackage(RuntimeEnvironment.getApplication().getPackageName());
        // Reset so that the instance is built from the package list after the removal.
        Device.invalidate();
        assertEquals(100, Device.getInstance().getScore());

        // A system app is skipped whole: it is neither listed nor counted in the denominator.
        install("com.example.system", ApplicationInfo.FLAG_SYSTEM, CAMERA, GRANTED);
        // Requested but not granted, so it counts as safe.
        install("com.example.asked", 0, CAMERA, 0);
        // Granted, but unknown to the package manager, so isDangerous returns false and the app
        // counts as safe.
        install("com.example.unknown", 0, "com.example.permission.UNKNOWN", GRANTED);
        install("com.example.camera", 0, CAMERA, GRANTED);
        // Still 100: the cached instance does not see packages installed after it was built.
        assertEquals(100, Device.getInstance().getScore());
        Device.invalidate();
        // Left out: the system app; dangerous: only the granted CAMERA.
        assertEquals(66, Device.getInstance().getScore());
    }

    @Test
    public void manifestDeclaresTheC2dMessagePermission() throws Exception {
        // The lookup succeeds only if the app's manifest declares the permission, and its
        // packageName names the package that declares it.
        PermissionInfo info = RuntimeEnvironment.getApplication().getPackageManager()
                .getPermissionInfo(Manifest.permission.C2D_MESSAGE, 0);
        assertEquals("com.calrafen.privacyguard", info.packageName);
    }
}
