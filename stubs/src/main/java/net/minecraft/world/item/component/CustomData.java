/*
 * Wraps a compound tag that of() and copyTag() copy, and the codec rebuilds it value by value
 * through convert. Unlike Minecraft, whose codec also accepts a compound written as an SNBT
 * string, this decoder accepts only a map, and a string gives the Not a compound error.
 */
package net.minecraft.world.item.component;

import com.mojang.datafixers.util.Pair;
import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.Decoder;
import com.mojang.serialization.DynamicOps;
import com.mojang.serialization.Encoder;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtOps;
import net.minecraft.nbt.Tag;

/** Stand-in for Minecraft's custom data component: an immutable compound tag. */
public final class CustomData {
    public static final CustomData EMPTY = new CustomData(new CompoundTag());
    public static final Codec<CustomData> CODEC = Codec.of(new Encoder<>() {
        @Override
        public <T> DataResult<T> encode(CustomData data, DynamicOps<T> ops, T prefix) {
            return DataResult.success(convert(NbtOps.INSTANCE, ops, data.tag));
        }
    }, new Decoder<>() {
        @Override
        public <T> DataResult<Pair<CustomData, T>> decode(DynamicOps<T> ops, T input) {
            return convert(ops, NbtOps.INSTANCE, input) instanceof CompoundTag tag
                    ? DataResult.success(Pair.of(new CustomData(tag), ops.empty()))
                    : DataResult.error(() -> "Not a compound: " + input);
        }
    });

    private final CompoundTag tag;

    private CustomData(CompoundTag tag) {
        this.tag = tag;
    }

    public static CustomData of(CompoundTag tag) {
        return new CustomData(tag.copy());
    }

    public CompoundTag copyTag() {
        return tag.copy();
    }

    public boolean isEmpty() {
        return tag.isEmpty();
    }

    /** Rebuilds a value of one format in another: maps, lists, strings and numbers. */
    static <A, B> B convert(DynamicOps<A> from, DynamicOps<B> to, A value) {
        var map = from.getMap(value).result();
        if (map.isPresent()) {
            Map<B, B> out = new LinkedHashMap<>();
            map.get().entries().forEach(e -> out.put(convert(from, to, e.getFirst()), convert(from, to, e.getSecond())));
            return to.createMap(out);
        }
        var list = from.getStream(value).result();
        if (list.isPresent()) {
            return to.createList(list.get().map(v -> convert(from, to, v)).toList().stream());
        }
        var string = from.getStringValue(value).result();
        if (string.isPresent()) {
            return to.createString(string.get());
        }
        return from.getNumberValue(value).result().map(n -> switch (n) {
            case Byte b -> to.createByte(b);
            case Short s -> to.createShort(s);
            case Integer i -> to.createInt(i);
            case Long l -> to.createLong(l);
            case Float f -> to.createFloat(f);
            default -> to.createDouble(n.doubleValue());
        }).orElseGet(to::empty);
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof CustomData other && tag.equals(other.tag);
    }

    @Override
    public int hashCode() {
        return tag.hashCode();
    }

    @Override
    public String toString() {
        return tag.toString();
    }
}
