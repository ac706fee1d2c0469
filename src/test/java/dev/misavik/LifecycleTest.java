/*
 * Checks that death, respawn, a change of level, a disconnect and a server stop each close the
 * tool backpack and end both the player's mining and mass placing. Each case calls startWork,
 * which opens the backpack and starts a mine and a place through client payloads, then fires one
 * lifecycle event and checks the result with assertWorking. assertWorking reads the mining
 * scheduler's entry for the player's UUID and MassPlace.isRunning. A per-test setup limits placing
 * to one block per tick so a run is still going when each event fires.
 */
package dev.misavik;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.misavik.config.MisaVikConfig;
import dev.misavik.menu.ToolBackpackMenu;
import dev.misavik.net.MisaVikPayloads;
import dev.misavik.selection.BlockBox;
import dev.misavik.selection.SelectionMask;
import dev.misavik.server.ClientSessions;
import dev.misavik.server.MassPlace;
import dev.misavik.server.MiningSessions;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.fabricmc.fabric.api.networking.v1.ServerPlayConnectionEvents;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.network.ServerGamePacketListenerImpl;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;

import org.joml.Vector3f;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** S10: death, respawn, level change, disconnects and server stop end a player's backpack, mining and placing. */
class LifecycleTest {

    /**
     * Three floor cells in a row under the player's feet (x -1..1 at y 63, z -2); startWork aims
     * at the middle one.
     */
    private static final BlockBox MINE = new BlockBox(-1, 63, -2, 1, 63, -2);
    /**
     * Nine cells in a row at foot level (x -4..4, y 64, z 2); at one block per tick this run lasts
     * several ticks.
     */
    private static final BlockBox PLACE = new BlockBox(-4, 64, 2, 4, 64, 2);

    /**
     * Reassigned in the server-stop test, so restore closes whichever host is current.
     */
    private TestHost host;

    @BeforeEach
    void onePlacementPerTick() {
        MisaVikConfig config = new MisaVikConfig();
        // With one placement per tick, the nine-cell PLACE run cannot finish inside startWork, so
        // assertWorking(true) holds there.
        config.maxBlocksPerTick = 1;
        MisaVikConfig.replace(config);
        host = new TestHost(true, true);
    }

    @AfterEach
    void restore() {
        // The null check covers a setup that failed before host was assigned.
        if (host != null) host.close();
        // The config is static and shared, so it is reset here for the test classes that run after
        // this one.
        MisaVikConfig.replace(new MisaVikConfig());
    }

    @Test
    void deathRespawnAndLevelChangeEndTheWork() {
        ServerPlayer player = startWork();
        // 100 damage is far beyond a player's 20 health, so this kills the player.
        player.hurtServer(player.level(), new DamageSource("generic"), 100.0F);
        assertSame(player.inventoryMenu, player.containerMenu, "death closes the backpack");
        assertWorking(player, false);

        host.server.getPlayerList().respawn(player, false);
        host.tick(1);
        // Work started on a living player also ends when that player is respawned; the player that
        // respawn returns is the one checked.
        player = host.server.getPlayerList().respawn(startWork(), true);
        assertWorking(player, false);

        host.tick(1);
        player = startWork();
        // Moving to the Nether is the level change.
        player.teleportTo(host.server.getLevel(Level.NETHER), 0.5, 64.0, 0.5);
        assertWorking(player, false);
    }

    @Test
    void aDisconnectOnTheServerThreadIsCleanedUpAtOnceAndOneFromElsewhereAtTheNextTick() throws Exception {
        ServerPlayer player = startWork();
        // The disconnect runs on the calling thread and the checks follow with no tick in between,
        // so the cleanup must happen at once.
        host.client.disconnect();
        assertWorking(player, false);
        assertNull(ClientSessions.get(player));

        host.client.joinServer(host.server, "Player", true);
        player = startWork();
        // Here the connection is dropped from another thread, so its cleanup waits until the
        // server next ticks.
        Thread netty = new Thread(player.connection::disconnect);
        netty.start();
        // join makes sure the disconnect has finished before the still-working checks.
        netty.join();
        assertWorking(player, true);
        assertNotNull(ClientSessions.get(player));
        host.server.tickServer();
        assertWorking(player, false);
        assertNull(ClientSessions.get(player));
    }

    @Test
    void serverStopEndsEverythingAndTheNextStartDropsItsLateDepartures() throws Exception {
        ServerPlayer player = startWork();
        // The handler and the old server are captured now because the late disconnect below is
        // fired with them after the stop.
        ServerGamePacketListenerImpl handler = player.connection;
        MinecraftServer stopped = host.server;
        // Stopping the server must close the backpack and end both kinds of work without any
        // further tick.
        stopped.stop();
        assertSame(player.inventoryMenu, player.containerMenu);
        assertWorking(player, false);

        // The old server's disconnect is heard late, off its thread, and never drained there.
        Thread late = new Thread(() -> ServerPlayConnectionEvents.DISCONNECT.invoker().onPlayDisconnect(handler, stopped));
        late.start();
        late.join();
        // The new host comes up after the stale disconnect was queued. The tick below must drop
        // that disconnect instead of ending the new player's placing.
        host = new TestHost(true, true);
        player = startWork();
        host.server.tickServer();
        assertTrue(MassPlace.isRunning(player));
    }

    /** Stands the player on the floor with a pickaxe and stone; opens the backpack, mines and places. */
    private ServerPlayer startWork() {
        // This is the server-side player behind the client's connection, so the payloads below
        // reach it.
        ServerPlayer player = host.client.getConnection().serverPlayer();
        player.setPos(0.5, 64.0, 0.5);
        // Both sides get the same position so the client's sends and the server's checks agree on
        // where the player stands.
        host.client.player.setPos(0.5, 64.0, 0.5);
        player.getInventory().setItem(0, new ItemStack(Items.IRON_PICKAXE));
        // The 64 stone in the off hand are more than the nine blocks PLACE needs.
        player.setItemInHand(InteractionHand.OFF_HAND, new ItemStack(Items.STONE, 64));
        ClientPlayNetworking.send(new MisaVikPayloads.OpenBackpack(false));
        // The anchor is the middle cell of MINE, and the full mask selects all three cells.
        ClientPlayNetworking.send(new MisaVikPayloads.StartMine(MINE, new BlockPos(0, 63, -2), SelectionMask.full(MINE)));
        ClientPlayNetworking.send(new MisaVikPayloads.PlaceShape(PLACE, new BlockPos(0, 64, 2), Direction.UP,
                new Vector3f(0.5F, 0.0F, 0.5F), true, SelectionMask.full(PLACE)));
        // These checks come right after the sends, so they rely on the payloads having been
        // handled by the time send returns.
        assertEquals(ToolBackpackMenu.class, player.containerMenu.getClass());
        assertWorking(player, true);
        return player;
    }

    private static void assertWorking(ServerPlayer player, boolean working) {
        // Mining counts as running while the scheduler holds an operation under the player's UUID.
        assertEquals(working, MiningSessions.scheduler().get(player.getUUID()) != null, "mining");
        assertEquals(working, MassPlace.isRunning(player), "placing");
    }
}
