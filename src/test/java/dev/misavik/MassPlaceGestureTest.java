/*
 * Drives the client side of mass placing. aim turns the local player to look at a point,
 * holdAndCommitWall uses the editor to grow a 3 x 3 x 1 shape, and rightClick starts the
 * placement. countWall counts matching blocks in the nine wall cells, and saw matches overlay
 * messages by their rendered text. The static helpers are shared with MassPlaceTest.
 */
package dev.misavik;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mojang.blaze3d.platform.InputConstants;

import dev.misavik.client.ClientSelection;
import dev.misavik.client.SelectionStatus;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;

import org.junit.jupiter.api.Test;

/** C5: a right click on a place preview sends PlaceShape, and the server fills the wall. */
class MassPlaceGestureTest {

    /**
     * The right mouse button; the helpers press it through KeyMapping.
     */
    static final InputConstants.Key USE = InputConstants.Type.MOUSE.getOrCreate(InputConstants.MOUSE_BUTTON_RIGHT);
    /**
     * The G key, clicked once to enter the shape editor and once to leave it.
     */
    static final InputConstants.Key EDIT = InputConstants.Type.KEYSYM.getOrCreate(InputConstants.KEY_G);

    /** Stands (feet at y 64) at x, z and looks at the point tx, ty, tz. */
    static void aim(Minecraft client, double x, double z, double tx, double ty, double tz) {
        LocalPlayer player = client.player;
        player.setPos(x, 64, z);
        // dy is measured from eye height, not from the feet, because the view ray starts at the
        // eyes.
        double dx = tx - x, dy = ty - player.getEyeY(), dz = tz - z;
        // Yaw 0 looks toward +z. For aimAtFloor, dx = 0 and dz = -3, and atan2 gives ±180°, which
        // faces north.
        player.setYRot((float) Math.toDegrees(Math.atan2(-dx, dz)));
        // Pitch is positive when looking down. For aimAtFloor, dy is about 64 - 65.62 = -1.62 over
        // a horizontal distance of 3, which gives about 28° down.
        player.setXRot((float) -Math.toDegrees(Math.atan2(dy, Math.sqrt(dx * dx + dz * dz))));
    }

    /** Aims at the top of the floor block (0, 63, 0) from the south, facing north. */
    static void aimAtFloor(Minecraft client) {
        // The player stands three blocks south of the block's centre and looks at the middle of
        // its top face.
        aim(client, 0.5, 3.5, 0.5, 64, 0.5);
    }

    /**
     * Commits a 3 x 3 x 1 shape with the editor (G, then held right clicks on the volume's faces),
     * which placed on the floor covers x -1..1, y 64, z 0..2.
     */
    static ServerPlayer holdAndCommitWall(TestHost host, Item item, int count) {
        ServerPlayer player = host.server.getPlayerList().getPlayers().get(0);
        player.getInventory().setItem(0, new ItemStack(item, count));
        aimAtFloor(host.client);
        KeyMapping.click(EDIT);
        host.tick(1);
        // Each extend is one right click held while aimed at a point at y 64.5 on a face of the
        // volume.
        extend(host, 3.5, 0.5, 1.0, 0.5);
        extend(host, -2.5, 0.5, 0.0, 0.5);
        // face is a double so it can be passed straight in as the z coordinate aimed at.
        for (double face = 1; face <= 2; face++) {
            for (int x = -1; x <= 1; x++) extend(host, x + 0.5, 3.5, x + 0.5, face);
        }
        KeyMapping.click(EDIT);
        host.tick(1);
        // Aiming back at the floor and ticking once puts the preview on the floor before the
        // caller checks it or clicks.
        aimAtFloor(host.client);
        host.tick(1);
        return player;
    }

    private static void extend(TestHost host, double x, double z, double tx, double tz) {
        aim(host.client, x, z, tx, 64.5, tz);
        // The key is held for one tick and released for one tick, so each extend registers as one
        // full press.
        KeyMapping.set(USE, true);
        host.tick(1);
        KeyMapping.set(USE, false);
        host.tick(1);
    }

    static void rightClick(TestHost host) {
        KeyMapping.click(USE);
        // Three ticks give the click time to reach the server and the placing time to run.
        host.tick(3);
    }

    static int countWall(TestHost host, Block block) {
        // Only the nine cells x -1..1, z 0..2 at y 64 are counted.
        int count = 0;
        for (int x = -1; x <= 1; x++) {
            for (int z = 0; z <= 2; z++) {
                if (host.server.overworld().getBlockState(new BlockPos(x, 64, z)).is(block)) count++;
            }
        }
        return count;
    }

    /** Whether the player was shown the message {@code key} with {@code args}. */
    static boolean saw(ServerPlayer player, String key, Object... args) {
        // The match is on rendered text, so args must format the same way the server's message
        // did.
        String text = Component.translatable(key, args).getString();
        return player.overlayMessages.stream().anyMatch(message -> message.getString().equals(text));
    }

    @Test
    void rightClickOnAPlacePreviewFillsTheWallFromTheInventory() {
        TestHost host = new TestHost(true, true);
        try {
            ServerPlayer player = holdAndCommitWall(host, Items.DIRT, 12);
            assertEquals(ClientSelection.Mode.PLACE, ClientSelection.mode());
            assertEquals(SelectionStatus.READY, ClientSelection.previewStatus());
            rightClick(host);
            assertEquals(9, countWall(host, Blocks.DIRT));
            // Nine blocks placed out of 12 leave 3.
            assertEquals(3, player.getInventory().getItem(0).getCount());
        } finally {
            host.close();
        }
    }

    @Test
    void tooLittleMaterialIsBlockedInThePreviewAndRefusedBeforeAnyPlacement() {
        TestHost host = new TestHost(true, true);
        try {
            ServerPlayer player = holdAndCommitWall(host, Items.DIRT, 8);
            // Eight dirt cannot cover nine cells, so the preview is BLOCKED before anything is
            // sent.
            assertEquals(SelectionStatus.BLOCKED, ClientSelection.previewStatus());
            rightClick(host);
            assertTrue(saw(player, "misavik.message.no_material"), player.overlayMessages.toString());
            assertEquals(0, countWall(host, Blocks.DIRT));
            // A refusal before placing spends nothing.
            assertEquals(8, player.getInventory().getItem(0).getCount());
        } finally {
            host.close();
        }
    }
}
