package me.lucko.fabric.api.permissions.v0;

import java.util.Optional;

import net.fabricmc.fabric.api.event.Event;
import net.fabricmc.fabric.api.event.EventFactory;

/** Stand-in for fabric-permissions-api's option event, the hook a permission mod answers options through. */
@FunctionalInterface
public interface OptionRequestEvent {
    Event<OptionRequestEvent> EVENT = EventFactory.createArrayBacked(OptionRequestEvent.class,
            ls -> (source, key) -> {
                for (OptionRequestEvent l : ls) {
                    Optional<String> value = l.onOptionRequest(source, key);
                    if (value.isPresent()) return value;
                }
                return Optional.empty();
            });

    Optional<String> onOptionRequest(Object source, String key);
}
