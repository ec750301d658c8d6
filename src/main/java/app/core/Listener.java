package app.core;

import kotlin.reflect.jvm.internal.impl.descriptors.ClassDescriptor;

public interface Listener extends ClassDescriptor {
}
