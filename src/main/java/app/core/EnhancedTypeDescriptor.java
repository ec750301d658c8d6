/*
 * Singleton annotation descriptor whose presence alone marks an enhanced type. getQualifiedName
 * uses the interface default and toString returns a fixed label. getType, getSource and
 * getArguments all throw IllegalStateException through fail.
 */
package app.core;

import java.util.Map;

final class EnhancedTypeDescriptor implements AnnotationInfo {
    public static final EnhancedTypeDescriptor INSTANCE = new EnhancedTypeDescriptor();

    private EnhancedTypeDescriptor() {}

    private final Void fail() {
        throw new IllegalStateException(("No methods should be called on this descriptor. Only its presence matters").toString());
    }

    @Override
    public PropertyList getQualifiedName() {
        return AnnotationInfo.DefaultImpls.getQualifiedName(this);
    }

    @Override
    public KotlinType getType() {
        this.fail();
        // Never reached because fail always throws; the statement only satisfies the required
        // return.
        throw null;
    }

    @Override
    public SourceInfo getSource() {
        this.fail();
        throw null;
    }

    @Override
    public Map getArguments() {
        this.fail();
        throw null;
    }

    @Override
    public String toString() {
        return "[EnhancedType]";
    }
}
