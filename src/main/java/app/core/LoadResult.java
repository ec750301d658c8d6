/*
 * Immutable pair of loaded data and a flag for whether it came from cache; the no-argument form
 * means no data and not from cache.
 */
package app.core;

final class LoadResult {
   private final boolean fromCache;
   private final TaggedValue data;

   LoadResult() {
      this(null, false);
   }

   LoadResult(TaggedValue data, boolean fromCache) {
      this.fromCache = fromCache;
      this.data = data;
   }

   TaggedValue getData() {
      return this.data;
   }

   boolean getFromCache() {
      return this.fromCache;
   }
}
