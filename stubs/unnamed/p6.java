// Stand-in for the Kotlin standard library helper: an array as a list.
package unnamed;

import java.util.List;

import kotlin.collections.ArraysKt;

public final class p6 {
    public static <T> List<T> j(T[] array) {
        return ArraysKt.toList(array);
    }
}
