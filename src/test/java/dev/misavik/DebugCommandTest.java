/*
 * Sends sm debug twice through the client connection. The first call draws one debug line for the
 * 1×1×1 shape aimed at floor block (0, 63, 0), and the second removes it. Each call leaves one
 * chat message, read back through EditInput.keys.
 */
package dev.misavik;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;

import net.minecraft.world.item.Items;

import org.junit.jupiter.api.Test;

/** C9: {@code /sm debug} typed as a client command toggles the HUD's debug line. */
class DebugCommandTest {

    @Test
    void smDebugTogglesTheDebugLine() {
        try (EditInput in = new EditInput(Items.IRON_PICKAXE)) {
            in.lookDown(0, 0);
            in.mc.getConnection().sendCommand("sm debug");
            assertEquals(List.of("turn EAST/UP/SOUTH  BREAK  1×1×1"), in.texts());
            in.mc.getConnection().sendCommand("sm debug");
            assertEquals(List.of(), in.texts());
            assertEquals(List.of("command.debug_on", "command.debug_off"),
                    EditInput.keys(in.mc.gui.hud.chatMessages()));
        }
    }
}
