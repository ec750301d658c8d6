/*
 * Provider that also hands out a tone palette through getPalette.
 */
package app.core;

public interface ToneProvider extends ProviderBase {
    TonePalette getPalette();
}
