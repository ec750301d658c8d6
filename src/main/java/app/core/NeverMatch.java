/*
 * Matcher that rejects every object. It is kept as one shared instance, which its factory returns
 * for any data source and options.
 */
package app.core;

public class NeverMatch implements ItemMatcher {

  static final NeverMatch instance = new NeverMatch();

  private static final TransportFactory factory = new NeverMatchFactory();

  public static TransportFactory getFactory() {
    return factory;
  }

  @Override
  public boolean matches(Object object, ItemMatcher.Info serviceInfo) {
    return false;
  }

  public static class NeverMatchFactory implements TransportFactory {
    @Override
    public ItemMatcher create(DataSource uri, boolean options) {
      return instance;
    }
  }
}
