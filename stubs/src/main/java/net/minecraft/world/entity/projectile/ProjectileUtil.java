package net.minecraft.world.entity.projectile;

import java.util.Optional;
import java.util.function.Predicate;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.Vec3;

/** Stand-in for Minecraft's entity ray sweep. */
public final class ProjectileUtil {
    private ProjectileUtil() {
    }

    /** The nearest entity in the area whose box the segment enters, closer than {@code maxDistanceSq}. */
    public static EntityHitResult getEntityHitResult(Entity shooter, Vec3 from, Vec3 to, AABB area,
                                                     Predicate<Entity> filter, double maxDistanceSq) {
        double best = maxDistanceSq;
        Entity found = null;
        Vec3 foundAt = null;
        for (Entity entity : shooter.level().getEntities(shooter, area, filter)) {
            AABB box = entity.getBoundingBox().inflate(entity.getPickRadius());
            Optional<Vec3> hit = box.contains(from) ? Optional.of(from) : box.clip(from, to);
            // Lacks Minecraft's special case for the shooter's own vehicle.
            if (hit.isPresent() && from.distanceToSqr(hit.get()) < best) {
                found = entity;
                foundAt = hit.get();
                best = from.distanceToSqr(foundAt);
            }
        }
        return found == null ? null : new EntityHitResult(found, foundAt);
    }
}
