/*
 * Registers the operator-only /misavik command and answers its subcommands from shared state:
 * limits reads the current MisaVikConfig and the Common Protection provider list at the moment it
 * runs, while perf and perf reset read or clear the performance window of the one mining scheduler
 * held by MiningSessions. Each handler sends its lines back to the caller alone.
 */
package dev.misavik.server;

import com.mojang.brigadier.context.CommandContext;

import dev.misavik.config.MisaVikConfig;
import dev.misavik.server.mining.MiningPerf;
import dev.misavik.server.protect.CommonProtectionBackend;
import dev.misavik.server.protect.MisaVikProtection;

import java.util.List;

import net.fabricmc.fabric.api.command.v2.CommandRegistrationCallback;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.network.chat.Component;

/**
 * The operator command {@code /misavik}: {@code limits} shows the claim protection in effect and
 * the configured limits, {@code perf} the mining performance window.
 */
public final class MisaVikServerCommands {

    /** Operators only (game masters and up). */
    private static final int OPERATOR_LEVEL = 2;

    private MisaVikServerCommands() {}

    public static void register() {
        // The permission check sits on the root literal, so it gates all three paths: limits,
        // perf, and perf reset. The bare perf node has its own executes, so perf reset is an
        // optional child under it.
        CommandRegistrationCallback.EVENT.register((dispatcher, registryAccess, environment) -> dispatcher.register(
                Commands.literal("misavik")
                        .requires(source -> source.hasPermission(OPERATOR_LEVEL))
                        .then(Commands.literal("limits").executes(MisaVikServerCommands::limits))
                        .then(Commands.literal("perf").executes(MisaVikServerCommands::perf)
                                .then(Commands.literal("reset").executes(MisaVikServerCommands::resetPerf)))));
    }

    /** What the protection notice promises: providers, backends, the provider requirement, and the limits. */
    private static int limits(CommandContext<CommandSourceStack> context) {
        // The config is fetched on every call, so the values shown are the ones in effect now.
        MisaVikConfig config = MisaVikConfig.get();
        // Read now rather than at server start, so a provider registered since then shows up.
        List<String> providers = CommonProtectionBackend.providerIds();
        // Each entry becomes one chat line. For example, requireProtectionProvider=true with no
        // providers adds the refusal note to the third line.
        List<String> lines = List.of(
                "Common Protection providers: " + (providers.isEmpty() ? "none" : String.join(", ", providers)),
                "Protection backends: " + String.join(", ", MisaVikProtection.backendNames()),
                "requireProtectionProvider=" + config.requireProtectionProvider
                        + (config.requireProtectionProvider && providers.isEmpty()
                        ? " (no provider: selection actions are refused)" : ""),
                "maxAxisLength=" + config.maxAxisLength
                        + " noGroundDropsAbove=" + config.noGroundDropsAbove
                        + " maxBlocksPerTick=" + config.maxBlocksPerTick,
                "mining breaks per tick: global=" + config.miningGlobalBreaksPerTick
                        + " operation=" + config.miningOperationBreaksPerTick
                        + " blockEntity=" + config.miningGlobalBlockEntityBreaksPerTick,
                "mining checks per tick: global=" + config.miningGlobalChecksPerTick
                        + " operation=" + config.miningOperationChecksPerTick);
        // The false flag keeps the output from being broadcast to other operators.
        lines.forEach(line -> context.getSource().sendSuccess(() -> Component.literal(line), false));
        // Brigadier reads a positive return as the command having succeeded.
        return 1;
    }

    private static int perf(CommandContext<CommandSourceStack> context) {
        // This is the single scheduler that runs every player's operation, so the window covers
        // all of them.
        MiningPerf perf = MiningSessions.scheduler().perf();
        // The window only fills while recording is on (miningPerfLogging in the config).
        String state = perf.enabled() ? "recording" : "off (miningPerfLogging=false)";
        // The summary is shown even when recording is off, so it reports whatever the window last
        // held.
        String summary = perf.summary().format();
        context.getSource().sendSuccess(() -> Component.literal("Mining perf " + state + ": " + summary), false);
        return 1;
    }

    private static int resetPerf(CommandContext<CommandSourceStack> context) {
        // This clears the same window that perf reads.
        MiningSessions.scheduler().perf().reset();
        context.getSource().sendSuccess(() -> Component.literal("Mining perf window cleared"), false);
        return 1;
    }
}
