// Stand-in for the AndroidX core helper that does, from API 30, what the three layout flags do below
// it: a light status bar keeps the content fitted inside the system bars, otherwise it is laid out
// behind them.
package display;

import android.view.Window;

public final class LightStatusBarHelper {
    public static void apply(Window window, boolean lightMode) {
        window.setDecorFitsSystemWindows(lightMode);
    }
}
