// Stand-in for Fabric's client entrypoint interface ("client" in fabric.mod.json).
package net.fabricmc.api;

public interface ClientModInitializer {

    void onInitializeClient();
}
