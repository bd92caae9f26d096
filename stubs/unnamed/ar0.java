// Stand-in for the Kotlin standard library helper: equality with nulls.
package unnamed;

import kotlin.jvm.internal.Intrinsics;

public final class ar0 {
    public static boolean a(Object first, Object second) {
        return Intrinsics.areEqual(first, second);
    }
}
