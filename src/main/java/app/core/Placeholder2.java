/*
 * Class whose constructor accepts a PlaceholderHost and ignores it entirely.
 */
package app.core;

final class Placeholder2 {
   Placeholder2(PlaceholderHost source) {
   }
}
