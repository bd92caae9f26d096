package dev.vellador.mobile;

public final class PluginGuard {
    // While false, MainActivity.p registers the Flutter plugins.
    public static boolean registered;
}
