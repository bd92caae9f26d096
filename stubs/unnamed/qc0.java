// Stand-in for the Flutter activity that MainActivity extends. The Flutter engine and its Dart
// code can't run here: onCreate makes a stand-in engine and hands it to p, the configure hook.
package unnamed;

import android.app.Activity;
import android.os.Bundle;

public class qc0 extends Activity {
    // The engine, kept for the Dart side (the tests and the start play it).
    public ad0 engine;

    @Override
    protected void onCreate(Bundle state) {
        super.onCreate(state);
        engine = new ad0();
        p(engine);
    }

    public void p(ad0 flutterEngine) {
    }
}
