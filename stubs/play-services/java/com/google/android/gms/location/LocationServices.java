/*
 * Stand-in for Google Play services (maps and fused location), which need the Play services app
 * on a device. Only what WhereToFindActivity calls.
 */
package com.google.android.gms.location;

import android.content.Context;

public final class LocationServices {
    private LocationServices() {
    }

    public static FusedLocationProviderClient getFusedLocationProviderClient(Context context) {
        return new FusedLocationProviderClient(context);
    }
}
