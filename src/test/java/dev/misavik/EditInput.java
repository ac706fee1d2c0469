/*
 * Wraps a TestHost holding a joined modded client and offers the steps a player takes: looking
 * from an eye point at a target, pressing keys with or without left Control, scrolling, and
 * holding a mouse button for some ticks. The constructor lets the join settle for two ticks,
 * empties the HUD's overlay and chat lists, and puts the given item in slot 0 on the server. Most
 * steps end with ticks, so the client has acted before a test checks state. texts() and keys()
 * read back what the HUD drew and which messages it got.
 */
package dev.misavik;

import com.mojang.blaze3d.platform.InputConstants;
import com.mojang.blaze3d.platform.InputConstants.Key;

import java.util.List;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.contents.TranslatableContents;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

/** A joined modded client driven by keys, mouse and look, as a player drives it. */
final class EditInput implements AutoCloseable {
    /**
     * Buttons 0 and 1 are the left and right mouse buttons.
     */
    static final Key ATTACK = InputConstants.Type.MOUSE.getOrCreate(0);
    static final Key USE = InputConstants.Type.MOUSE.getOrCreate(1);
    static final Key CTRL = InputConstants.Type.KEYSYM.getOrCreate(InputConstants.KEY_LCONTROL);

    final TestHost host = new TestHost(true, true);
    final Minecraft mc = host.client;
    final ServerPlayer server = mc.getConnection().serverPlayer();

    EditInput(Item held) {
        host.tick(2);
        // Messages from joining are dropped so that tests compare only the messages their own
        // steps cause.
        mc.gui.hud.overlayMessages().clear();
        mc.gui.hud.chatMessages().clear();
        give(held, 1);
    }

    void give(Item item, int count) {
        // Set on the server player; the tick that follows lets the client catch up before the next
        // step.
        server.getInventory().setItem(0, new ItemStack(item, count));
        host.tick(1);
    }

    /** Puts the eye at (x, y, z), looking at (tx, ty, tz). */
    void look(double x, double y, double z, double tx, double ty, double tz) {
        // setPos takes the feet position, so the eye height is subtracted to put the eye at y.
        mc.player.setPos(x, y - mc.player.getEyeHeight(), z);
        // Yaw from the horizontal offset. For example, an eye at x 3.5 aimed at x 0 with equal z
        // gives atan2(3.5, 0) = 90 degrees, which faces toward negative x.
        mc.player.setYRot((float) Math.toDegrees(Math.atan2(x - tx, tz - z)));
        // Positive pitch looks down. Looking straight down, with no horizontal distance and the
        // eye 2 above the target, gives 90 degrees.
        mc.player.setXRot((float) Math.toDegrees(Math.atan2(y - ty, Math.hypot(tx - x, tz - z))));
        host.tick(1);
    }

    /** Looks down at the floor block at (x, 63, z). */
    void lookDown(int x, int z) {
        // The eye sits at y 66 aiming at y 64, which is the top face of the block at y 63.
        look(x + 0.5, 66, z + 0.5, x + 0.5, 64, z + 0.5);
    }

    void press(int key, boolean ctrl) {
        // Control stays set through the click and the tick, so the binding sees the modifier when
        // it fires.
        KeyMapping.set(CTRL, ctrl);
        KeyMapping.click(InputConstants.Type.KEYSYM.getOrCreate(key));
        host.tick(1);
        KeyMapping.set(CTRL, false);
        host.tick(1); // the preview follows on the next tick
    }

    void scroll(double amount, boolean ctrl) {
        KeyMapping.set(CTRL, ctrl);
        // The scroll has no tick of its own, and Control is released right after, so only this one
        // event sees it.
        mc.mouseHandler.onScroll(0L, 0, amount);
        KeyMapping.set(CTRL, false);
    }

    void hold(Key button, int ticks) {
        KeyMapping.set(button, true);
        host.tick(ticks);
        KeyMapping.set(button, false);
    }

    /** Commits a 2×1×1 shape over (0..1, 63, 0), scrolling out its east face, and aims at it. */
    void wideShape() {
        lookDown(0, 0);
        press(InputConstants.KEY_G, false);
        // From x 3.5 the look hits the east face of block (0, 63, 0) at x 1, so one scroll pushes
        // that face out to make the shape two wide.
        look(3.5, 64.5, 0.5, 1, 63.5, 0.5);
        scroll(1, false);
        press(InputConstants.KEY_G, false);
        lookDown(0, 0);
    }

    static List<String> keys(List<Component> messages) {
        // Casts each message's contents to TranslatableContents and drops the first eight
        // characters of its key; any other message contents would throw.
        return messages.stream().map(m -> ((TranslatableContents) m.getContents()).getKey().substring(8)).toList();
    }

    List<String> texts() {
        return mc.render().draws().stream().filter(d -> d.kind().equals("text")).map(d -> d.text()).toList();
    }

    @Override
    public void close() {
        // KeyMapping state is static, so Control is released here and the HUD is unhidden along
        // with closing the host.
        KeyMapping.set(CTRL, false);
        mc.gui.hud.setHidden(false);
        host.close();
    }
}
