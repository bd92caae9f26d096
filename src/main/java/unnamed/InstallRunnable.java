/*
 * Packs the arguments of MainActivity.installApk into a Runnable so the install can run on a
 * worker thread. The main Handler and the result travel with it, and InstallTest checks that the
 * reply still reaches Dart on the main looper's thread.
 */
package unnamed;

import android.os.Handler;

import io.flutter.plugin.common.MethodChannel;

import dev.vellador.mobile.MainActivity;

// Installs an APK off the main thread: MainActivity.installApk.
public final class InstallRunnable implements Runnable {
    private final String file;
    private final MainActivity activity;
    private final Handler mainHandler;
    private final MethodChannel.Result result;

    public InstallRunnable(String file, MainActivity activity, Handler mainHandler, MethodChannel.Result result) {
        this.file = file;
        this.activity = activity;
        this.mainHandler = mainHandler;
        this.result = result;
    }

    @Override
    public final void run() {
        MainActivity.installApk(file, activity, mainHandler, result);
    }
}
