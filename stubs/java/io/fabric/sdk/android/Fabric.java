// Stand-in for Fabric (the start-up service of Crashlytics, not rebuilt here): only records and
// logs which kits were started.
package io.fabric.sdk.android;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class Fabric {
    private static final List<Kit> STARTED_KITS = new ArrayList<>();
    private static final Fabric INSTANCE = new Fabric();

    public static Fabric with(Context context, Kit... kits) {
        STARTED_KITS.addAll(Arrays.asList(kits));
        Log.d("Fabric", "started " + STARTED_KITS);
        return INSTANCE;
    }
}
