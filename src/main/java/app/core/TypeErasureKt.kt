/*
 * Finds the JVM erasure of a type through its classifier. A primitive descriptor is its own
 * erasure, and a type parameter erases through one of its upper bounds. Any other classifier
 * throws ErasureException.
 */
package app.core

internal val TypeRef.jvmErasure: PrimitiveTypeDescriptor
    get() = (classifier ?: throw ErasureException("Cannot calculate JVM erasure for type: $this"))
        .jvmErasure
internal val Classifier.jvmErasure: PrimitiveTypeDescriptor
    get() {
        when (this) {
            is PrimitiveTypeDescriptor -> return this
            is TypeParam -> {
                val bounds = upperBounds
                // A class bound is preferred over interface and annotation bounds
                val bound = bounds.firstOrNull {
                    // Each bound must be a TypeRefImpl, or this cast throws.
                    val descriptor = (it as TypeRefImpl).type.typeConstructor.descriptor
                    descriptor is ClassInfo &&
                        descriptor.kind != DeclarationKind.INTERFACE &&
                        descriptor.kind != DeclarationKind.ANNOTATION_CLASS
                } ?: bounds.firstOrNull()
                // A bound that is itself a type parameter recurses. With no bounds, the result is
                // the descriptor for Any.
                return bound?.jvmErasure ?: ClassRegistry.classOf(Any::class.java)
            }
            else -> throw ErasureException("Cannot calculate JVM erasure for type: $this")
        }
    }
