// Stand-in for the AndroidX window library's calculator of an activity's current window metrics
// (API 30 and above).
package metrics;

import android.app.Activity;
import display.WindowMetricsInfo;

public enum WindowMetricsSource {
    DEFAULT;

    public WindowMetricsInfo compute(Activity activity) {
        return new WindowMetricsInfo(activity.getWindowManager().getCurrentWindowMetrics().getBounds());
    }
}
