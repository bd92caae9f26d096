/*
 * Checks shared-file delivery. Files from the launch intent or from a later intent are copied into
 * the cache on a worker thread, and Dart hears one shared call per batch. takeShared hands over
 * the copies' paths once, then an empty list.
 */
package dev.vellador.mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SharedFilesTest {
    /**
     * With null content the file is never created, giving a URI that can't be opened.
     */
    private static Uri file(String name, String content) throws Exception {
        File file = new File(Files.createTempDirectory("shared").toFile(), name);
        if (content != null) Files.writeString(file.toPath(), content);
        return Uri.fromFile(file);
    }

    private static String read(Object path) throws Exception {
        return Files.readString(new File((String) path).toPath());
    }

    @Test
    public void filesSharedAtLaunchAreCopiedAndTakenOnce() throws Exception {
        // gone.txt sits between two readable files, so the test shows that a failed copy doesn't
        // stop later ones and that the order a, b is kept.
        ArrayList<Uri> uris = new ArrayList<>(List.of(file("a.txt", "first"), file("gone.txt", null), file("b.txt", "second")));
        Intent send = new Intent(Intent.ACTION_SEND_MULTIPLE).putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, send).setup().get();
        Dart dart = new Dart(activity);
        // The unreadable file is skipped and the rest go on.
        Dart.until(() -> !dart.calls.isEmpty());
        // One shared call for the whole batch, with no arguments.
        assertEquals(List.of("vellador/shared shared null"), dart.calls);
        List taken = (List) dart.call("vellador/shared", "takeShared", null);
        assertEquals(2, taken.size());
        assertEquals("first", read(taken.get(0)));
        assertEquals("second", read(taken.get(1)));
        // The copies live in the app's cache directory, not beside the originals.
        assertTrue(((String) taken.get(0)).startsWith(activity.getCacheDir().getPath()));
        // The first takeShared drained the list.
        assertEquals(List.of(), dart.call("vellador/shared", "takeShared", null));
        assertEquals("notImplemented", dart.call("vellador/shared", "share", null));
    }

    @Test
    public void aFileOpenedWhileRunningIsDelivered() throws Exception {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        Dart dart = new Dart(controller.get());
        // A SEND with no stream starts nothing.
        controller.newIntent(new Intent(Intent.ACTION_SEND));
        // VIEW carries the file as the intent's data rather than as a stream extra.
        controller.newIntent(new Intent(Intent.ACTION_VIEW, file("c.txt", "third")));
        Dart.until(() -> !dart.calls.isEmpty());
        assertEquals(List.of("vellador/shared shared null"), dart.calls);
        List taken = (List) dart.call("vellador/shared", "takeShared", null);
        assertEquals("third", read(taken.get(0)));
        // Only the VIEW file arrives, since the earlier SEND added nothing.
        assertEquals(1, taken.size());
    }
}
