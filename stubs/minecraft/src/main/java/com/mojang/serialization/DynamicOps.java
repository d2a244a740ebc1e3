// Stand-in for Mojang's DataFixerUpper serialization (not served here): string and map access.
package com.mojang.serialization;

public interface DynamicOps<T> {
    T createString(String value);

    DataResult<String> getStringValue(T input);

    T emptyMap();

    /** Returns the map with {@code key} set to {@code value}. */
    T set(T map, String key, T value);

    DataResult<T> get(T map, String key);
}
