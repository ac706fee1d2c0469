package net.minecraft.world.level.block;

import net.minecraft.resources.Identifier;

/** Stand-in for Minecraft's decorated pot; names the dynamic drop its loot table uses for sherds. */
public class DecoratedPotBlock extends Block {
    public static final Identifier SHERDS_DYNAMIC_DROP_ID = Identifier.withDefaultNamespace("sherds");

    public DecoratedPotBlock(Properties properties) {
        super(properties);
    }
}
