/*
 * Implements a two-receiver property reference whose getter and delegate member are created
 * lazily. Both constructors set up the same two lazy values, seeded by GetterInitializer and
 * CallerInitializer. Reading goes from get to call to Getter.callWith. The Getter's own get routes
 * back through the property's call, so both entry points reach the same callWith and share one
 * cached getter.
 */
package app.core;

public class PropertyImpl extends PropertyBase implements Chain {
   private final LazyValue getterLazy;
   private final LazyValue callerLazy;
   public PropertyImpl(DeclarationContainer container, String name, String signature) {
      super(container, name, signature, CallableRef.NO_RECEIVER);
      Checks.parameterNotNull(container, "container");
      Checks.parameterNotNull(name, "name");
      Checks.parameterNotNull(signature, "signature");
      LazyMode mode = LazyMode.PUBLICATION;
      this.getterLazy = Lazies.lazy(mode, new GetterInitializer(this));
      this.callerLazy = Lazies.lazy(mode, new CallerInitializer(this));
   }

   public PropertyImpl(DeclarationContainer container, PropertyDescriptor descriptor) {
      super(container, descriptor);
      Checks.parameterNotNull(container, "container");
      Checks.parameterNotNull(descriptor, "descriptor");
      LazyMode mode = LazyMode.PUBLICATION;
      this.getterLazy = Lazies.lazy(mode, new GetterInitializer(this));
      this.callerLazy = Lazies.lazy(mode, new CallerInitializer(this));
   }

   @Override
   public Object get(Object receiver1, Object receiver2) {
      return this.call(receiver1, receiver2);
   }

   @Override
   public Object call(Object receiver1, Object receiver2) {
      return this.getGetter().callWith(receiver1, receiver2);
   }

   @Override
   public PropertyBase.GetterBase getGetterBase() {
      return this.getGetter();
   }

   @Override
   public Getter getGetter() {
      // The cast holds because getterLazy is only ever seeded with GetterInitializer, whose invoke
      // returns a Getter.
      return (Getter)this.getterLazy.getValue();
   }

   /**
    * Getter tied to its owning property; it holds no value and delegates reading back to
    * PropertyImpl.call, which in turn invokes callWith on the cached getter.
    */
   public static final class Getter extends PropertyBase.GetterBase implements Chain.Step {
      private final PropertyImpl property;

      public Getter(PropertyImpl property) {
         super();
         Checks.parameterNotNull(property, "property");
         this.property = property;
      }

      @Override
      public Object get(Object receiver1, Object receiver2) {
         return this.getProperty().call(receiver1, receiver2);
      }

      @Override
      public PropertyBase getBaseProperty() {
         return this.getProperty();
      }

      @Override
      public PropertyImpl getProperty() {
         return this.property;
      }
   }
}
