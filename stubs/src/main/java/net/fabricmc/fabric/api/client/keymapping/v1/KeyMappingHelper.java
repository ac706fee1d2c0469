package net.fabricmc.fabric.api.client.keymapping.v1;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;

/** Stand-in for Fabric's key mapping helper: adds a mapping to the options' controls list. */
public final class KeyMappingHelper {
    private KeyMappingHelper() {
    }

    public static KeyMapping registerKeyMapping(KeyMapping keyMapping) {
        var mappings = Minecraft.getInstance().options.keyMappings;
        for (KeyMapping existing : mappings) {
            if (existing == keyMapping) throw new IllegalArgumentException("Key mapping already registered: " + keyMapping.getName());
        }
        mappings.add(keyMapping);
        return keyMapping;
    }
}
