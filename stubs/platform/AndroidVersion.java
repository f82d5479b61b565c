// Stand-in for the Kotlin standard library's Android SDK level.
package platform;

import android.os.Build;

public final class AndroidVersion {
    public static final Integer sdkInt = Build.VERSION.SDK_INT;
}
