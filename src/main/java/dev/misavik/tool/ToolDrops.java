package dev.misavik.tool;

import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.state.BlockState;

/**
 * When breaking a block with the tool drops nothing.
 */
public final class ToolDrops {
    private ToolDrops() {
    }

    /**
     * Whether the tool would fail to supply this block's drops. Blocks without a
     * correct-tool requirement let any tool drop their loot.
     */
    public static boolean wrongTool(boolean requiresCorrectTool, boolean correctTool) {
        // Works on plain flags: requiring the correct tool without having it gives true, and any
        // other pair gives false.
        return requiresCorrectTool && !correctTool;
    }

    public static boolean wrongTool(BlockState state, ItemStack tool) {
        return state.requiresCorrectToolForDrops() && !tool.isCorrectToolForDrops(state);
    }

    /** Creative players never count as losing a drop. */
    public static boolean losesDrop(boolean creative, BlockState state, ItemStack tool) {
        // For creative players this short-circuits, so the block state and tool are not examined.
        return !creative && wrongTool(state, tool);
    }
}
