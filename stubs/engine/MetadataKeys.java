// Stand-in for the Flutter engine's names of the manifest meta-data entries it reads at start.
package engine;

public enum MetadataKeys {
    APP_BUNDLE("io.flutter.embedding.android.AppBundle"),
    APP_BUNDLE_FALLBACK("io.flutter.embedding.android.AppBundleFallback"),
    APP_PATH("io.flutter.embedding.android.AppPath"),
    SNAPSHOT("io.flutter.embedding.android.Snapshot"),
    LIBRARY("io.flutter.embedding.android.Library"),
    LIBRARY_FALLBACK("io.flutter.embedding.android.LibraryFallback");

    public final String key;

    MetadataKeys(String key) {
        this.key = key;
    }
}
