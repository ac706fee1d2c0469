package dev.misavik.server.mining;

import dev.misavik.tool.ToolDrops;

import java.util.IdentityHashMap;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.state.BlockState;

/** The tool-fit decision: classification without a world, state, or item in the way. */
public final class ToolFitRules {
    private ToolFitRules() {
    }

    /**
     * @param requiresCorrectTool {@code state.requiresCorrectToolForDrops()}
     * @param correctTool         {@code tool.isCorrectToolForDrops(state)}
     * @param toolSpeed           {@code tool.getDestroySpeed(state)}
     * @param instant             {@code state.getDestroySpeed(...) == 0} — breaks instantly
     */
    public static ToolFit classify(boolean creative,
                                   boolean requiresCorrectTool,
                                   boolean correctTool,
                                   float toolSpeed,
                                   boolean instant) {
        // Creative wins over every other input.
        if (creative) {
            return ToolFit.PREFERRED;
        }
        // Tested before the instant case. Whenever wrongTool holds, the result is WRONG_TOOL, even
        // for a block that breaks instantly.
        if (ToolDrops.wrongTool(requiresCorrectTool, correctTool)) {
            return ToolFit.WRONG_TOOL;
        }
        // Only a speed strictly above 1 counts as faster than by hand. A non-correct tool at
        // exactly 1 on a non-instant block is NEUTRAL.
        if (instant || correctTool || toolSpeed > 1F) {
            return ToolFit.PREFERRED;
        }
        return ToolFit.NEUTRAL;
    }

    /**
     * The tool answers depend on the {@link BlockState} alone, so they are cached per state
     * identity. A selection repeats its states heavily.
     */
    public static final class Classifier {
        private final ItemStack tool;
        private final boolean creative;
        /**
         * Keyed by identity. This map is not synchronized, and one Classifier is built per plan.
         */
        private final Map<BlockState, ItemView> byState = new IdentityHashMap<>();

        public Classifier(ItemStack tool, boolean creative) {
            this.tool = tool;
            this.creative = creative;
        }

        public ToolFit fit(BlockState state, BlockGetter level, BlockPos pos) {
            // Creative returns before touching the cache, so nothing is stored for it.
            if (creative) {
                return ToolFit.PREFERRED;
            }
            // Tool answers are cached per state; the block's destroy speed is read per position.
            ItemView view = byState.computeIfAbsent(state, this::view);
            return classify(false, view.requiresCorrectTool, view.correctTool, view.toolSpeed,
                    state.getDestroySpeed(level, pos) == 0F);
        }

        public int cachedStates() {
            return byState.size();
        }

        private ItemView view(BlockState state) {
            return new ItemView(state.requiresCorrectToolForDrops(), tool.isCorrectToolForDrops(state),
                    tool.getDestroySpeed(state));
        }
    }

    /** The per-state answers of the tool and block. */
    private record ItemView(boolean requiresCorrectTool, boolean correctTool, float toolSpeed) {
    }
}
