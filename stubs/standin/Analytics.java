package standin;

import android.util.Log;

/**
 * Stand-in for the analytics service, which this machine cannot reach: each event is written to
 * the log under the tag "Analytics".
 */
public final class Analytics {
    public static final String TAG = "Analytics";

    private Analytics() {
    }

    public static void logEvent(String name) {
        Log.i(TAG, name);
    }
}
