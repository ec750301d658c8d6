package app.core;

/** Another name of MoneyFormatter, under which callers use it. */
public class UnitFormatter extends MoneyFormatter {}
