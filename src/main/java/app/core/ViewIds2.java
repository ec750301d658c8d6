package app.core;

/** Another name of ViewIds, under which callers use it. */
public abstract class ViewIds2 extends ViewIds {}
