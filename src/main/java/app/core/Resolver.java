/*
 * Looks up a Gson TypeAdapter for a given class.
 */
package app.core;

import com.google.gson.TypeAdapter;

interface Resolver {

	TypeAdapter findAdapter(Class dataItems);
}
