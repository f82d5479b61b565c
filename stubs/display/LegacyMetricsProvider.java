// Stand-in for the AndroidX window library's metrics factory below API 29: it creates empty window
// metrics for the caller to fill. Api29MetricsProvider and Api30MetricsProvider extend it.
package display;

import android.graphics.Rect;

public class LegacyMetricsProvider {
    public WindowMetricsInfo create() {
        return new WindowMetricsInfo(new Rect());
    }
}
