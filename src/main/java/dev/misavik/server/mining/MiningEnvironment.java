package dev.misavik.server.mining;

import org.jetbrains.annotations.Nullable;

/**
 * The live-level actions the coordinator needs but must not hard-wire to one platform.
 */
public interface MiningEnvironment {
	/**
	 * May return null; finished accepts a nullable world to match.
	 */
	@Nullable MiningWorld attach(MiningOperation operation);

	void afterTick(MiningOperation operation, MiningWorld world);

	void finished(MiningOperation operation, @Nullable MiningWorld world);
}
