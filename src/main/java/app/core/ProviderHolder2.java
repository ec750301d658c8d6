/*
 * Holds a single static FeatureFlags provider, created by wrapping a new FeatureFlagsImpl through
 * Wrappers. The static initialize and isReady methods both read the flags through that shared
 * instance.
 */
package app.core;

public final class ProviderHolder2 implements ValueWrapper {
   private final ValueWrapper provider;
   private static final ProviderHolder2 instance = new ProviderHolder2();

   public ProviderHolder2() {
      FeatureFlagsImpl flags = new FeatureFlagsImpl();
      ValueWrapper wrapped = Wrappers.wrapObject(flags);
      ValueWrapper ensured = Wrappers.ensureSerializable(wrapped);
      this.provider = ensured;
   }

   /**
    * Always returns true once load returns; any exception thrown by load propagates instead.
    */
   public static boolean initialize() {
      ProviderHolder2 holder = instance;
      FeatureFlags flags = holder.get();
      flags.load();
      return true;
   }

   public static boolean isReady() {
      ProviderHolder2 holder = instance;
      FeatureFlags flags = holder.get();
      return flags.isEnabled();
   }

   @Override
   public final FeatureFlags get() {
      return (FeatureFlags)this.provider.get();
   }
}
