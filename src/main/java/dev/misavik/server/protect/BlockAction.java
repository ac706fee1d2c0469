package dev.misavik.server.protect;

/** What a selection operation does to each touched block, as far as claim plugins care. */
public enum BlockAction {
    /**
     * Each constant maps to one Common Protection API check in CommonProtectionBackend.
     */
    BREAK,
    PLACE
}
