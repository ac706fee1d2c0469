package net.minecraft.server.level;

import net.minecraft.core.BlockPos;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;

/** Stand-in for Minecraft's server-side game mode holder of a player. */
public class ServerPlayerGameMode {
    private final ServerPlayer player;
    private GameType gameType = GameType.SURVIVAL;

    public ServerPlayerGameMode(ServerPlayer player) {
        this.player = player;
    }

    public GameType getGameModeForPlayer() {
        return gameType;
    }

    public boolean changeGameModeForPlayer(GameType gameType) {
        if (gameType == this.gameType) return false;
        this.gameType = gameType;
        player.onGameModeChanged(gameType);
        return true;
    }

    public boolean isCreative() {
        return gameType == GameType.CREATIVE;
    }

    /** A block the player finished breaking (client's vanilla mining): hooks, removal, tool wear and drops. */
    public boolean destroyBlock(BlockPos pos) {
        ServerLevel level = player.level();
        BlockState state = level.getBlockState(pos);
        if (state.isAir() || player.blockActionRestricted(level, pos, gameType)
                || !player.getMainHandItem().canDestroyBlock(state, level, pos, player)) return false;
        BlockEntity blockEntity = level.getBlockEntity(pos);
        BlockState destroyed = state.getBlock().playerWillDestroy(level, pos, state, player);
        boolean removed = level.removeBlock(pos, false);
        if (removed) destroyed.getBlock().destroy(level, pos, destroyed);
        if (isCreative()) return removed;
        ItemStack tool = player.getMainHandItem();
        ItemStack used = tool.copy();
        boolean correctTool = player.hasCorrectToolForDrops(destroyed);
        tool.mineBlock(level, destroyed, pos, player);
        if (removed && correctTool) destroyed.getBlock().playerDestroy(level, player, pos, destroyed, blockEntity, used);
        return removed;
    }

    /** A right click on a block (client's vanilla use): a block item places its block. */
    public InteractionResult useItemOn(ServerPlayer player, Level level, ItemStack stack, InteractionHand hand, BlockHitResult hit) {
        // Unlike Minecraft, which lets a spectator open the clicked block's menu and lets the
        // block react before the held item, this stub only places a held block item and passes for
        // anything else.
        if (gameType == GameType.SPECTATOR || !(stack.getItem() instanceof BlockItem item)) return InteractionResult.PASS;
        return item.place(new BlockPlaceContext(player, hand, stack, hit));
    }
}
