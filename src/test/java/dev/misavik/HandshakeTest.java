/*
 * Swaps System.err for an in-memory buffer during each test and counts logged substrings to check
 * what the server reports. A modded client is welcomed, its repeated hellos are logged once, and
 * rejoining starts a new session. A vanilla client's mine, place and backpack payloads leave the
 * world and menus unchanged. Hellos rewritten through LoopbackConnection.clientBuild, with a
 * protocol range that does not overlap or too many capabilities, leave the session INCOMPATIBLE
 * and show a protocol message on K. restore puts both static hooks back.
 */
package dev.misavik;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mojang.blaze3d.platform.InputConstants;

import dev.misavik.net.Capability;
import dev.misavik.net.Handshake;
import dev.misavik.net.MisaVikPayloads;
import dev.misavik.selection.BlockBox;
import dev.misavik.selection.SelectionMask;
import dev.misavik.server.ClientSession;
import dev.misavik.server.ClientSessions;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.Collections;
import java.util.List;
import java.util.function.UnaryOperator;
import java.util.regex.Pattern;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.fabricmc.fabric.impl.networking.LoopbackConnection;
import net.minecraft.client.KeyMapping;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;

import org.joml.Vector3f;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** S2: the handshake and the session of each connection, as the server keeps them. */
class HandshakeTest {

    /**
     * Kept so restore can put the real stream back.
     */
    private final PrintStream err = System.err;
    private final ByteArrayOutputStream log = new ByteArrayOutputStream();

    @BeforeEach
    void captureLog() {
        // Autoflush pushes each print into the buffer before logged() reads it.
        System.setErr(new PrintStream(log, true));
    }

    @AfterEach
    void restore() {
        System.setErr(err);
        // clientBuild is static; resetting it to identity stops a rewritten hello from reaching
        // the next test's join.
        LoopbackConnection.clientBuild = UnaryOperator.identity();
    }

    private int logged(String text) {
        // Pattern.quote makes brackets and parentheses match literally, and the limit of -1 keeps
        // trailing empty pieces. For example, "a x b x" split on "x" gives three pieces, which is
        // 2 occurrences.
        return log.toString().split(Pattern.quote(text), -1).length - 1;
    }

    private static ClientSession session(TestHost host) {
        return ClientSessions.get(host.client.getConnection().serverPlayer());
    }

    @Test
    void moddedClientIsWelcomedOnceAndARejoinStartsFresh() {
        TestHost host = new TestHost(true, true);
        try {
            host.tick(1);
            ClientSession first = session(host);
            assertEquals(ClientSession.State.MISAVIK_CLIENT, first.state());
            for (Capability capability : Capability.values()) assertTrue(first.allows(capability));

            ClientPlayNetworking.send(Handshake.hello("again"));
            // The two extra hellos after the welcome produce a single log line, as asserted below.
            ClientPlayNetworking.send(Handshake.hello("again"));
            host.tick(1);
            assertEquals(1, logged("Player sent another hello, ignored: MISAVIK_CLIENT"), log.toString());

            ServerPlayer left = host.client.getConnection().serverPlayer();
            host.client.disconnect();
            // The session is gone as soon as the player disconnects.
            assertNull(ClientSessions.get(left));
            host.client.joinServer(host.server, "Player", true);
            host.tick(1);
            assertNotSame(first, session(host));
            assertTrue(session(host).negotiated());
            // The count of 2 is one welcome for the first join and one for the rejoin.
            assertEquals(2, logged("Player: MISAVIK_CLIENT protocol 2 [misavik:mass_break, misavik:mass_place, misavik:tool_storage]"), log.toString());
            // The rejoin logs no further repeated hello, so the count stays at 1.
            assertEquals(1, logged("sent another hello"), log.toString());
        } finally {
            host.close();
        }
    }

    @Test
    void vanillaClientIsReportedOnceAndItsGatedPayloadsAreIgnored() {
        TestHost host = new TestHost(true, false);
        try {
            ServerPlayer player = host.client.getConnection().serverPlayer();
            player.setPos(0.5, 64.0, 0.5);
            player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(Items.IRON_PICKAXE));
            // Placement material is held so that a mass place would have something to use if the
            // gated payloads were not ignored.
            player.setItemInHand(InteractionHand.OFF_HAND, new ItemStack(Items.STONE, 8));
            host.tick(1);
            BlockBox mine = BlockBox.single(new BlockPos(2, 63, 2));
            BlockBox place = BlockBox.single(new BlockPos(-1, 64, -1));
            ClientPlayNetworking.send(new MisaVikPayloads.StartMine(mine, new BlockPos(2, 63, 2), SelectionMask.full(mine)));
            ClientPlayNetworking.send(new MisaVikPayloads.PlaceShape(place, new BlockPos(-1, 64, -1), Direction.UP,
                    new Vector3f(0.5F, 1.0F, 0.5F), true, SelectionMask.full(place)));
            ClientPlayNetworking.send(new MisaVikPayloads.OpenBackpack(false));
            // Forty ticks give any mining or placing time to show before the checks.
            host.tick(40);

            assertEquals(ClientSession.State.VANILLA, ClientSessions.get(player).state());
            assertSame(Blocks.STONE, host.server.overworld().getBlockState(new BlockPos(2, 63, 2)).getBlock());
            assertTrue(host.server.overworld().getBlockState(new BlockPos(-1, 64, -1)).isAir());
            // The open menu is still the inventory, so the backpack request opened nothing.
            assertSame(player.inventoryMenu, player.containerMenu);
            assertEquals(1, logged("Player joined without MisaVik: VANILLA"), log.toString());
        } finally {
            host.close();
        }
    }

    @Test
    void helloThatCannotBeReadOrDoesNotOverlapIsRefused() {
        // With 33 capability ids the hello cannot be read, as the expected reason shows.
        List<String> tooMany = Collections.nCopies(33, Capability.MASS_BREAK.id());
        // A range of 3 to 4 has no overlap with the server's 2 to 2.
        refused(new MisaVikPayloads.Hello(3, 4, List.of(), "next", false), "(client protocol 3-4, server 2-2) client next");
        refused(new MisaVikPayloads.Hello(2, 2, tooMany, "", false), "(unreadable hello)");
    }

    /** A client of another build sends {@code hello} on join: both sides see the refusal. */
    private void refused(MisaVikPayloads.Hello hello, String reason) {
        // Only Hello payloads are replaced, and this is set before the host is built so the join's
        // own hello is rewritten.
        LoopbackConnection.clientBuild = payload -> payload instanceof MisaVikPayloads.Hello ? hello : payload;
        TestHost host = new TestHost(true, true);
        try {
            host.tick(1);
            assertEquals(ClientSession.State.INCOMPATIBLE, session(host).state());
            assertEquals(1, logged("Player refused: INCOMPATIBLE " + reason), log.toString());
            KeyMapping.click(InputConstants.Type.KEYSYM.getOrCreate(InputConstants.KEY_K));
            host.tick(1);
            List<Component> overlays = host.client.gui.hud.overlayMessages();
            assertEquals("The server speaks MisaVik protocol 2–2, this client 2–2", overlays.getLast().getString());
        } finally {
            host.close();
        }
    }
}
