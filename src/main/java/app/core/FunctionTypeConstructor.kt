/*
 * Gives a function class's type constructor its supertypes. Function and SuspendFunction kinds
 * each get one type from FunctionTypes.createType, with the suspend flag false or true. Every
 * other kind gets an empty list.
 */
package app.core

class FunctionTypeConstructor(
    storageManager: StorageManager,
    containingClass: FunctionClassDescriptor
) : AbstractTypeConstructor(storageManager, containingClass) {
    override fun computeSupertypes(): List<Any?> =
        when ((declarationDescriptor as FunctionClassDescriptor).functionKind) {
            FunctionClassKind.Function ->
                listOf(FunctionTypes.createType(declarationDescriptor as FunctionClassDescriptor, false))
            FunctionClassKind.SuspendFunction ->
                listOf(FunctionTypes.createType(declarationDescriptor as FunctionClassDescriptor, true))
            else -> emptyList()
        }
}
