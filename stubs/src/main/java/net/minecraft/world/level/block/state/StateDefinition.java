package net.minecraft.world.level.block.state;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.properties.Property;

/** Stand-in for Minecraft's state definition: every combination of a block's property values. */
public final class StateDefinition {
    private final List<BlockState> states;

    private StateDefinition(Block block, List<Property<?>> properties) {
        List<Map<Property<?>, Comparable<?>>> combos = new ArrayList<>();
        combos.add(new LinkedHashMap<>());
        for (Property<?> property : properties) {
            List<Map<Property<?>, Comparable<?>>> next = new ArrayList<>();
            for (Map<Property<?>, Comparable<?>> combo : combos) {
                for (Comparable<?> value : property.getPossibleValues()) {
                    Map<Property<?>, Comparable<?>> copy = new LinkedHashMap<>(combo);
                    copy.put(property, value);
                    next.add(copy);
                }
            }
            combos = next;
        }
        List<BlockState> built = new ArrayList<>();
        for (Map<Property<?>, Comparable<?>> combo : combos) built.add(new BlockState(block, this, combo));
        this.states = List.copyOf(built);
    }

    public List<BlockState> getPossibleStates() {
        return states;
    }

    /** The state with the same values as {@code from} except {@code property}. */
    BlockState with(BlockState from, Property<?> property, Comparable<?> value) {
        Map<Property<?>, Comparable<?>> wanted = new HashMap<>(from.values());
        wanted.put(property, value);
        for (BlockState state : states) if (state.values().equals(wanted)) return state;
        throw new IllegalArgumentException("Cannot set " + property + " to " + value + " on " + from);
    }

    public static final class Builder {
        private final Block block;
        private final List<Property<?>> properties = new ArrayList<>();

        public Builder(Block block) {
            this.block = block;
        }

        public Builder add(Property<?>... added) {
            // No check for a repeated property here, unlike Minecraft's builder, which throws on a
            // duplicate.
            properties.addAll(List.of(added));
            return this;
        }

        public StateDefinition create() {
            return new StateDefinition(block, properties);
        }
    }
}
