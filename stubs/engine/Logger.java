// Stand-in for the Flutter engine's logger.
package engine;

import android.util.Log;

public final class Logger {
    private static final String TAG = "FlutterEngine";

    public static void logError(String message) {
        Log.e(TAG, message);
    }

    public static void logBounds(String first, int firstValue, String second, int secondValue) {
        Log.e(TAG, first + firstValue + second + secondValue);
    }
}
