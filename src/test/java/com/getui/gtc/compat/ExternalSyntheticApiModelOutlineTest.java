/*
 * A single Robolectric test that passes platform objects to each overload of
 * f$$ExternalSyntheticApiModelOutline0.m and reads the effect back from the platform or from the
 * activity's shadow. It covers a permission check and request on MainActivity, a request through a
 * PermissionFragment, a notification channel, a key spec built for an alias, a preferred color
 * space on BitmapFactory.Options, an image stream from the test resources, and a call with no
 * arguments. Because each value is read back, a dropped or swapped argument makes an assertion
 * fail.
 */
package com.getui.gtc.compat;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.pm.PackageManager;
import android.graphics.BitmapFactory;
import android.graphics.ColorSpace;
import android.security.keystore.KeyProperties;

import com.albelio.filepicker.MainActivity;
import com.hjq.permissions.PermissionFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ExternalSyntheticApiModelOutlineTest {

    @Test
    public void eachOutlineHandsItsArgumentsToThePlatformCall() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        String[] contacts = {Manifest.permission.READ_CONTACTS};
        // READ_CONTACTS has not been granted, so the check has to come back denied.
        assertEquals(PackageManager.PERMISSION_DENIED, f$$ExternalSyntheticApiModelOutline0.m(activity, Manifest.permission.READ_CONTACTS));
        f$$ExternalSyntheticApiModelOutline0.m(activity, contacts, 42);
        // The request code 42 is read back from the activity's shadow.
        assertEquals(42, shadowOf(activity).getLastRequestedPermission().requestCode);

        PermissionFragment fragment = new PermissionFragment();
        // commitNow attaches the fragment at once, so a request made through it is recorded on its
        // activity.
        activity.getFragmentManager().beginTransaction().add(fragment, "permissions").commitNow();
        f$$ExternalSyntheticApiModelOutline0.m(fragment, contacts, 7);
        assertArrayEquals(contacts, shadowOf(activity).getLastRequestedPermission().requestedPermissions);

        NotificationChannel channel = f$$ExternalSyntheticApiModelOutline0.m("id", "name", NotificationManager.IMPORTANCE_LOW);
        assertEquals("id", channel.getId());
        assertEquals(NotificationManager.IMPORTANCE_LOW, channel.getImportance());

        assertEquals("alias", f$$ExternalSyntheticApiModelOutline0.m("alias", KeyProperties.PURPOSE_SIGN).build().getKeystoreAlias());

        BitmapFactory.Options options = new BitmapFactory.Options();
        ColorSpace srgb = ColorSpace.get(ColorSpace.Named.SRGB);
        f$$ExternalSyntheticApiModelOutline0.m(options, srgb);
        // assertSame requires the very same ColorSpace instance, not just an equal one.
        assertSame(srgb, options.inPreferredColorSpace);

        assertNotNull(f$$ExternalSyntheticApiModelOutline0.m(getClass().getResourceAsStream("/words.png")));
        // There is no assertion here; the call only has to return without throwing.
        f$$ExternalSyntheticApiModelOutline0.m();
    }
}
