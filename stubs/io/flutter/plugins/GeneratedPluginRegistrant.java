/*
 * Stand-in for the GeneratedPluginRegistrant that the Flutter tool writes from pubspec.yaml. This
 * project lists no pub plugins, so there is nothing to register.
 */
package io.flutter.plugins;

import io.flutter.plugin.common.PluginRegistry;

public final class GeneratedPluginRegistrant {
    public static void registerWith(PluginRegistry registry) {
    }
}
