/*
 * Creates a new Getter bound to a PropertyImpl; PropertyImpl hands it to a lazy holder so the
 * getter is built on first access.
 */
package app.core;

final class GetterInitializer extends LambdaBase implements NoArgFunction {
   final PropertyImpl property;

   GetterInitializer(PropertyImpl property) {
      super(0);
      this.property = property;
   }

   @Override
   public final PropertyImpl.Getter invoke() {
      return new PropertyImpl.Getter(this.property);
   }
}
