// Stand-in for the Flutter plugin registration: this project has no Flutter plugins.
package io.flutter.embedding.engine.plugins.util;

import io.flutter.embedding.engine.FlutterEngine;

public final class GeneratedPluginRegister {
    /**
     * Does nothing, whereas Flutter's loads GeneratedPluginRegistrant reflectively.
     */
    public static void registerGeneratedPlugins(FlutterEngine engine) {
    }
}
