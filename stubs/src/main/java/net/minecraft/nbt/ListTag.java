package net.minecraft.nbt;

import java.util.ArrayList;
import java.util.stream.Collectors;

/** Stand-in for Minecraft's NBT list: an ordered list of tags. */
public class ListTag extends ArrayList<Tag> implements Tag {
    @Override
    public ListTag copy() {
        ListTag copy = new ListTag();
        for (Tag tag : this) {
            copy.add(tag.copy());
        }
        return copy;
    }

    @Override
    public String toString() {
        return stream().map(Tag::toString).collect(Collectors.joining(",", "[", "]"));
    }
}
