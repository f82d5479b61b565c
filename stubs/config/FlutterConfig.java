// Stand-in for the Flutter engine's settings read from the manifest at start.
package config;

public final class FlutterConfig {
    public final String appBundle;
    public final String library;
    public final String networkPolicyOverride;
    public final String nativeDir;
    public final boolean automaticPlugins;

    public FlutterConfig(String appBundle, String library, String networkPolicyOverride, String nativeDir,
            boolean automaticPlugins) {
        this.appBundle = appBundle;
        this.library = library;
        this.networkPolicyOverride = networkPolicyOverride;
        this.nativeDir = nativeDir;
        this.automaticPlugins = automaticPlugins;
    }
}
