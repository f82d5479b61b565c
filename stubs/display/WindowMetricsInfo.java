// Stand-in for the AndroidX window library's window metrics: the bounds of a window.
package display;

import android.graphics.Rect;

public final class WindowMetricsInfo {
    public final Rect bounds;

    public WindowMetricsInfo(Rect bounds) {
        this.bounds = bounds;
    }
}
