// Stand-in for the Flutter method call, which can't be had here: a the method's name, b its arguments.
package io.flutter.plugin.common;

public final class MethodCall {
    public final String a;
    public final Object b;

    public MethodCall(String method, Object arguments) {
        a = method;
        b = arguments;
    }
}
