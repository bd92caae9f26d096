// Stand-in for the Flutter method channel, which can't run here: a named channel on the messenger.
package io.flutter.plugin.common;

public final class MethodChannel {
    private final BinaryMessenger messenger;
    private final String name;

    public MethodChannel(BinaryMessenger messenger, String name) {
        this.messenger = messenger;
        this.name = name;
    }

    // Registers the handler of the Dart side's calls on this channel.
    public void b(MethodCallHandler handler) {
        messenger.setHandler(name, handler);
    }

    // Invokes a method on the Dart side.
    public void invokeMethod(String method, Object arguments) {
        // Hands over the MethodCall unencoded, unlike Flutter, which encodes it to bytes with the
        // channel's codec.
        messenger.toDart(name, new MethodCall(method, arguments));
    }

    public interface MethodCallHandler {
        void onMethodCall(MethodCall call, Result result);
    }

    public interface Result {
        // Success, with the reply's value.
        void c(Object value);

        // Not implemented.
        void a();

        void error(String code, String message, Object details);
    }
}
