/*
 * Stand-in for Flutter's PluginRegistry (the Flutter engine is not rebuilt here).
 */
package io.flutter.plugin.common;

import android.app.Activity;

public interface PluginRegistry {
    Registrar registrarFor(String pluginKey);

    interface Registrar {
        Activity activity();

        BinaryMessenger messenger();
    }
}
