package net.minecraft.client.multiplayer;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

import org.jetbrains.annotations.Nullable;

/**
 * Stand-in for Minecraft's client level: a client-side view of the integrated server's level that
 * reads the server's block store directly (so the client always sees the server's blocks).
 */
public class ClientLevel extends Level {
    private final ServerLevel source;

    public ClientLevel(ClientPacketListener connection, ServerLevel source) {
        super(source.dimension(), true);
        this.source = source;
    }

    @Override
    public BlockState getBlockState(BlockPos pos) {
        return source.getBlockState(pos);
    }

    @Override
    public @Nullable BlockEntity getBlockEntity(BlockPos pos) {
        return source.getBlockEntity(pos);
    }
}
