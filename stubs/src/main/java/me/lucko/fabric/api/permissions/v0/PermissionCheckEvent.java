package me.lucko.fabric.api.permissions.v0;

import net.fabricmc.fabric.api.event.Event;
import net.fabricmc.fabric.api.event.EventFactory;
import net.fabricmc.fabric.api.util.TriState;

/**
 * Stand-in for fabric-permissions-api's check event, the hook a permission mod answers through. The
 * source is the entity or command source being checked. The first non-DEFAULT answer wins.
 */
@FunctionalInterface
public interface PermissionCheckEvent {
    Event<PermissionCheckEvent> EVENT = EventFactory.createArrayBacked(PermissionCheckEvent.class,
            ls -> (source, permission) -> {
                for (PermissionCheckEvent l : ls) {
                    TriState state = l.onPermissionCheck(source, permission);
                    if (state != TriState.DEFAULT) return state;
                }
                return TriState.DEFAULT;
            });

    TriState onPermissionCheck(Object source, String permission);
}
