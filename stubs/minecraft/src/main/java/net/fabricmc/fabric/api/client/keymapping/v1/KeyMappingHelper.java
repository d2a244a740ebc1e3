// Stand-in for Fabric API's key mapping registration (Fabric is not served here).
package net.fabricmc.fabric.api.client.keymapping.v1;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;

public final class KeyMappingHelper {
    public static KeyMapping registerKeyMapping(KeyMapping mapping) {
        // A mapping registered twice is simply added twice here; Fabric's helper throws on a
        // repeated mapping.
        Minecraft.getInstance().options.keyMappings.add(mapping);
        return mapping;
    }

    private KeyMappingHelper() {
    }
}
