// Stand-in for Mojang's DataFixerUpper serialization (not served here): ops for Gson JSON.
package com.mojang.serialization;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

public class JsonOps implements DynamicOps<JsonElement> {
    public static final JsonOps INSTANCE = new JsonOps();

    protected JsonOps() {}

    public JsonElement createString(String value) {
        return new JsonPrimitive(value);
    }

    public DataResult<String> getStringValue(JsonElement input) {
        if (input instanceof JsonPrimitive p && p.isString()) {
            return DataResult.success(p.getAsString());
        }
        return DataResult.error(() -> "Not a string: " + input);
    }

    public JsonElement emptyMap() {
        return new JsonObject();
    }

    /** Adds the key to map (a JsonObject) and returns it. */
    public JsonElement set(JsonElement map, String key, JsonElement value) {
        // The given object is changed in place, whereas Mojang's JsonOps builds a new object
        // holding the old entries plus the added key.
        map.getAsJsonObject().add(key, value);
        return map;
    }

    public DataResult<JsonElement> get(JsonElement map, String key) {
        if (map instanceof JsonObject object && object.has(key)) {
            return DataResult.success(object.get(key));
        }
        return DataResult.error(() -> "No key " + key + " in " + map);
    }
}
