package com.elralix.android.client.app.entity;

import java.util.List;

/**
 * The service banner's config: the page url, the app packages it is for, and whether it shows.
 */
public class ServiceConfig {

    public String url;
    public List<String> packages;
    public boolean enabled;
    public boolean showAlways;
}
