package net.minecraft.sounds;

import net.minecraft.resources.Identifier;

/** Stand-in for Minecraft's sound constants: the few the mod and the host's sound types use. */
public final class SoundEvents {
    public static final SoundEvent ANVIL_USE = of("block.anvil.use");
    public static final SoundEvent STONE_PLACE = of("block.stone.place");
    public static final SoundEvent GRAVEL_PLACE = of("block.gravel.place");
    public static final SoundEvent SAND_PLACE = of("block.sand.place");
    public static final SoundEvent WOOD_PLACE = of("block.wood.place");

    private SoundEvents() {
    }

    private static SoundEvent of(String path) {
        return new SoundEvent(Identifier.withDefaultNamespace(path));
    }
}
