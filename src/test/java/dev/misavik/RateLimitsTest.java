package dev.misavik;

import static org.junit.jupiter.api.Assertions.assertEquals;

import dev.misavik.net.MisaVikPayloads;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

import org.junit.jupiter.api.Test;

/** S9: one serverbound action of a kind per player per tick; a player who leaves is forgotten. */
class RateLimitsTest {

    @Test
    void aSecondOpenInOneTickIsDroppedUntilTheNextTickOrARejoin() {
        TestHost host = new TestHost(true, true);
        try {
            host.tick(1);
            assertEquals(1, openTwice(host), "the second open in the tick is dropped");
            host.tick(1);
            assertEquals(2, openTwice(host), "the next tick allows one more");

            // Leaving and joining again within the same tick: the new connection starts afresh.
            host.client.joinServer(host.server, "Player", true);
            assertEquals(1, openTwice(host));
        } finally {
            host.close();
        }
    }

    /** Sends OpenBackpack twice; returns the id of the server menu then open (0: none). */
    private static int openTwice(TestHost host) {
        ServerPlayer player = host.client.getConnection().serverPlayer();
        if (player.getMainHandItem().isEmpty()) player.getInventory().setItem(0, new ItemStack(Items.IRON_PICKAXE));
        ClientPlayNetworking.send(new MisaVikPayloads.OpenBackpack(false));
        ClientPlayNetworking.send(new MisaVikPayloads.OpenBackpack(false));
        return player.containerMenu.containerId;
    }
}
