// Stand-in for the Flutter method channel's handler type, which can't be had here.
package unnamed;

public interface h21 {
    void a(d21 call, g21 result);
}
