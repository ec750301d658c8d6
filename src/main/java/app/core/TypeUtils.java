package app.core;

import java.util.ArrayList;
import java.util.List;

public abstract class TypeUtils {
    private static final NamedKey KOTLIN_TYPE_REFINER = new NamedKey("KotlinTypeRefiner");

    public static final NamedKey getKotlinTypeRefiner() {
        return KOTLIN_TYPE_REFINER;
    }

    public static final List refineTypes(TypeRefiner typeRefiner, Iterable types) {
        Intrinsics.checkNotNullParameter(typeRefiner, "<this>");
        Intrinsics.checkNotNullParameter(types, "types");
        // The list is sized from the input, with 10 as the fallback. Results keep the input order:
        // one refined type for each input type.
        ArrayList arrayList = new ArrayList(CollectionUtils2.collectionSizeOrDefault(types, 10));
        for (TypeReference type : (Iterable<TypeReference>) types) {
            arrayList.add(typeRefiner.refineType(type));
        }
        return arrayList;
    }
}
