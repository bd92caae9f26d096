// Stand-in for the Flutter engine, which can't run here: it only holds its Dart executor.
package unnamed;

public final class ad0 {
    public final yw c = new yw();
}
