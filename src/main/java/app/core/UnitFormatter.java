package app.core;

/** The first commit's name for MoneyFormatter. */
public class UnitFormatter extends MoneyFormatter {}
