// Stand-in for the Flutter engine's Dart executor, which can't run here: it only holds the messenger.
package unnamed;

public final class yw {
    public final rf1 d0 = new rf1();
}
