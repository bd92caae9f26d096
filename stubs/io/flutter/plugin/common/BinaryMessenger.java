// Stand-in for the Flutter engine's binary messenger, which can't run here. It holds each
// channel's handler by channel name, lets the Dart side call a method on a named channel, and
// passes the calls that the app makes to Dart to the listener that the Dart side sets.
package io.flutter.plugin.common;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BiConsumer;

public final class BinaryMessenger {
    private final Map<String, MethodChannel.MethodCallHandler> handlers = new HashMap<>();
    // Receives the channel's name and each call that the app makes to the Dart side.
    private BiConsumer<String, MethodCall> dartListener;
    // Calls made before the Dart side listens wait for it, as the engine's channel buffers do.
    private final List<Runnable> buffered = new ArrayList<>();

    void setHandler(String channel, MethodChannel.MethodCallHandler handler) {
        handlers.put(channel, handler);
    }

    // The Dart side calls a method on a channel; a channel with no handler is not implemented.
    public void send(String channel, MethodCall call, MethodChannel.Result reply) {
        // The handler runs at once on the calling thread, whereas Flutter delivers messages
        // asynchronously on the platform thread.
        MethodChannel.MethodCallHandler handler = handlers.get(channel);
        if (handler == null) reply.a();
        else handler.onMethodCall(call, reply);
    }

    public void listen(BiConsumer<String, MethodCall> listener) {
        dartListener = listener;
        buffered.forEach(Runnable::run);
        buffered.clear();
    }

    void toDart(String channel, MethodCall call) {
        Runnable delivery = () -> dartListener.accept(channel, call);
        if (dartListener == null) buffered.add(delivery);
        else delivery.run();
    }
}
