/*
 * Tests StartupActivity at both of its ends. When location, camera and storage are already
 * granted, it opens MainActivity and finishes. When every permission it asks for is denied, it
 * finishes, and the only thing it has started is the permission dialog.
 */
package com.bratatix.printgenius;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class StartupActivityTest {
    @Test
    public void withPermissionsHeldOpensMainActivityAndCloses() {
        // These three grants are enough for StartupActivity to open MainActivity directly: the
        // next activity started is MainActivity and not the permission dialog.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Activity activity = Robolectric.setupActivity(StartupActivity.class);
        assertEquals(MainActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void deniedClosesWithoutTheMenu() {
        Activity activity = Robolectric.setupActivity(StartupActivity.class);
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        // Five DENIED results are given, one for each permission expected in the request.
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED,
                        PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
        // The only screen started is the permission dialog.
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, shadowOf(activity).getNextStartedActivity().getAction());
        // A second call returns null, which shows that MainActivity was never started after the
        // denial.
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertTrue(activity.isFinishing());
    }
}
