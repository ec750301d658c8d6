/*
 * Turns plain Java values into constant-value objects. Boxed primitives and strings become
 * single-value wrappers, primitive arrays become array values, and null becomes a null value.
 * createValue picks the branch from the runtime type. For arrays it calls createArrayValue, which
 * converts each element back through createValueOrDefault without a module. It then attaches the
 * component type, either resolved at once from the module's built-ins or deferred through a
 * PrimitiveTypeProvider when no module is given.
 */
package app.core;

import java.util.ArrayList;
import java.util.List;

public final class ConstantValueFactory {
    public final static ConstantValueFactory instance = new ConstantValueFactory();

    private ConstantValueFactory() {
    }

    /**
     * Wraps a list that is already converted together with an explicit type, after passing both
     * arguments to Intrinsics.f under their parameter names.
     */
    public final ArrayValue createTypedArray(List<? extends ConstantValue> list, KotlinType kotlinType) {
        Intrinsics.f(list, "value");
        Intrinsics.f(kotlinType, "type");
        return new TypedArrayValue(list, kotlinType);
    }

    private final ArrayValue createArrayValue(List<?> list, FunctionList functionList, PrimitiveKind componentType) {
        List<ConstantValue> constantValues = new ArrayList<>();
        // Each element goes through mask 2, so it is converted without a module. Any element for
        // which createValue returns null is skipped, so the result can be shorter than the input.
        for (Object createValueOrDefault : list) {
            ConstantValue constantValue = createValueOrDefault(this, createValueOrDefault, (FunctionList) null, 2, (Object) null);
            if (constantValue != null) {
                constantValues.add(constantValue);
            }
        }
        // With a module, the array gets a concrete primitive type from that module's built-ins
        // right away.
        if (functionList != null) {
            ResolvedType result = functionList.getBuiltIns().getPrimitiveType(componentType);
            Intrinsics.e(result, "module.builtIns.getPrimi\u2026KotlinType(componentType)");
            return new TypedArrayValue(constantValues, result);
        }
        // Without a module, PrimitiveTypeProvider defers the type lookup until some module is
        // supplied to it.
        return new ArrayValue(constantValues, new PrimitiveTypeProvider(componentType));
    }

    /**
     * Checks are ordered: boxed primitives, then String, then each primitive array type, then
     * null. Any other object, such as an Object array or a List, yields null rather than an
     * exception. Example: new int[]{1, 2} becomes an array value holding IntValue(1) and
     * IntValue(2), typed as INT.
     */
    public final ConstantValue createValue(Object obj, FunctionList functionList) {
        if (obj instanceof Byte) {
            return new ByteValue(((Number) obj).byteValue());
        }
        if (obj instanceof Short) {
            return new ShortValue(((Number) obj).shortValue());
        }
        if (obj instanceof Integer) {
            return new IntValue(((Number) obj).intValue());
        }
        if (obj instanceof Long) {
            return new LongValue(((Number) obj).longValue());
        }
        if (obj instanceof Character) {
            return new CharValue(((Character) obj).charValue());
        }
        if (obj instanceof Float) {
            return new FloatValue(((Number) obj).floatValue());
        }
        if (obj instanceof Double) {
            return new DoubleValue(((Number) obj).doubleValue());
        }
        if (obj instanceof Boolean) {
            return new BooleanValue(((Boolean) obj).booleanValue());
        }
        if (obj instanceof String) {
            return new StringValue((String) obj);
        }
        if (obj instanceof byte[]) {
            return createArrayValue(ArraySequence.toByteList((byte[]) obj), functionList, PrimitiveKind.BYTE);
        }
        if (obj instanceof short[]) {
            return createArrayValue(ArraySequence.toShortList((short[]) obj), functionList, PrimitiveKind.SHORT);
        }
        if (obj instanceof int[]) {
            return createArrayValue(ArraySequence.toIntList((int[]) obj), functionList, PrimitiveKind.INT);
        }
        if (obj instanceof long[]) {
            return createArrayValue(ArraySequence.toLongList((long[]) obj), functionList, PrimitiveKind.LONG);
        }
        if (obj instanceof char[]) {
            return createArrayValue(ArraySequence.toCharList((char[]) obj), functionList, PrimitiveKind.CHAR);
        }
        if (obj instanceof float[]) {
            return createArrayValue(ArraySequence.toFloatList((float[]) obj), functionList, PrimitiveKind.FLOAT);
        }
        if (obj instanceof double[]) {
            return createArrayValue(ArraySequence.toDoubleList((double[]) obj), functionList, PrimitiveKind.DOUBLE);
        }
        if (obj instanceof boolean[]) {
            return createArrayValue(ArraySequence.toBooleanList((boolean[]) obj), functionList, PrimitiveKind.BOOLEAN);
        }
        // null is tested last; instanceof is false for null, so none of the earlier branches can
        // catch it.
        if (obj == null) {
            return new NullValue();
        }
        return null;
    }

    // Bit 2 of the mask means the module argument was left out.
    public static ConstantValue createValueOrDefault(ConstantValueFactory factory, Object value, FunctionList module, int mask, Object marker) {
        // Example: mask 2 with a non-null module still converts with module null, while mask 0
        // keeps the module as given.
        if ((mask & 2) != 0) {
            module = null;
        }

        return factory.createValue(value, module);
    }
}
