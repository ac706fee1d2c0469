package net.minecraft.world.level.storage.loot;

import java.util.HashMap;
import java.util.Map;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.context.ContextKey;
import net.minecraft.util.context.ContextKeySet;
import org.jetbrains.annotations.Nullable;

/** Stand-in for Minecraft's loot parameters: the level and the named values (origin, tool, state...) of one drop. */
public class LootParams {
    /**
     * No luck value is kept, unlike Minecraft's loot parameters, which carry one.
     */
    private final ServerLevel level;
    private final Map<ContextKey<?>, Object> params;

    private LootParams(ServerLevel level, Map<ContextKey<?>, Object> params) {
        this.level = level;
        this.params = params;
    }

    public ServerLevel getLevel() {
        return level;
    }

    @SuppressWarnings("unchecked")
    @Nullable
    public <T> T getOptionalParameter(ContextKey<T> key) {
        return (T) params.get(key);
    }

    public static class Builder {
        private final ServerLevel level;
        private final Map<ContextKey<?>, Object> params = new HashMap<>();

        public Builder(ServerLevel level) {
            this.level = level;
        }

        public <T> Builder withParameter(ContextKey<T> key, T value) {
            params.put(key, java.util.Objects.requireNonNull(value, key.name()));
            return this;
        }

        public <T> Builder withOptionalParameter(ContextKey<T> key, @Nullable T value) {
            if (value == null) {
                params.remove(key);
            } else {
                params.put(key, value);
            }
            return this;
        }

        public LootParams create(ContextKeySet set) {
            for (ContextKey<?> key : params.keySet()) {
                if (!set.allowed().contains(key)) {
                    throw new IllegalArgumentException("Parameter not allowed in this set: " + key.name());
                }
            }
            for (ContextKey<?> key : set.required()) {
                if (!params.containsKey(key)) {
                    throw new IllegalArgumentException("Missing required parameter: " + key.name());
                }
            }
            return new LootParams(level, Map.copyOf(params));
        }
    }
}
