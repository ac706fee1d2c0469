// Stand-in for Fabric Loader's public API: the config directory and the mods found on the class path.
package net.fabricmc.loader.api;

import java.nio.file.Path;
import java.util.Optional;

import com.google.gson.JsonObject;
import net.fabricmc.loader.api.metadata.ModMetadata;
import net.fabricmc.loader.impl.Knot;

public final class FabricLoader {

    private static final FabricLoader INSTANCE = new FabricLoader();

    private record Metadata(String getId, Version getVersion) implements ModMetadata {
    }

    public static FabricLoader getInstance() {
        return INSTANCE;
    }

    /** System property {@code fabric.configDir}, default {@code ./config}. */
    public Path getConfigDir() {
        return Path.of(System.getProperty("fabric.configDir", "./config"));
    }

    public Optional<ModContainer> getModContainer(String id) {
        for (JsonObject mod : Knot.mods()) {
            if (id.equals(mod.get("id").getAsString())) {
                String version = mod.get("version").getAsString();
                ModMetadata metadata = new Metadata(id, () -> version);
                return Optional.of(() -> metadata);
            }
        }
        return Optional.empty();
    }
}
