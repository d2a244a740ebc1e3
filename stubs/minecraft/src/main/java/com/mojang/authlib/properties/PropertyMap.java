// Stand-in for Mojang's authlib PropertyMap (authlib is not served here): profile properties such as skins.
package com.mojang.authlib.properties;

import java.util.Map;

public record PropertyMap(Map<String, String> values) {
    public static final PropertyMap EMPTY = new PropertyMap(Map.of());
}
