package me.lucko.fabric.api.permissions.v0;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.world.entity.Entity;

/**
 * Stand-in for fabric-permissions-api's checks: a registered PermissionCheckEvent listener decides, and
 * without one (no permission mod) the given default does.
 */
public final class Permissions {
    private Permissions() {
    }

    public static boolean check(Entity entity, String permission, boolean defaultValue) {
        return PermissionCheckEvent.EVENT.invoker().onPermissionCheck(entity, permission).orElse(defaultValue);
    }

    public static boolean check(CommandSourceStack source, String permission, boolean defaultValue) {
        return PermissionCheckEvent.EVENT.invoker().onPermissionCheck(source, permission).orElse(defaultValue);
    }
}
