// Stand-in for the Flutter engine's binary messenger, which can't run here. It holds each
// channel's handler by channel name, lets the Dart side call a method on a named channel, and
// passes the calls that the app makes to Dart to the listener that the Dart side sets.
package unnamed;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BiConsumer;

public final class rf1 {
    private final Map<String, h21> handlers = new HashMap<>();
    // Receives the channel's name and each call that the app makes to the Dart side.
    private BiConsumer<String, d21> dartListener;
    // Calls made before the Dart side listens wait for it, as the engine's channel buffers do.
    private final List<Runnable> buffered = new ArrayList<>();

    void setHandler(String channel, h21 handler) {
        handlers.put(channel, handler);
    }

    // The Dart side calls a method on a channel; a channel with no handler is not implemented.
    public void send(String channel, d21 call, g21 reply) {
        h21 handler = handlers.get(channel);
        if (handler == null) reply.a();
        else handler.a(call, reply);
    }

    public void listen(BiConsumer<String, d21> listener) {
        dartListener = listener;
        buffered.forEach(Runnable::run);
        buffered.clear();
    }

    void toDart(String channel, d21 call) {
        Runnable delivery = () -> dartListener.accept(channel, call);
        if (dartListener == null) buffered.add(delivery);
        else delivery.run();
    }
}
