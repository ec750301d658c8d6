/*
 * Contract for turning an object of a given type into a Gson JsonElement, with the serialization
 * context available for nested values.
 */
package app.core;

import com.google.gson.JsonElement;
import com.google.gson.JsonSerializationContext;

import java.lang.reflect.Type;

public interface TypedJsonSerializer {
    JsonElement serialize(Object obj, Type type, JsonSerializationContext context);
}
