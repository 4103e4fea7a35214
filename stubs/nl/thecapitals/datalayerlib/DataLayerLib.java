/*
 * Stand-in for the outside library nl.thecapitals.datalayerlib, which no registry serves: only the
 * member that this project calls.
 */
package nl.thecapitals.datalayerlib;

import android.util.Log;

public final class DataLayerLib {
    private static final String TAG = "DataLayerLib";

    private DataLayerLib() {
    }

    /**
     * Whether the data layer logs for debugging: on when this library's tag is loggable at DEBUG
     * (for example through "adb shell setprop log.tag.DataLayerLib DEBUG").
     */
    public static boolean isDebug() {
        return Log.isLoggable(TAG, Log.DEBUG);
    }
}
