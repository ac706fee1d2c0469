package dev.misavik.server.mining;

/**
 * What a queued mining operation should do about one block it reached.
 *
 * <p>The scheduler owns the pacing and the accounting; the host that owns the
 * {@link MiningWorld} decides the verdict.</p>
 */
public enum MiningVerdict {
    /** Ordinary block: pay the block's cost, then break it. */
    BREAK,

    /** Block entity: a separate block-entity break budget applies to it per tick. */
    BREAK_BLOCK_ENTITY,

    /**
     * Nothing to break at this index.
     */
    SKIP_AIR,

    /** The block changed before this operation reached it. */
    SKIP_CHANGED,

    /** A container with contents. */
    SKIP_NON_EMPTY_CONTAINER,

    /** A block entity not considered safe to break. */
    SKIP_UNSAFE_BLOCK_ENTITY,

    /** A block that cannot be broken. */
    SKIP_UNBREAKABLE,

    /** Stop the whole operation: the block is protected. */
    STOP_PROTECTED,

    /** Stop the whole operation: storage is full. */
    STOP_STORAGE_FULL;

    public boolean breaks() {
        return this == BREAK || this == BREAK_BLOCK_ENTITY;
    }

    public boolean skips() {
        // Matches by name prefix, so any new SKIP_ constant counts as a skip automatically.
        return name().startsWith("SKIP_");
    }

    public boolean stops() {
        return this == STOP_PROTECTED || this == STOP_STORAGE_FULL;
    }
}
