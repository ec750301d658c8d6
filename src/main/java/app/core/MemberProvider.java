/*
 * Lookup contract that returns collections for a given class descriptor: contributed functions
 * (filtered by name), constructors, nested classes and companion objects. EmptyMemberProvider is a
 * stateless singleton implementation. Each of its four methods checks its arguments for null and
 * then returns an empty list, so callers can use it where nothing is contributed.
 */
package app.core;

import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.Intrinsics;
import kotlin.reflect.jvm.internal.impl.descriptors.ClassDescriptor;
import kotlin.reflect.jvm.internal.impl.name.Name;

import java.util.Collection;

public interface MemberProvider {
   Collection getContributedFunctions(Name name, ClassDescriptor classDescriptor);

   Collection getConstructors(ClassDescriptor classDescriptor);

   Collection getNestedClasses(ClassDescriptor classDescriptor);

   Collection getCompanionObjects(ClassDescriptor classDescriptor);

   public static final class EmptyMemberProvider implements MemberProvider {
      /**
       * Single shared instance; the constructor is private.
       */
      public static final MemberProvider.EmptyMemberProvider INSTANCE = new MemberProvider.EmptyMemberProvider();

      private EmptyMemberProvider() {
      }

      @Override
      public Collection getContributedFunctions(Name name, ClassDescriptor classDescriptor) {
         // Intrinsics throws if either argument is null, even though the result never uses them.
         Intrinsics.checkNotNullParameter(name, "name");
         Intrinsics.checkNotNullParameter(classDescriptor, "classDescriptor");
         // Kotlin's read-only empty list; callers must not add to it.
         return CollectionsKt.emptyList();
      }

      @Override
      public Collection getConstructors(ClassDescriptor classDescriptor) {
         Intrinsics.checkNotNullParameter(classDescriptor, "classDescriptor");
         return CollectionsKt.emptyList();
      }

      @Override
      public Collection getNestedClasses(ClassDescriptor classDescriptor) {
         Intrinsics.checkNotNullParameter(classDescriptor, "classDescriptor");
         return CollectionsKt.emptyList();
      }

      @Override
      public Collection getCompanionObjects(ClassDescriptor classDescriptor) {
         Intrinsics.checkNotNullParameter(classDescriptor, "classDescriptor");
         return CollectionsKt.emptyList();
      }
   }
}
