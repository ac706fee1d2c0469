package net.minecraft.server;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.core.BlockPos;
import net.minecraft.core.RegistryAccess;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.players.NameAndId;
import net.minecraft.server.players.PlayerList;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;

/**
 * Stand-in for Minecraft's server, integrated or dedicated. Everything runs on the thread that created it:
 * {@link #execute} queues a task for the start of the next {@link #tickServer()}.
 */
public class MinecraftServer {
    private final boolean dedicated;
    private final Thread serverThread = Thread.currentThread();
    private final Queue<Runnable> tasks = new ConcurrentLinkedQueue<>();
    private final Map<ResourceKey<Level>, ServerLevel> levels = new LinkedHashMap<>();
    private final PlayerList playerList;
    private final Commands commands;
    private final ReloadableServerRegistries.Holder reloadableRegistries = new ReloadableServerRegistries.Holder();
    /** What the console was told (command feedback with no player). */
    public final List<Component> consoleMessages = new ArrayList<>();
    /** Spawn protection radius around the overworld origin on a dedicated server; 0 turns it off. */
    public int spawnProtectionRadius;

    public MinecraftServer(boolean dedicated) {
        this.dedicated = dedicated;
        for (ResourceKey<Level> key : List.of(Level.OVERWORLD, Level.NETHER, Level.END)) {
            levels.put(key, new ServerLevel(this, key));
        }
        this.playerList = new PlayerList(this);
        this.commands = new Commands(dedicated ? Commands.CommandSelection.DEDICATED : Commands.CommandSelection.INTEGRATED);
    }

    public void start() {
        ServerLifecycleEvents.SERVER_STARTING.invoker().onServerStarting(this);
        ServerLifecycleEvents.SERVER_STARTED.invoker().onServerStarted(this);
    }

    /** One tick: queued tasks, START_SERVER_TICK, the players, END_SERVER_TICK. */
    public void tickServer() {
        Runnable task;
        while ((task = tasks.poll()) != null) task.run();
        ServerTickEvents.START_SERVER_TICK.invoker().onStartTick(this);
        List.copyOf(playerList.getPlayers()).forEach(ServerPlayer::tick);
        ServerTickEvents.END_SERVER_TICK.invoker().onEndTick(this);
    }

    /** SERVER_STOPPING, every player disconnected, then SERVER_STOPPED. */
    public void stop() {
        ServerLifecycleEvents.SERVER_STOPPING.invoker().onServerStopping(this);
        playerList.removeAll();
        ServerLifecycleEvents.SERVER_STOPPED.invoker().onServerStopped(this);
    }

    public boolean isSameThread() {
        return Thread.currentThread() == serverThread;
    }

    public void execute(Runnable task) {
        // Queues even when called on the server thread; Minecraft's server runs such a task at
        // once when it is already on its own thread.
        tasks.add(task);
    }

    public boolean isDedicatedServer() {
        return dedicated;
    }

    public PlayerList getPlayerList() {
        return playerList;
    }

    public ServerLevel overworld() {
        return levels.get(Level.OVERWORLD);
    }

    public ServerLevel getLevel(ResourceKey<Level> key) {
        return levels.get(key);
    }

    public Iterable<ServerLevel> getAllLevels() {
        return levels.values();
    }

    public RegistryAccess registryAccess() {
        // Always the empty registry access, unlike Minecraft's server, whose registry access holds
        // the loaded registries.
        return RegistryAccess.EMPTY;
    }

    public ReloadableServerRegistries.Holder reloadableRegistries() {
        return reloadableRegistries;
    }

    public Commands getCommands() {
        return commands;
    }

    /** The console's command source, with full permissions. */
    public CommandSourceStack createCommandSourceStack() {
        return new CommandSourceStack(this, null, "Server", 4);
    }

    public void sendSystemMessage(Component message) {
        consoleMessages.add(message);
        // The message is kept in consoleMessages and printed to standard error; Minecraft only
        // logs it.
        System.err.println("[Server] " + message.getString());
    }

    /** Operators' level (4), or 0. */
    public int getProfilePermissions(NameAndId profile) {
        return playerList.getPermissionLevel(profile);
    }

    public boolean isUnderSpawnProtection(ServerLevel level, BlockPos pos, Player player) {
        // Unlike Minecraft's dedicated server, protection applies here even when no operators are
        // listed.
        if (!dedicated || spawnProtectionRadius <= 0 || level != overworld()) return false;
        if (player instanceof net.minecraft.server.level.ServerPlayer sp && sp.hasPermissions(2)) return false;
        return Math.max(Math.abs(pos.getX()), Math.abs(pos.getZ())) <= spawnProtectionRadius;
    }
}
