package net.minecraft.core.component;

import com.mojang.datafixers.util.Pair;
import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.Decoder;
import com.mojang.serialization.DynamicOps;
import com.mojang.serialization.Encoder;
import com.mojang.serialization.MapLike;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;

import org.jetbrains.annotations.Nullable;

/**
 * Stand-in for Minecraft's component patch: components set (present value) or removed (empty value).
 * Serialized as a map from component id to value; a removal is {@code "!id": {}}.
 */
public final class DataComponentPatch {
    public static final DataComponentPatch EMPTY = new DataComponentPatch(Map.of());
    public static final Codec<DataComponentPatch> CODEC = Codec.of(new Encoder<>() {
        @Override
        public <T> DataResult<T> encode(DataComponentPatch patch, DynamicOps<T> ops, T prefix) {
            Map<T, T> out = new LinkedHashMap<>();
            for (Map.Entry<DataComponentType<?>, Optional<?>> entry : patch.changes.entrySet()) {
                String id = String.valueOf(BuiltInRegistries.DATA_COMPONENT_TYPE.getKey(entry.getKey()));
                if (entry.getValue().isEmpty()) {
                    out.put(ops.createString("!" + id), ops.createMap(Map.of()));
                    continue;
                }
                DataResult<T> value = encodeValue(entry.getKey(), entry.getValue().get(), ops);
                if (value.isError()) {
                    return value.mapError(message -> id + ": " + message);
                }
                out.put(ops.createString(id), value.getOrThrow());
            }
            return DataResult.success(ops.createMap(out));
        }
    }, new Decoder<>() {
        @Override
        public <T> DataResult<Pair<DataComponentPatch, T>> decode(DynamicOps<T> ops, T input) {
            DataResult<MapLike<T>> map = ops.getMap(input);
            if (map.isError()) {
                return DataResult.error(() -> map.error().get().message());
            }
            Builder builder = builder();
            for (Pair<T, T> entry : map.getOrThrow().entries().toList()) {
                String key = ops.getStringValue(entry.getFirst()).result().orElse("");
                boolean removal = key.startsWith("!");
                Identifier id = Identifier.tryParse(removal ? key.substring(1) : key);
                // Reading DataComponents registers the component types before the first lookup.
                DataComponentType<?> type = id == null || DataComponents.CONTAINER == null ? null : BuiltInRegistries.DATA_COMPONENT_TYPE.getValue(id);
                if (type == null) {
                    return DataResult.error(() -> "No component with type: " + key);
                }
                if (removal) {
                    builder.changes.put(type, Optional.empty());
                    continue;
                }
                DataResult<?> value = type.codec().parse(ops, entry.getSecond());
                if (value.isError()) {
                    return DataResult.error(() -> key + ": " + value.error().get().message());
                }
                builder.changes.put(type, Optional.of(value.getOrThrow()));
            }
            return DataResult.success(Pair.of(builder.build(), ops.empty()));
        }
    });

    private final Map<DataComponentType<?>, Optional<?>> changes;

    private DataComponentPatch(Map<DataComponentType<?>, Optional<?>> changes) {
        this.changes = changes;
    }

    @SuppressWarnings("unchecked")
    private static <T, V> DataResult<T> encodeValue(DataComponentType<V> type, Object value, DynamicOps<T> ops) {
        return type.codec().encodeStart(ops, (V) value);
    }

    public static Builder builder() {
        return new Builder();
    }

    /** The change for {@code type}: null when untouched, empty when removed. */
    @Nullable
    @SuppressWarnings("unchecked")
    public <T> Optional<? extends T> get(DataComponentType<? extends T> type) {
        return (Optional<? extends T>) changes.get(type);
    }

    public Set<Map.Entry<DataComponentType<?>, Optional<?>>> entrySet() {
        return Collections.unmodifiableMap(changes).entrySet();
    }

    public boolean isEmpty() {
        return changes.isEmpty();
    }

    public int size() {
        return changes.size();
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof DataComponentPatch other && changes.equals(other.changes);
    }

    @Override
    public int hashCode() {
        return changes.hashCode();
    }

    @Override
    public String toString() {
        return "DataComponentPatch" + changes;
    }

    /** Collects set and removed components into a patch. */
    public static final class Builder {
        private final Map<DataComponentType<?>, Optional<?>> changes = new LinkedHashMap<>();

        public <T> Builder set(DataComponentType<T> type, T value) {
            changes.put(type, Optional.of(value));
            return this;
        }

        public Builder remove(DataComponentType<?> type) {
            changes.put(type, Optional.empty());
            return this;
        }

        public DataComponentPatch build() {
            return changes.isEmpty() ? EMPTY : new DataComponentPatch(new LinkedHashMap<>(changes));
        }
    }
}
