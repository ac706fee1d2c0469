package net.minecraft.nbt;

/** Stand-in for Minecraft's empty NBT value. */
public enum EndTag implements Tag {
    INSTANCE;

    @Override
    public Tag copy() {
        return this;
    }

    @Override
    public String toString() {
        return "END";
    }
}
