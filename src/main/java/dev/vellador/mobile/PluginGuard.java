/*
 * A process-wide static flag, so its value outlives any one activity instance.
 */
package dev.vellador.mobile;

public final class PluginGuard {
    // While false, MainActivity.configureFlutterEngine registers the Flutter plugins.
    public static boolean registered;
}
