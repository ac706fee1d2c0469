package dev.misavik.selection;

import dev.misavik.config.MisaVikConfig;
import dev.misavik.server.perm.MisaVikPermissions;
import dev.misavik.server.protect.BlockAction;
import dev.misavik.server.protect.CommonProtectionBackend;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.phys.AABB;

import org.jetbrains.annotations.Nullable;

/**
 * Server-side checks on a selection requested by a client.
 */
public final class SelectionRules {

    private SelectionRules() {}

    /**
     * Whether {@code mask} has exactly the box's dimensions and covers at least one
     * block.
     */
    public static boolean maskFits(BlockBox box, SelectionMask mask) {
        return mask.matches(box) && !mask.isEmpty();
    }

    /**
     * The positions of {@code box} the mask covers, as immutable, in the box's
     * iteration order.
     */
    public static List<BlockPos> positions(BlockBox box, SelectionMask mask) {
        List<BlockPos> positions = new ArrayList<>();
        box.forEach(pos -> {
            if (mask.covers(box, pos)) {
                // The position is copied with immutable() because forEach passes one reused
                // mutable cursor.
                positions.add(pos.immutable());
            }
        });
        return positions;
    }

    /**
     * Checks the player's state, the protection provider requirement, permissions,
     * the size limit, that the anchor lies in the box and within reach, and that the
     * player may build.
     *
     * @return a translatable explanation, or {@code null} when the session is fine.
     */
    @Nullable
    public static Component validate(ServerPlayer player, BlockBox box, BlockPos anchor, BlockAction action) {
        MisaVikConfig config = MisaVikConfig.get();
        // The checks run in this order, and the first failure is the message returned.
        if (!player.isAlive() || player.isRemoved() || player.isSpectator()) {
            return Component.translatable("misavik.message.invalid_player");
        }
        if (config.requireProtectionProvider && CommonProtectionBackend.providerIds().isEmpty()) {
            return Component.translatable("misavik.message.protection_missing");
        }
        if (!MisaVikPermissions.may(player, "misavik.use")) {
            return Component.translatable("misavik.message.no_permission");
        }
        // A single block needs no mass permission.
        String node = action == BlockAction.BREAK ? "misavik.mass_break" : "misavik.mass_place";
        // Volume saturates rather than wrapping, so a huge box still compares as greater than 1.
        if (box.volume() > 1 && !MisaVikPermissions.may(player, node)) {
            return Component.translatable("misavik.message.no_permission");
        }
        int maxAxis = MisaVikPermissions.sizeLimit(player);
        if (box.largestAxis() > maxAxis) {
            return Component.translatable("misavik.message.axis_too_long", maxAxis);
        }
        // The reach is computed before the containment test so both out-of-range messages can
        // report it.
        double maxDistance = reach(player, box, action);
        if (!box.contains(anchor)) {
            return outOfRange(maxDistance);
        }
        // The tolerance is added before squaring. For example, a reach of 4.5 allows a squared
        // distance of 5.5^2 = 30.25.
        double toleratedReach = maxDistance + SelectionReach.SERVER_TOLERANCE;
        // The distance is measured from the eyes to the nearest point of the anchor's one-block
        // box, not to its centre.
        if (new AABB(anchor).distanceToSqr(player.getEyePosition()) > toleratedReach * toleratedReach) {
            return outOfRange(maxDistance);
        }
        if (!player.mayBuild()) {
            return Component.translatable("misavik.message.no_permission");
        }
        return null;
    }

    /**
     * The reach this action gets on this shape: the player's own for breaking, the
     * one a shape of this size gets for placing.
     */
    public static double reach(ServerPlayer player, BlockBox box, BlockAction action) {
        double vanilla = player.blockInteractionRange();
        return action == BlockAction.PLACE ? SelectionReach.placement(vanilla, box) : SelectionReach.mining(vanilla);
    }

    private static Component outOfRange(double maxDistance) {
        return Component.translatable("misavik.message.out_of_range", SelectionReach.format(maxDistance));
    }
}
