package dev.misavik.config;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import dev.misavik.MisaVik;
import dev.misavik.net.MisaVikPayloads;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.AtomicMoveNotSupportedException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.Set;
import java.util.TreeSet;

import net.fabricmc.loader.api.FabricLoader;

import org.jetbrains.annotations.Nullable;

/**
 * The mod's settings, stored as JSON in {@code misavik.json}; every value is clamped by
 * {@link #sanitise()}.
 */
public final class MisaVikConfig {

    public static final int BACKPACK_SLOTS = 162;

    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();
    /**
     * Defaults until a load succeeds; replace swaps the whole object.
     */
    private static MisaVikConfig instance = new MisaVikConfig();

    /** The largest side, in blocks, of a selection along one axis. */
    public int maxAxisLength = 9;

    /** Selection size above which no drops are left on the ground. */
    public int noGroundDropsAbove = 9;

    /** Blocks changed per tick. */
    public int maxBlocksPerTick = 64;

    /** Block breaks per tick across all mining operations. */
    public int miningGlobalBreaksPerTick = 64;

    /** Block breaks one mining operation may make per tick. */
    public int miningOperationBreaksPerTick = 16;

    /** Blocks examined per tick across all mining operations. */
    public int miningGlobalChecksPerTick = 1024;

    /** Blocks one mining operation may examine per tick. */
    public int miningOperationChecksPerTick = 128;

    /** Breaks of blocks with block entities per tick across all mining operations. */
    public int miningGlobalBlockEntityBreaksPerTick = 8;

    /** Enables performance logging for mining. */
    public boolean miningPerfLogging = false;

    /** Durability fraction restored per repair material. */
    public double repairPercentPerMaterial = 0.25;

    /** Durability restored per XP spent. */
    public int repairDurabilityPerXp = 2;

    /** Remaining-durability fraction below which a repair is triggered. */
    public double repairTriggerFraction = 0.2;

    /** Durability at or below which an item is flagged as low. */
    public int lowDurabilityWarning = 8;

    /** Whether placement replaces fluids. */
    public boolean placeIntoFluids = true;

    /** Whether a protection provider is required. */
    public boolean requireProtectionProvider = false;

    public static MisaVikConfig get() { return instance; }

    public static void replace(MisaVikConfig config) { instance = config; }

    public static void load() {
        Path path = configPath();
        if (!Files.exists(path)) {
            // On first run, the defaults are written out.
            save();
            return;
        }
        MisaVikConfig loaded = load(path);
        // A null result keeps whatever instance is current.
        if (loaded != null) instance = loaded;
    }

    /**
     * Reads a config file, or returns {@code null} and logs when it cannot be read. When the file
     * has keys that no longer apply or lacks current ones, it is backed up and rewritten with the
     * current keys. The returned values are sanitised.
     */
    public static @Nullable MisaVikConfig load(Path path) {
        MisaVikConfig loaded;
        JsonObject file;
        try {
            JsonElement element = JsonParser.parseString(Files.readString(path, StandardCharsets.UTF_8));
            // Thrown here so that a JSON array or plain value is caught and logged below like a
            // parse error.
            if (!element.isJsonObject()) throw new IllegalStateException("not a JSON object");
            file = element.getAsJsonObject();
            // Gson builds the object through the no-arg constructor, so keys absent from the file
            // keep the field defaults.
            loaded = GSON.fromJson(file, MisaVikConfig.class);
        } catch (IOException | RuntimeException e) {
            MisaVik.LOGGER.error(
                    "[MisaVik] Failed to read {}; defaults are in effect and the file is left untouched", path, e);
            return null;
        }

        // Compare the key names on disk with the ones the current fields write.
        Set<String> wants = GSON.toJsonTree(new MisaVikConfig()).getAsJsonObject().keySet();
        // The wanted keys are the fields Gson writes, and statics such as BACKPACK_SLOTS are
        // skipped. TreeSet keeps the logged names sorted.
        Set<String> surplus = new TreeSet<>(file.keySet());
        surplus.removeAll(wants);
        Set<String> missing = new TreeSet<>(wants);
        missing.removeAll(file.keySet());

        // The rewritten file holds the values as read, because clamping happens below and only in
        // memory. A failed migration still returns the loaded values.
        if (!surplus.isEmpty() || !missing.isEmpty()) migrate(path, loaded, surplus, missing);

        loaded.sanitise();
        return loaded;
    }

    /**
     * Backs the file up and writes {@code loaded} over it through a temporary file. If the backup
     * fails, the file is left as it is.
     */
    private static void migrate(Path path, MisaVikConfig loaded, Set<String> surplus, Set<String> missing) {
        Path backup = backupPath(path);
        try {
            // Without REPLACE_EXISTING, an earlier backup is never overwritten.
            Files.copy(path, backup);
        } catch (IOException e) {
            MisaVik.LOGGER.warn(
                    "[MisaVik] {} has keys that no longer apply {} or lacks current ones {}, but it could not be"
                            + " backed up to {}; left as it is",
                    path, surplus, missing, backup, e);
            return;
        }
        try {
            // The temporary file sits beside the target so the move stays on one file system.
            Path temporary = path.resolveSibling(path.getFileName() + ".tmp");
            Files.writeString(temporary, GSON.toJson(loaded), StandardCharsets.UTF_8);
            try {
                // An atomic replace means readers never see a half-written file. Where that is
                // unsupported, a plain replace is used.
                Files.move(temporary, path, StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.ATOMIC_MOVE);
            } catch (AtomicMoveNotSupportedException moveUnsupported) {
                Files.move(temporary, path, StandardCopyOption.REPLACE_EXISTING);
            }
            MisaVik.LOGGER.info(
                    "[MisaVik] Updated {} to the current settings: removed {} (no longer used), added {} (defaults);"
                            + " the previous file is {}", path, surplus, missing, backup.getFileName());
        } catch (IOException e) {
            MisaVik.LOGGER.warn(
                    "[MisaVik] Failed to rewrite {}; it is unchanged, the backup {} is a copy of it",
                    path, backup, e);
        }
    }

    /** {@code <name>.bak} for {@code path}, or the next free {@code .bak.N} when that one is taken. */
    static Path backupPath(Path path) {
        Path backup = path.resolveSibling(path.getFileName() + ".bak");
        // Numbering starts at 2: misavik.json.bak, then .bak.2, then .bak.3.
        for (int n = 2; Files.exists(backup); n++) {
            backup = path.resolveSibling(path.getFileName() + ".bak." + n);
        }
        return backup;
    }

    public static void save() {
        Path path = configPath();
        try {
            Files.createDirectories(path.getParent());
            Files.writeString(path, GSON.toJson(instance), StandardCharsets.UTF_8);
        } catch (IOException e) {
            MisaVik.LOGGER.error("[MisaVik] Failed to write {}", path, e);
        }
    }

    private static Path configPath() {
        return FabricLoader.getInstance().getConfigDir().resolve("misavik.json");
    }

    /**
     * load(Path) runs this on every config it returns; replace and save do not.
     */
    public void sanitise() {
        maxAxisLength = clamp(maxAxisLength, 1, MisaVikPayloads.SyncLimits.MAX_AXIS);
        noGroundDropsAbove = clamp(noGroundDropsAbove, 1, 4096);
        maxBlocksPerTick = clamp(maxBlocksPerTick, 1, 4096);
        miningGlobalBreaksPerTick = clamp(miningGlobalBreaksPerTick, 1, 4096);
        // Order matters, because each bound is clamped before it is used. Operation breaks stay at
        // or below global breaks, and checks stay at or above breaks. For example, global breaks
        // 64 with global checks 10 gives checks 64.
        miningOperationBreaksPerTick = clamp(miningOperationBreaksPerTick, 1, miningGlobalBreaksPerTick);
        miningGlobalChecksPerTick = clamp(miningGlobalChecksPerTick, miningGlobalBreaksPerTick, 65536);
        // Here min ≤ max holds, since operation breaks ≤ global breaks ≤ global checks.
        miningOperationChecksPerTick = clamp(miningOperationChecksPerTick, miningOperationBreaksPerTick, miningGlobalChecksPerTick);
        miningGlobalBlockEntityBreaksPerTick = clamp(miningGlobalBlockEntityBreaksPerTick, 1, miningGlobalBreaksPerTick);
        repairPercentPerMaterial = clamp(repairPercentPerMaterial, 0.01D, 1.0D);
        repairDurabilityPerXp = clamp(repairDurabilityPerXp, 1, 1000);
        repairTriggerFraction = clamp(repairTriggerFraction, 0.0D, 1.0D);
        lowDurabilityWarning = clamp(lowDurabilityWarning, 0, 1000);
    }

    private static int clamp(int value, int min, int max) {
        // When min exceeds max, the result is min.
        return Math.max(min, Math.min(max, value));
    }

    private static double clamp(double value, double min, double max) {
        return Math.max(min, Math.min(max, value));
    }
}
