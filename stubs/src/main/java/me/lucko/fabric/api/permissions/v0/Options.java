package me.lucko.fabric.api.permissions.v0;

import java.util.Optional;
import java.util.function.Function;

import net.minecraft.world.entity.Entity;

/** Stand-in for fabric-permissions-api's options: an OptionRequestEvent listener answers, else empty. */
public final class Options {
    private Options() {
    }

    public static Optional<String> get(Entity entity, String key) {
        return OptionRequestEvent.EVENT.invoker().onOptionRequest(entity, key);
    }

    public static <T> Optional<T> get(Entity entity, String key, Function<String, ? extends T> valueTransformer) {
        return get(entity, key).flatMap(value -> Optional.ofNullable(valueTransformer.apply(value)));
    }
}
