package dev.misavik.client;

/** Status of the current selection: {@link #READY}, {@link #PARTIAL} or {@link #BLOCKED}. */
public enum SelectionStatus {
    /**
     * Declaration order fixes the ordinals: READY 0, PARTIAL 1, BLOCKED 2.
     */
    READY,
    PARTIAL,
    BLOCKED
}
