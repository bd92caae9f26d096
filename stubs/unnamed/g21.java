// Stand-in for the Flutter method channel's result, which can't be had here.
package unnamed;

public interface g21 {
    void c(Object value);

    // Not implemented.
    void a();

    void b(String code, String message, Object details);
}
