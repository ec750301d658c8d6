package app.core;

/** The first commit's second name for ViewIds. */
public abstract class ViewIds2 extends ViewIds {}
