// Stand-in for the Flutter method call, which can't be had here: a the method's name, b its arguments.
package unnamed;

public final class d21 {
    public final String a;
    public final Object b;

    public d21(String method, Object arguments) {
        a = method;
        b = arguments;
    }
}
