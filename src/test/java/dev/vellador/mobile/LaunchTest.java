/*
 * Launches MainActivity once and checks that each of the four channels answers one harmless call.
 * It also checks that the install status receiver is registered with the application while the
 * activity lives and unregistered on destroy.
 */
package dev.vellador.mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {
    @Test
    public void answersOnEachChannelAndUnregistersTheReceiverOnDestroy() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();
        Dart dart = new Dart(activity);
        assertNull(dart.call("vellador/update", "stopKeepAlive", null));
        // Nothing was shared at launch, so takeShared gives an empty list.
        assertEquals(List.of(), dart.call("vellador/shared", "takeShared", null));
        // Only the type is checked, since the value depends on the package manager's state.
        assertTrue(dart.call("vellador/app", "canInstall", null) instanceof Boolean);
        assertNull(dart.call("vellador/haptics", "prepare", null));
        Application app = RuntimeEnvironment.getApplication();
        // Matched by identity against the activity's own receiver field.
        assertTrue(shadowOf(app).getRegisteredReceivers().stream().anyMatch(w -> w.broadcastReceiver == activity.installStatusReceiver));
        controller.destroy();
        assertFalse(shadowOf(app).getRegisteredReceivers().stream().anyMatch(w -> w.broadcastReceiver == activity.installStatusReceiver));
    }
}
