/*
 * Runs on a worker thread. Each URI is streamed through the content resolver into the cache
 * directory, under its last path segment. Then one post to the main handler appends the copied
 * paths to activity.pendingShares and calls shared on Dart with no arguments, and Dart fetches the
 * paths with takeShared.
 */
package unnamed;

import android.net.Uri;
import android.os.Handler;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import kotlin.io.ByteStreamsKt;

import dev.vellador.mobile.MainActivity;

// Copies shared or opened files into the cache directory, then hands their paths to the Dart side.
public final class ShareRunnable implements Runnable {
    private final MainActivity activity;
    private final List uris;
    private final Handler mainHandler;

    public ShareRunnable(MainActivity activity, List uris, Handler mainHandler) {
        this.activity = activity;
        this.uris = uris;
        this.mainHandler = mainHandler;
    }

    @Override
    public final void run() {
        ArrayList<String> paths = new ArrayList<>();
        for (Object item : uris) {
            Uri uri = (Uri) item;
            // A URI that can't be read is skipped, and the rest go on.
            try (InputStream in = activity.getContentResolver().openInputStream(uri)) {
                // A URI with no path segment gives a null name, so the File constructor throws and
                // the URI is skipped like an unreadable one.
                File copy = new File(activity.getCacheDir(), uri.getLastPathSegment());
                try (OutputStream out = new FileOutputStream(copy)) {
                    ByteStreamsKt.copyTo(in, out, 8192);
                }
                paths.add(copy.getAbsolutePath());
            } catch (Exception e) {
                // skipped
            }
        }
        // The shared call is made even when every copy failed and paths is empty.
        mainHandler.post(() -> {
            activity.pendingShares.addAll(paths);
            activity.sharedChannel.invokeMethod("shared", null);
        });
    }
}
