package net.fabricmc.fabric.api.util;

/** Stand-in for Fabric API's three-valued answer (DEFAULT: no opinion). */
public enum TriState {
    FALSE,
    DEFAULT,
    TRUE;

    public boolean orElse(boolean value) {
        return this == DEFAULT ? value : this == TRUE;
    }
}
