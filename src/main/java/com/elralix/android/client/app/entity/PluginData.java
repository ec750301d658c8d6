package com.elralix.android.client.app.entity;

/**
 * A plugin of the dealer's platform: type and module or uiModule tell what it adds.
 */
public class PluginData {

    public int id;
    public String type;
    public String module;
    public String uiModule;
}
