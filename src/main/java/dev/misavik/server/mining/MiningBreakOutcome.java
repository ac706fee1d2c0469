package dev.misavik.server.mining;

/** How the engine ended a break it admitted. */
public enum MiningBreakOutcome {
	/** The block is destroyed. */
	BROKEN,
	/** The break was cancelled. */
	CANCELLED,
	/** The tool broke. */
	TOOL_BROKE,
	/** The drops did not fit. */
	OVERFLOWED,
	/** The block was refused as protected. */
	REFUSED_PROTECTED
}
