// Stand-in for the Flutter activity that MainActivity extends. The Flutter engine and its Dart
// code can't run here: onCreate makes a stand-in engine and hands it to configureFlutterEngine.
package io.flutter.embedding.android;

import android.app.Activity;
import android.os.Bundle;

import io.flutter.embedding.engine.FlutterEngine;

public class FlutterActivity extends Activity {
    // The engine, kept for the Dart side (the tests and the start play it).
    public FlutterEngine engine;

    @Override
    protected void onCreate(Bundle state) {
        super.onCreate(state);
        engine = new FlutterEngine();
        configureFlutterEngine(engine);
    }

    /**
     * Empty here, whereas Flutter's default registers the generated plugins.
     */
    public void configureFlutterEngine(FlutterEngine flutterEngine) {
    }
}
