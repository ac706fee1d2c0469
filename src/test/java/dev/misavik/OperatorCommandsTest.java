/*
 * Runs the operator commands first as a plain player and then as an operator, both through the
 * client connection. It runs limits once more from the server console. Replies are compared as
 * plain strings, and the console run checks that limits alone gives the first six chat lines.
 */
package dev.misavik;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;

import org.junit.jupiter.api.Test;

/** S8: {@code /misavik limits} and {@code /misavik perf [reset]} through the server's dispatcher, for operators only. */
class OperatorCommandsTest {

    @Test
    void operatorsGetTheLimitsAndPerfLinesOthersAreRefused() {
        TestHost host = new TestHost(true, true);
        try {
            ServerPlayer player = host.server.getPlayerList().getPlayers().get(0);
            host.client.getConnection().sendCommand("misavik limits");
            // Before op, the dispatcher answers as if the command did not exist, not with a
            // permission error.
            assertEquals(List.of("Unknown or incomplete command: misavik limits"), text(player.chatMessages));

            // Clearing the refusal makes the indices below count only the operator's replies.
            player.chatMessages.clear();
            host.server.getPlayerList().op(player.nameAndId());
            host.client.getConnection().sendCommand("misavik limits");
            host.client.getConnection().sendCommand("misavik perf");
            host.client.getConnection().sendCommand("misavik perf reset");
            List<String> lines = text(player.chatMessages);
            // Limits gives six lines (0 to 5), perf gives one (6) and perf reset gives one (7).
            assertEquals(8, lines.size(), lines.toString());
            assertEquals("Common Protection providers: none", lines.get(0));
            assertEquals("requireProtectionProvider=false", lines.get(2));
            assertEquals("maxAxisLength=9 noGroundDropsAbove=9 maxBlocksPerTick=64", lines.get(3));
            // Only the prefix is fixed; the rest of the perf line varies.
            assertTrue(lines.get(6).startsWith("Mining perf off (miningPerfLogging=false): "), lines.get(6));
            assertEquals("Mining perf window cleared", lines.get(7));

            host.server.getCommands().performPrefixedCommand(host.server.createCommandSourceStack(), "/misavik limits");
            assertEquals(lines.subList(0, 6), text(host.server.consoleMessages));
        } finally {
            host.close();
        }
    }

    private static List<String> text(List<Component> messages) {
        return messages.stream().map(Component::getString).toList();
    }
}
