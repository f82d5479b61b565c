/*
 * registerWith has an empty body, so calling it with any binding, null included, changes nothing.
 */
package io.flutter.plugins;

import engine.PluginBinding;

/**
 * Registers the app's Flutter plugins with the engine. Flutter's tool generates this file; the app
 * uses no plugins, so there is nothing to register.
 */
public final class GeneratedPluginRegistrant {
    public static void registerWith(PluginBinding engine) {
    }
}
