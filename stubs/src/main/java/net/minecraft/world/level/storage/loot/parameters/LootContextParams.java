/*
 * Only six keys are declared here, while Minecraft's class also has others, such as the damage
 * source key.
 */
package net.minecraft.world.level.storage.loot.parameters;

import net.minecraft.util.context.ContextKey;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.item.ItemInstance;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;

/** Stand-in for Minecraft's loot context parameters: the keys of the values a drop is rolled with. */
public final class LootContextParams {
    public static final ContextKey<Entity> THIS_ENTITY = new ContextKey<>("this_entity");
    public static final ContextKey<Vec3> ORIGIN = new ContextKey<>("origin");
    public static final ContextKey<BlockState> BLOCK_STATE = new ContextKey<>("block_state");
    public static final ContextKey<BlockEntity> BLOCK_ENTITY = new ContextKey<>("block_entity");
    public static final ContextKey<ItemInstance> TOOL = new ContextKey<>("tool");
    public static final ContextKey<Float> EXPLOSION_RADIUS = new ContextKey<>("explosion_radius");

    private LootContextParams() {
    }
}
