// Stand-in for Google Maps' MapsInitializer (nothing to set up without the real map renderer).
package com.google.android.gms.maps;

import android.content.Context;

public final class MapsInitializer {

    public static void initialize(Context context) {
    }
}
