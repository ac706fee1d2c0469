/*
 * Counts how often the client player runs refreshChatAbilities. A call on the test thread, which
 * drives the client, is counted at once. A call from a fresh thread adds nothing until the host
 * ticks the client.
 */
package dev.misavik;

import static org.junit.jupiter.api.Assertions.assertEquals;

import net.minecraft.client.player.LocalPlayer;

import org.junit.jupiter.api.Test;

/** C12: refreshChatAbilities called off the render thread runs once, on the render thread. */
class ChatAbilitiesTest {

    @Test
    void aRefreshFromAnotherThreadRunsOnceAtTheNextClientTick() throws Exception {
        TestHost host = new TestHost(true, true);
        try {
            LocalPlayer player = host.client.player;
            int before = player.chatAbilityRefreshes;
            player.refreshChatAbilities();
            assertEquals(before + 1, player.chatAbilityRefreshes, "on the render thread it runs at once");

            Thread other = new Thread(player::refreshChatAbilities);
            other.start();
            // join ensures the other thread's call has returned before the count is checked.
            other.join();
            assertEquals(before + 1, player.chatAbilityRefreshes, "off the render thread it waits");
            host.tick(2);
            assertEquals(before + 2, player.chatAbilityRefreshes);
        } finally {
            host.close();
        }
    }
}
