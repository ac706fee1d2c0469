package dev.misavik.server.mining;

/**
 * Why an auto-mine operation stopped. {@link #latches()} is true for {@link #COMPLETED},
 * {@link #TOOL_BROKE}, {@link #STORAGE_FULL}, {@link #PROTECTED} and {@link #FAILED}.
 */
public enum MiningEnd {
	/** The snapshot is exhausted. */
	COMPLETED,
	/** The player released the operation. */
	RELEASED,
	/** The operation was cancelled. */
	CANCELLED,
	/** The time limit elapsed. */
	TIMEOUT,
	/** The operation was rejected. */
	REJECTED,
	/** The tool broke. */
	TOOL_BROKE,
	/** Storage was full. */
	STORAGE_FULL,
	/** A protected block stopped the operation. */
	PROTECTED,
	/** The operation failed. */
	FAILED;

	/**
	 * RELEASED, CANCELLED, TIMEOUT and REJECTED return false; a new constant also returns false
	 * unless it is listed here.
	 */
	public boolean latches() {
		return this == COMPLETED || this == TOOL_BROKE || this == STORAGE_FULL || this == PROTECTED || this == FAILED;
	}
}
