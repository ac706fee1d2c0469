// Stand-in for Fabric Loader's launcher: reads every fabric.mod.json on the class path and runs the
// "main" entrypoints (and the "client" ones for a client), once per JVM, as the loader does at start.
package net.fabricmc.loader.impl;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.List;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.api.ModInitializer;

public final class Knot {

    private static List<JsonObject> mods;
    private static boolean mainStarted;
    private static boolean clientStarted;

    private Knot() {
    }

    public static synchronized void start(boolean client) {
        if (!mainStarted) {
            mainStarted = true;
            for (Object entrypoint : entrypoints("main")) {
                ((ModInitializer) entrypoint).onInitialize();
            }
        }
        if (client && !clientStarted) {
            clientStarted = true;
            for (Object entrypoint : entrypoints("client")) {
                ((ClientModInitializer) entrypoint).onInitializeClient();
            }
        }
    }

    /** The parsed fabric.mod.json of every mod on the class path. */
    public static synchronized List<JsonObject> mods() {
        if (mods == null) {
            List<JsonObject> found = new ArrayList<>();
            try {
                Enumeration<URL> urls = Knot.class.getClassLoader().getResources("fabric.mod.json");
                while (urls.hasMoreElements()) {
                    try (Reader reader = new InputStreamReader(urls.nextElement().openStream(), StandardCharsets.UTF_8)) {
                        found.add(JsonParser.parseReader(reader).getAsJsonObject());
                    }
                }
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
            mods = Collections.unmodifiableList(found);
        }
        return mods;
    }

    private static List<Object> entrypoints(String kind) {
        List<Object> created = new ArrayList<>();
        for (JsonObject mod : mods()) {
            JsonObject entrypoints = mod.getAsJsonObject("entrypoints");
            if (entrypoints == null || !entrypoints.has(kind)) {
                continue;
            }
            for (JsonElement entry : entrypoints.getAsJsonArray(kind)) {
                // An object entry's "adapter" is ignored here and its "value" must name a class,
                // which is created with Knot's own class loader; Fabric Loader passes the value to
                // the named language adapter, which also accepts "Class::member" references.
                String name = entry.isJsonObject() ? entry.getAsJsonObject().get("value").getAsString() : entry.getAsString();
                try {
                    created.add(Class.forName(name).getDeclaredConstructor().newInstance());
                } catch (ReflectiveOperationException e) {
                    throw new IllegalStateException("Cannot create entrypoint " + name, e);
                }
            }
        }
        return created;
    }
}
