// Stand-in for the Kotlin standard library helper: closes, keeping the cause of the failure.
package unnamed;

import java.io.Closeable;

import kotlin.io.CloseableKt;

public final class kr2 {
    public static void a(Closeable closeable, Throwable cause) {
        CloseableKt.closeFinally(closeable, cause);
    }
}
