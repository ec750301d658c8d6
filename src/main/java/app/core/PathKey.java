/*
 * Type key whose equality and hash rest on the classifier it names. hashCode caches the hash of
 * the classifier's qualified name, or the identity hash when the classifier is an error or local
 * class. equals checks the other object's type, its hash, its parameter count and whether both
 * classifiers are usable, and only then hands the other classifier to the subclass's matchesKey.
 * pathsMatch lets subclasses compare two classifiers by name while walking their containers
 * outward in step.
 */
package app.core;

public abstract class PathKey implements TypeKey {
    /**
     * Zero means not yet computed; a real hash of zero is simply recomputed on each call and gives
     * the same value.
     */
    private int cachedHash;

    @Override
    public abstract ClassifierRef getClassifier();

    @Override
    public boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof TypeKey)) {
            return false;
        }
        // Comparing hashes first rejects any key with a different hash before any classifier work
        // is done.
        if (other.hashCode() != hashCode()) {
            return false;
        }
        TypeKey key = (TypeKey) other;
        if (key.getParameters().size() != getParameters().size()) {
            return false;
        }
        ClassifierRef thisDescriptor = getClassifier();
        ClassifierRef otherDescriptor = key.getClassifier();
        if (otherDescriptor != null) {
            // Error or local classifiers make equals false for every object other than this same
            // instance, which matches their identity-based hash.
            return (!isUsable(thisDescriptor) || !isUsable(otherDescriptor)) ? false : matchesKey(otherDescriptor);
        }
        return false;
    }

    @Override
    public int hashCode() {
        int result = this.cachedHash;
        if (result != 0) {
            return result;
        }
        ClassifierRef descriptor = getClassifier();
        if (isUsable(descriptor)) {
            result = ClassifierUtils.getQualifiedName(descriptor).hashCode();
        } else {
            result = System.identityHashCode(this);
        }
        this.cachedHash = result;
        return result;
    }

    protected abstract boolean matchesKey(ClassifierRef classifierRef);

    private final boolean isUsable(ClassifierRef d) {
        return !ErrorChecks.isError(d) && !ClassifierUtils.isLocal(d);
    }

    protected final boolean pathsMatch(ClassifierRef first, ClassifierRef second) {
        Intrinsics.f(first, "first");
        Intrinsics.f(second, "second");
        if (!Intrinsics.b(first.getName(), second.getName())) {
            return false;
        }
        GreyScaleTransform base1 = first.getContainer();
        GreyScaleTransform base2 = second.getContainer();
        // Walks both container chains in lockstep. A FunctionList on either side ends the walk and
        // requires both to be one. A PackageRef ends it by comparing qualified names. Any other
        // container must share its name before both sides step outward. If either chain runs out
        // first, the loop exits and the result is true.
        while (base1 != null && base2 != null) {
            if (base1 instanceof FunctionList) {
                return base2 instanceof FunctionList;
            } else if (base2 instanceof FunctionList) {
                return false;
            } else {
                if (base1 instanceof PackageRef) {
                    return base2 instanceof PackageRef ? Intrinsics.b(((PackageRef) base1).getQualifiedName(), ((PackageRef) base2).getQualifiedName()) : false;
                } else if (base2 instanceof PackageRef) {
                    return false;
                } else {
                    if (!Intrinsics.b(base1.getName(), base2.getName())) {
                        return false;
                    }
                    base1 = base1.getContainer();
                    base2 = base2.getContainer();
                }
            }
        }
        return true;
    }

}
