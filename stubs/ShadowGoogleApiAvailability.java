/*
 * STAND-IN: Google Play services on the device. Robolectric's device has none, so the library answers
 * SERVICE_INVALID there; this shadow answers SUCCESS, as on a phone that has them.
 */
package stubs;

import android.content.Context;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(GoogleApiAvailability.class)
public class ShadowGoogleApiAvailability {
    @Implementation
    protected int isGooglePlayServicesAvailable(Context context) {
        // Always SUCCESS, whatever the context; the library instead checks the device's installed
        // Play services.
        return ConnectionResult.SUCCESS;
    }
}
