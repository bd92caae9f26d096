/*
 * Wraps a method result and an exception in a Runnable so a Handler can deliver the install_failed
 * error; the details are always null.
 */
package unnamed;

import io.flutter.plugin.common.MethodChannel;

// Replies an install failure with the exception's message.
public final class ErrorCallback implements Runnable {
    private final MethodChannel.Result result;
    private final Exception exception;

    public ErrorCallback(MethodChannel.Result result, Exception exception) {
        this.result = result;
        this.exception = exception;
    }

    @Override
    public final void run() {
        result.error("install_failed", exception.getMessage(), null);
    }
}
