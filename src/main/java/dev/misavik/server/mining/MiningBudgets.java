package dev.misavik.server.mining;

import dev.misavik.config.MisaVikConfig;

/**
 * The per-server-tick budgets that turn auto-mine into cooperative background work. Breaks and
 * checks each have a global and a per-operation budget; block-entity breaks have a global budget.
 */
public record MiningBudgets(
		int globalBreaks,
		int operationBreaks,
		int globalChecks,
		int operationChecks,
		int globalBlockEntityBreaks
) {
	/**
	 * Every budget must be at least 1; a zero or negative configured value is rejected here rather
	 * than clamped.
	 */
	public MiningBudgets {
		if (globalBreaks < 1 || operationBreaks < 1 || globalChecks < 1 || operationChecks < 1
				|| globalBlockEntityBreaks < 1) {
			throw new IllegalArgumentException("budgets must be positive");
		}
	}

	/** Reads the configured values. */
	public static MiningBudgets fromConfig() {
		// Throws IllegalArgumentException when any configured budget is below 1.
		MisaVikConfig config = MisaVikConfig.get();
		return new MiningBudgets(
				config.miningGlobalBreaksPerTick,
				config.miningOperationBreaksPerTick,
				config.miningGlobalChecksPerTick,
				config.miningOperationChecksPerTick,
				config.miningGlobalBlockEntityBreaksPerTick);
	}
}
