package app.core;

interface Resolver {

	/**
	 * Finds the TypeAdapter used for the given class.
	 */
	TypeAdapter findAdapter(Class dataItems);
}
