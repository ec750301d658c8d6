package app.core;

/**
 * A class that holds the views of one inflated layout, looked up by id.
 */
public interface LayoutBinding {
}
