/*
 * Checks the haptics channel. play maps each pattern name to a HapticFeedbackConstants value
 * performed on the window's decor view, an unknown pattern plays nothing, and an unknown method is
 * not implemented. attention vibrates through the default vibrator instead of the view.
 */
package dev.vellador.mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.VibrationEffect;
import android.os.VibratorManager;
import android.provider.Settings;
import android.view.HapticFeedbackConstants;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowVibrator;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class HapticsTest {
    private MainActivity activity;
    private Dart dart;
    private ShadowVibrator vibrator;

    @Before
    public void launch() {
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        dart = new Dart(activity);
        vibrator = shadowOf(activity.getSystemService(VibratorManager.class).getDefaultVibrator());
        // Marks the click primitive as supported on the shadow vibrator, whose primitive segments
        // the attention test counts.
        vibrator.setSupportedPrimitives(List.of(VibrationEffect.Composition.PRIMITIVE_CLICK));
    }

    /**
     * Returns the decor view's last performed feedback, so a pattern that plays nothing leaves the
     * previous value, or -1 when none was performed.
     */
    private int play(String pattern) {
        assertNull(dart.call("vellador/haptics", "play", pattern));
        return shadowOf(activity.getWindow().getDecorView()).lastHapticFeedbackPerformed();
    }

    @Test
    public void playGivesEachPatternsFeedbackConstant() {
        assertEquals(HapticFeedbackConstants.VIRTUAL_KEY, play("tap"));
        assertEquals(HapticFeedbackConstants.CONFIRM, play("confirm"));
        assertEquals(HapticFeedbackConstants.TOGGLE_OFF, play("toggleOff"));
        // settle comes right before the unknown pattern, so GESTURE_END is what must remain
        // afterwards.
        assertEquals(HapticFeedbackConstants.GESTURE_END, play("settle"));
        // An unknown pattern plays nothing but completes.
        assertEquals(HapticFeedbackConstants.GESTURE_END, play("drumroll"));
        assertEquals("notImplemented", dart.call("vellador/haptics", "buzz", null));
    }

    @Test
    public void attentionVibratesTwoClicksUnlessHapticsAreOff() {
        // The vibrator plays two clicks, and the view plays nothing (-1).
        assertEquals(-1, play("attention"));
        assertEquals(2, vibrator.getPrimitiveSegmentsInPrimitiveEffects().size());
        // With the system's haptic feedback setting off, a count that stays at 2 shows that
        // attention added no clicks.
        Settings.System.putInt(activity.getContentResolver(), Settings.System.HAPTIC_FEEDBACK_ENABLED, 0);
        assertEquals(-1, play("attention"));
        assertEquals(2, vibrator.getPrimitiveSegmentsInPrimitiveEffects().size());
    }
}
