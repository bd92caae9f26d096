/*
 * Ends a method result with success and a null value, wrapped as a Runnable so a Handler can post
 * it.
 */
package unnamed;

import io.flutter.plugin.common.MethodChannel;

// Replies success with no value.
public final class SuccessCallback implements Runnable {
    private final MethodChannel.Result result;

    public SuccessCallback(MethodChannel.Result result) {
        this.result = result;
    }

    @Override
    public final void run() {
        result.c(null);
    }
}
