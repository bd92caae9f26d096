/*
 * Built after the activity's setup, it listens on the messenger of the activity's engine, so calls
 * the app made earlier land in calls at construction. call looks synchronous to a test: it sends,
 * then pumps the main looper until a reply lands, and replyThread records which thread replied.
 */
package dev.vellador.mobile;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

// Plays the Dart side for the tests and the start: calls the app's channels through the
// messenger, and records every call that the app makes to Dart as "channel method arguments".
final class Dart {
    /**
     * A sentinel unlike any reply, since null is a valid success value.
     */
    private static final Object NO_REPLY = new Object();
    final List<String> calls = new ArrayList<>();
    private final BinaryMessenger messenger;
    Thread replyThread;

    Dart(MainActivity activity) {
        messenger = activity.engine.getDartExecutor().getBinaryMessenger();
        // call.b is joined with toString, so a map shows as {key=value} and no arguments show as
        // null.
        messenger.listen((channel, call) -> calls.add(channel + " " + call.a + " " + call.b));
    }

    // Calls a method and waits for its reply: the value, "notImplemented" or "error CODE: MESSAGE".
    Object call(String channel, String method, Object arguments) {
        Object[] reply = {NO_REPLY};
        messenger.send(channel, new MethodCall(method, arguments), new MethodChannel.Result() {
            public void c(Object value) {
                replyThread = Thread.currentThread();
                reply[0] = value;
            }

            public void a() {
                c("notImplemented");
            }

            public void error(String code, String message, Object details) {
                c("error " + code + ": " + message);
            }
        });
        until(() -> reply[0] != NO_REPLY);
        return reply[0];
    }

    // Runs the main looper until the condition holds, for work that other threads hand back to it.
    static void until(BooleanSupplier done) {
        // 500 rounds with 10 ms sleeps bound the wait at about five seconds plus idle time.
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            // The check follows the idle, so until(() -> true) runs the queued main-thread work
            // once and returns.
            if (done.getAsBoolean()) return;
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        throw new AssertionError("timed out");
    }
}
