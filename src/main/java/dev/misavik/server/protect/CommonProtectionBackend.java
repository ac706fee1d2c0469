package dev.misavik.server.protect;

import eu.pb4.common.protection.api.CommonProtection;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;

/**
 * Asks the Common Protection API whether a block may be broken or placed.
 *
 * <p>Only mods that register a CPA provider answer here.
 */
public final class CommonProtectionBackend implements ProtectionBackend {
    /** The ids of the CPA providers registered right now, sorted for stable output. */
    public static List<String> providerIds() {
        // Ids are turned into strings before sorting, so the order is lexical and the returned
        // list cannot be modified.
        return CommonProtection.getProviderIds().stream().map(Object::toString).sorted().toList();
    }

    @Override
    public String name() {
        return "common-protection-api";
    }

    @Override
    public boolean mayModify(ServerPlayer player, ServerLevel level, BlockPos pos, BlockAction action) {
        // The switch covers BlockAction with no default, so a new constant fails to compile until
        // it gets a case here.
        return switch (action) {
            case BREAK -> CommonProtection.canBreakBlock(level, pos, player.nameAndId(), player);
            case PLACE -> CommonProtection.canPlaceBlock(level, pos, player.nameAndId(), player);
        };
    }
}
