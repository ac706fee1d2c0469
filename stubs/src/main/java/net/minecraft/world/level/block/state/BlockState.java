package net.minecraft.world.level.block.state;

import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.tags.TagKey;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.state.properties.Property;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

import org.jetbrains.annotations.Nullable;

/** Stand-in for Minecraft's block state: a block plus one value for each of its properties. */
public final class BlockState {
    private final Block block;
    private final StateDefinition definition;
    private final Map<Property<?>, Comparable<?>> values;

    BlockState(Block block, StateDefinition definition, Map<Property<?>, Comparable<?>> values) {
        this.block = block;
        this.definition = definition;
        this.values = Map.copyOf(values);
    }

    Map<Property<?>, Comparable<?>> values() {
        return values;
    }

    public Block getBlock() {
        return block;
    }

    public boolean is(Block other) {
        return block == other;
    }

    /** Block tags are not modelled: no registered block carries one. */
    public boolean is(TagKey<Block> tag) {
        return false;
    }

    public boolean isAir() {
        return block.properties().isAir();
    }

    public boolean hasProperty(Property<?> property) {
        return values.containsKey(property);
    }

    public <T extends Comparable<T>> T getValue(Property<T> property) {
        Comparable<?> value = values.get(property);
        if (value == null) throw new IllegalArgumentException("Cannot get property " + property + " as it does not exist in " + this);
        return property.getPossibleValues().get(property.getPossibleValues().indexOf(value));
    }

    public <T extends Comparable<T>, V extends T> BlockState setValue(Property<T> property, V value) {
        return definition.with(this, property, value);
    }

    public float getDestroySpeed(BlockGetter level, BlockPos pos) {
        return block.properties().destroyTime();
    }

    /**
     * Share of the block broken per tick: the held item's speed over the destroy time, 30 times
     * slower with a proper tool, 100 times without one when the block needs it. 0 when unbreakable.
     */
    public float getDestroyProgress(Player player, BlockGetter level, BlockPos pos) {
        float time = getDestroySpeed(level, pos);
        if (time < 0.0F) return 0.0F;
        float divisor = player.hasCorrectToolForDrops(this) ? 30.0F : 100.0F;
        // Uses the held item's speed alone, unlike Minecraft, which goes through the player's own
        // speed and so adds efficiency, haste, mining fatigue, underwater and airborne changes.
        return player.getMainHandItem().getDestroySpeed(this) / time / divisor;
    }

    public boolean requiresCorrectToolForDrops() {
        return block.properties().needsCorrectTool();
    }

    public boolean canBeReplaced() {
        return block.properties().isReplaceable();
    }

    public boolean canBeReplaced(BlockPlaceContext context) {
        // Ignores the context, unlike Minecraft, where a block such as a slab or snow layer
        // decides by the item being placed.
        return canBeReplaced();
    }

    public boolean hasBlockEntity() {
        return block instanceof EntityBlock;
    }

    public SoundType getSoundType() {
        return block.properties().soundType();
    }

    public VoxelShape getShape(BlockGetter level, BlockPos pos) {
        return block.getShape(this, level, pos);
    }

    public VoxelShape getCollisionShape(BlockGetter level, BlockPos pos) {
        return block.properties().collides() ? getShape(level, pos) : Shapes.empty();
    }

    public boolean isCollisionShapeFullBlock(BlockGetter level, BlockPos pos) {
        return Shapes.isFullBlock(getCollisionShape(level, pos));
    }

    @Nullable
    public MenuProvider getMenuProvider(Level level, BlockPos pos) {
        return block.getMenuProvider(this, level, pos);
    }

    @Override
    public String toString() {
        return "Block{" + block + "}" + (values.isEmpty() ? "" : values.toString());
    }
}
