// Stand-in for Fabric Loader's mixin bootstrap: a java agent that applies the mixin configs of every
// fabric.mod.json on the class path to net.minecraft classes as they load.
package net.fabricmc.loader.impl.agent;

import java.io.InputStreamReader;
import java.io.Reader;
import java.lang.instrument.ClassFileTransformer;
import java.lang.instrument.Instrumentation;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.security.ProtectionDomain;
import java.util.Enumeration;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import org.spongepowered.asm.launch.MixinBootstrap;
import org.spongepowered.asm.mixin.MixinEnvironment;
import org.spongepowered.asm.mixin.Mixins;
import org.spongepowered.asm.mixin.transformer.IMixinTransformer;

public final class MixinAgent {

    private MixinAgent() {
    }

    /** System property {@code fabric.side}: "client" (default; the integrated server runs too) or "server". */
    public static void premain(String args, Instrumentation instrumentation) throws Exception {
        boolean client = !"server".equals(System.getProperty("fabric.side", "client"));
        // Name the service directly: the Mixin jar's own services (LaunchWrapper, ModLauncher) may come first.
        System.setProperty("mixin.bootstrapService", AgentServiceBootstrap.class.getName());
        System.setProperty("mixin.service", AgentMixinService.class.getName());
        MixinBootstrap.init();
        ClassLoader loader = MixinAgent.class.getClassLoader();
        Enumeration<URL> mods = loader.getResources("fabric.mod.json");
        while (mods.hasMoreElements()) {
            JsonObject mod;
            try (Reader reader = new InputStreamReader(mods.nextElement().openStream(), StandardCharsets.UTF_8)) {
                mod = JsonParser.parseReader(reader).getAsJsonObject();
            }
            if (!mod.has("mixins")) {
                continue;
            }
            for (JsonElement entry : mod.getAsJsonArray("mixins")) {
                if (entry.isJsonPrimitive()) {
                    Mixins.addConfiguration(entry.getAsString());
                    continue;
                }
                JsonObject config = entry.getAsJsonObject();
                // A config marked "environment": "client" applies only on a client.
                if (client || !config.has("environment") || !"client".equals(config.get("environment").getAsString())) {
                    // Unlike Fabric Loader, a config marked "server" is also added on a client.
                    Mixins.addConfiguration(config.get("config").getAsString());
                }
            }
        }
        MixinEnvironment.getDefaultEnvironment().setSide(client ? MixinEnvironment.Side.CLIENT : MixinEnvironment.Side.SERVER);
        AgentMixinService.phaseConsumer.accept(MixinEnvironment.Phase.DEFAULT);
        IMixinTransformer transformer = AgentMixinService.transformerFactory.createTransformer();
        instrumentation.addTransformer(new ClassFileTransformer() {
            @Override
            public byte[] transform(ClassLoader classLoader, String name, Class<?> redefined, ProtectionDomain domain, byte[] bytes) {
                // Only net/minecraft/ classes go through Mixin, so mixins that target mod or
                // library classes never apply here, unlike in Fabric Loader.
                if (name == null || !name.startsWith("net/minecraft/")) {
                    return null;
                }
                try {
                    return transformer.transformClassBytes(name.replace('/', '.'), name.replace('/', '.'), bytes);
                } catch (Throwable t) {
                    System.err.println("Mixin failed on " + name);
                    t.printStackTrace();
                    return null;
                }
            }
        });
    }
}
