// Stand-in for Fabric: keeps the kits it is given; nothing is sent anywhere.
package io.fabric.sdk.android;

import android.content.Context;
import android.util.Log;

public class Fabric {
    private static Fabric singleton;
    private final Kit[] kits;

    private Fabric(Kit[] kits) {
        this.kits = kits;
    }

    public static synchronized Fabric with(Context context, Kit... kits) {
        singleton = new Fabric(kits);
        Log.d("Fabric", kits.length + " kit(s) started");
        return singleton;
    }
}
