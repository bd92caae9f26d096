// Stand-in for the Kotlin standard library helper: the list of one element, empty for null.
package unnamed;

import java.util.List;

import kotlin.collections.CollectionsKt;

public final class lr {
    public static <T> List<T> d(T element) {
        return CollectionsKt.listOfNotNull(element);
    }
}
