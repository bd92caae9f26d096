// Stand-in for the Kotlin standard library's empty list.
package unnamed;

import java.util.List;

import kotlin.collections.CollectionsKt;

public final class f60 {
    public static final List X = CollectionsKt.emptyList();
}
