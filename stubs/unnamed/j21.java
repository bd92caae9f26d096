// Stand-in for the Flutter method channel, which can't run here: a named channel on the messenger.
package unnamed;

public final class j21 {
    private final rf1 messenger;
    private final String name;

    public j21(rf1 messenger, String name) {
        this.messenger = messenger;
        this.name = name;
    }

    // Registers the handler of the Dart side's calls on this channel.
    public void b(h21 handler) {
        messenger.setHandler(name, handler);
    }

    // Invokes a method on the Dart side.
    public void a(String method, Object arguments) {
        messenger.toDart(name, new d21(method, arguments));
    }
}
