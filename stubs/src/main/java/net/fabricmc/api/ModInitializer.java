// Stand-in for Fabric's common entrypoint interface ("main" in fabric.mod.json).
package net.fabricmc.api;

public interface ModInitializer {

    void onInitialize();
}
