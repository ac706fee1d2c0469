package net.minecraft.client.multiplayer;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.ContainerInput;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;

/**
 * Stand-in for Minecraft's client game mode: the local game mode, block breaking progress, and the
 * player actions it passes to the server side (the integrated server's player, in this JVM).
 */
public class MultiPlayerGameMode {
    private final Minecraft minecraft;
    private final ClientPacketListener connection;
    private GameType localPlayerMode = GameType.SURVIVAL;
    private int carriedIndex = -1;
    private boolean isDestroying;
    private BlockPos destroyBlockPos = BlockPos.ZERO;
    private float destroyProgress;

    public MultiPlayerGameMode(Minecraft minecraft, ClientPacketListener connection) {
        this.minecraft = minecraft;
        this.connection = connection;
    }

    public GameType getPlayerMode() {
        return localPlayerMode;
    }

    /** Sets the local game mode and the abilities it grants the local player. */
    public void setLocalMode(GameType mode) {
        localPlayerMode = mode;
        if (minecraft.player != null) {
            minecraft.player.updateAbilities(mode);
        }
    }

    public boolean isDestroying() {
        return isDestroying;
    }

    public void tick() {
        ensureHasSentCarriedItem();
    }

    /** Tells the server the selected hotbar slot, if it changed since the last time. */
    private void ensureHasSentCarriedItem() {
        int selected = minecraft.player.getInventory().getSelectedSlot();
        if (selected != carriedIndex) {
            carriedIndex = selected;
            connection.serverPlayer().getInventory().setSelectedSlot(selected);
        }
    }

    public boolean startDestroyBlock(BlockPos pos, Direction face) {
        if (minecraft.player.blockActionRestricted(minecraft.level, pos, localPlayerMode)) return false;
        ensureHasSentCarriedItem();
        if (localPlayerMode == GameType.CREATIVE) {
            destroyBlock(pos);
            return true;
        }
        isDestroying = true;
        destroyBlockPos = pos;
        destroyProgress = 0.0F;
        return continueDestroyBlock(pos, face);
    }

    /** Adds one tick of progress on the block being broken; restarts on another block. */
    public boolean continueDestroyBlock(BlockPos pos, Direction face) {
        if (!isDestroying || !pos.equals(destroyBlockPos)) return startDestroyBlock(pos, face);
        BlockState state = minecraft.level.getBlockState(pos);
        if (state.isAir()) {
            isDestroying = false;
            return false;
        }
        destroyProgress += state.getDestroyProgress(minecraft.player, minecraft.level, pos);
        if (destroyProgress >= 1.0F) {
            isDestroying = false;
            destroyBlock(pos);
        }
        return true;
    }

    public void stopDestroyBlock() {
        isDestroying = false;
        destroyProgress = 0.0F;
    }

    private void destroyBlock(BlockPos pos) {
        ServerPlayer player = connection.serverPlayer();
        player.gameMode.destroyBlock(pos);
    }

    public InteractionResult useItemOn(LocalPlayer player, InteractionHand hand, BlockHitResult hit) {
        ensureHasSentCarriedItem();
        ServerPlayer server = connection.serverPlayer();
        return server.gameMode.useItemOn(server, server.level(), server.getItemInHand(hand), hand, hit);
    }

    /** A click in a container screen: applied to the client menu, then to the server's. */
    public void handleContainerInput(int containerId, int slotId, int button, ContainerInput input, Player player) {
        if (player.containerMenu.containerId != containerId) return;
        player.containerMenu.clicked(slotId, button, input, player);
        ServerPlayer server = connection.serverPlayer();
        if (server.containerMenu.containerId == containerId) {
            server.containerMenu.clicked(slotId, button, input, server);
            server.containerMenu.broadcastChanges();
        }
    }
}
