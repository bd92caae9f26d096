// Stand-in for the Kotlin standard library helper: the list of a collection's non-null elements.
package unnamed;

import java.util.List;

import kotlin.collections.CollectionsKt;

public final class kr {
    public static <T> List<T> A(Iterable<? extends T> items) {
        return CollectionsKt.filterNotNull(items);
    }
}
