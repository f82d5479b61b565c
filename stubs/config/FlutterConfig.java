// Stand-in for the Flutter engine's settings read from the manifest at start.
package config;

public final class FlutterConfig {
    public final String appBundle;
    public final String scenarios;
    public final String networkPolicyOverride;
    public final String nativeDir;
    public final boolean automaticPlugins;

    public FlutterConfig(String appBundle, String scenarios, String networkPolicyOverride, String nativeDir,
            boolean automaticPlugins) {
        this.appBundle = appBundle;
        this.scenarios = scenarios;
        this.networkPolicyOverride = networkPolicyOverride;
        this.nativeDir = nativeDir;
        this.automaticPlugins = automaticPlugins;
    }
}
