/*
 * Boots the loader, then edits the config file by hand and reloads it to check defaults,
 * migration, clamping and a malformed file. It also captures stderr while a dedicated server
 * starts, to find the startup warnings. After each test the defaults are saved back, so the next
 * test starts from a fresh file.
 */
package dev.misavik;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import dev.misavik.config.MisaVikConfig;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;

import net.minecraft.server.MinecraftServer;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/** S1: the config file on first and later starts. */
class StartupTest {

    private final Path file = TestHost.CONFIG_DIR.resolve("misavik.json");

    @AfterEach
    void restoreDefaults() throws Exception {
        // Removing the backup lets the migration test see a new one appear.
        Files.deleteIfExists(TestHost.CONFIG_DIR.resolve("misavik.json.bak"));
        MisaVikConfig.replace(new MisaVikConfig());
        MisaVikConfig.save();
    }

    @Test
    void firstStartWritesDefaultsAndLaterStartsMigrateAndClamp() throws Exception {
        // boot only forces TestHost's static initializer, which starts the loader once per JVM.
        TestHost.boot();
        JsonObject written = JsonParser.parseString(Files.readString(file)).getAsJsonObject();
        assertEquals(9, written.get("maxAxisLength").getAsInt());

        written.remove("lowDurabilityWarning");
        written.addProperty("oldKey", 1);
        written.addProperty("maxAxisLength", 99);
        Files.writeString(file, written.toString());
        MisaVikConfig.load();

        // In memory, 99 is clamped to 16, yet the migrated file keeps 99. The missing key is added
        // back at its default, and the unknown key is dropped.
        assertEquals(16, MisaVikConfig.get().maxAxisLength);
        assertTrue(Files.exists(TestHost.CONFIG_DIR.resolve("misavik.json.bak")));
        JsonObject migrated = JsonParser.parseString(Files.readString(file)).getAsJsonObject();
        assertFalse(migrated.has("oldKey"));
        assertEquals(8, migrated.get("lowDurabilityWarning").getAsInt());
        assertEquals(99, migrated.get("maxAxisLength").getAsInt());
    }

    @Test
    void aFileThatIsNotAnObjectKeepsTheDefaults() throws Exception {
        TestHost.boot();
        Files.writeString(file, "[1, 2]");
        MisaVikConfig.load();
        assertEquals(9, MisaVikConfig.get().maxAxisLength);
        // The file is left as written, not overwritten with defaults.
        assertEquals("[1, 2]", Files.readString(file));
    }

    @Test
    void dedicatedServerStartLogsTheProtectionNoticeAndCompatibilityReport() {
        TestHost.boot();
        PrintStream err = System.err;
        ByteArrayOutputStream log = new ByteArrayOutputStream();
        // stderr is swapped for a buffer to capture the server's log. It is restored in finally,
        // even if start throws.
        System.setErr(new PrintStream(log, true));
        MinecraftServer server = new MinecraftServer(true);
        try {
            server.start();
        } finally {
            System.setErr(err);
            server.stop();
        }
        String text = log.toString();
        assertTrue(text.contains("WARN misavik - [MisaVik] CLAIM PROTECTION NOTICE"), text);
        assertTrue(text.contains("clients without MisaVik can join"), text);
    }
}
