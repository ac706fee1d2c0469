package dev.misavik.selection;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntitySelector;
import net.minecraft.world.entity.projectile.ProjectileUtil;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;

/**
 * Decides from geometry alone, without client state, whether a look targets a
 * block or an entity.
 *
 * <p>One ray is cast for blocks and one sweep for entities up to that block; an
 * entity target reported by vanilla always wins.
 */
public final class SelectionTargeting {

    private SelectionTargeting() {}

    /**
     * Whether the block claims the look. Never when vanilla already targets an
     * entity or no block was hit; otherwise unless the entity is strictly closer.
     *
     * @param blockFound whether the ray hit a block
     * @param blockDistanceSq squared distance of the block hit
     * @param entityDistanceSq squared distance of the entity hit, or infinity
     */
    public static boolean blockWins(@Nullable HitResult.Type vanilla, boolean blockFound, double blockDistanceSq,
                                    double entityDistanceSq) {
        if (vanilla == HitResult.Type.ENTITY) return false;
        if (!blockFound) return false;
        // A tie goes to the block. With no entity, the distance is infinity, so the block wins.
        return !(entityDistanceSq < blockDistanceSq);
    }

    /**
     * The block the viewer looks at within reach, or null when vanilla targets
     * an entity, no block is hit, or an entity lies closer than the block.
     *
     * @param fromVanilla the target vanilla would announce
     */
    @Nullable
    public static BlockHitResult pick(Entity viewer, Vec3 eyes, Vec3 look, double reach,
                                      @Nullable HitResult fromVanilla) {
        HitResult.Type vanilla = fromVanilla == null ? null : fromVanilla.getType();
        // This returns before any ray is cast. An entity target reported by vanilla is never
        // overridden.
        if (vanilla == HitResult.Type.ENTITY) return null;
        Vec3 end = eyes.add(look.scale(reach));
        // Outline shapes are used and fluids are ignored, so the ray passes through water and
        // lava.
        BlockHitResult block = viewer.level()
                .clip(new ClipContext(eyes, end,
                        ClipContext.Block.OUTLINE,
                        ClipContext.Fluid.NONE, viewer));
        if (block.getType() != HitResult.Type.BLOCK) return null;
        double blockDistanceSq = block.getLocation().distanceToSqr(eyes);
        // Entity search area along the look, padded by one block.
        AABB reachBox = viewer.getBoundingBox().expandTowards(look.scale(reach)).inflate(1.0);
        // The sweep ends at the block hit point, and its limit is the squared block distance.
        // Entities behind the block are never considered.
        EntityHitResult entity = ProjectileUtil.getEntityHitResult(viewer, eyes, block.getLocation(),
                reachBox, EntitySelector.CAN_BE_PICKED, blockDistanceSq);
        double entityDistanceSq = entity == null ? Double.POSITIVE_INFINITY
                : entity.getLocation().distanceToSqr(eyes);
        // blockFound is true because a missed ray already returned null above.
        return blockWins(vanilla, true, blockDistanceSq, entityDistanceSq) ? block : null;
    }
}
