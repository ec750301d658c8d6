/*
 * Shared singleton EnumVerifier that accepts a number only when EnumValue.mapNumber returns a
 * nonzero value for it.
 */
package app.core;

final class ProtoEnumVerifier implements EnumVerifier {
    static final EnumVerifier INSTANCE = new ProtoEnumVerifier();

    private ProtoEnumVerifier() {
    }

    @Override
    public final boolean isInRange(int number) {
        return EnumValue.mapNumber(number) != 0;
    }
}
