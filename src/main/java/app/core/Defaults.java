/*
 * Singleton holding three configs built once at class load: two come from
 * Configs.Companion.create, and a third is derived from the second. Only the first is exposed.
 */
package app.core;

public final class Defaults {

    public final static Defaults instance = new Defaults();

    private Defaults() {}

    private final static Configs.Config emptyConfig = Configs.Companion.create();
    private final static Configs.Config defaultConfig = Configs.Companion.create();
    private final static Configs.Config derivedConfig = Configs.Companion.derive(defaultConfig);

    public final Configs.Config getEmptyConfig() {
        return emptyConfig;
    }
}
