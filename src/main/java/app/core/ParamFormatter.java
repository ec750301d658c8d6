package app.core;

/**
 * Shared stateless function that turns each parameter Class into its descriptor for
 * MethodSignatures.
 */
final class ParamFormatter extends LambdaBase implements Function1 {
   public static final ParamFormatter instance = new ParamFormatter();

   ParamFormatter() {
      super(1);
   }

   public final CharSequence formatType(final Class it) {
      Checks.expressionNotNull(it, "it");
      return TypeDescriptors.descriptorOf(it);
   }

   @Override
   public Object invoke(Object value) {
      return formatType((Class) value);
   }
}
