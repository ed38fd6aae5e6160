// Stand-in for the crash-report service's entry point, which no package registry here serves:
// it only lets the app's start-up code run, and reports nothing.
package io.fabric.sdk.android;

import android.content.Context;

public class Fabric {

    public static void with(Context context, Object... kits) {
    }
}
