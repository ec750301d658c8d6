/*
 * Lazily supplies a property's delegate member; PropertyImpl seeds a lazy value with it so the
 * lookup runs only on first demand.
 */
package app.core;

import java.lang.reflect.Member;

final class CallerInitializer extends LambdaBase implements NoArgFunction {
   final PropertyImpl property;

   CallerInitializer(PropertyImpl property) {
      super(0);
      this.property = property;
   }

   @Override
   public final Member invoke() {
      return this.property.getDelegateMember();
   }
}
