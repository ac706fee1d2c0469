package eu.pb4.common.protection.api;

import net.minecraft.core.BlockPos;
import net.minecraft.server.players.NameAndId;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;

/** Stand-in for Common Protection API's provider, what a claim mod registers; it allows what it does not override. */
public interface ProtectionProvider {
    default boolean canBreakBlock(Level level, BlockPos pos, NameAndId profile, Player player) {
        return true;
    }

    default boolean canPlaceBlock(Level level, BlockPos pos, NameAndId profile, Player player) {
        return true;
    }
}
