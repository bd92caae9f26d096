// Stand-in for the Flutter plugin registrant: this project has no Flutter plugins.
package unnamed;

public final class aw2 {
    public static void a(ad0 engine) {
    }
}
