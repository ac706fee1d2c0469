/*
 * Drives a joined modded client through the backpack screen. A pickaxe whose storage holds 56 full
 * stacks of stone goes into the first server-side slot, the backpack key opens the screen, and
 * scroll events page through it. shown() reads the recorded draw calls for the info line and the
 * number of item draws. The last step clicks a stone stack, then a point right of the pickaxe's
 * draw, and checks that storage and both inventories agree.
 */
package dev.misavik;

import static org.junit.jupiter.api.Assertions.assertEquals;

import dev.misavik.client.MisaVikKeys;
import dev.misavik.tool.ToolStorage;

import java.util.List;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.gui.GuiGraphicsExtractor.Draw;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/** C10: the backpack screen opens on the server's word and shows one page of the storage at a time. */
class BackpackScreenTest {

    private final TestHost host = new TestHost(true, true);

    @AfterEach
    void close() {
        host.close();
    }

    @Test
    void scrollingTurnsThePages() {
        host.tick(2);
        ItemStack tool = new ItemStack(Items.IRON_PICKAXE);
        // 56 * 64 is 3584 stone, which fills exactly 56 slots of 64, matching the 56 used slots
        // the info line reports.
        ToolStorage.insert(tool, new ItemStack(Items.STONE, 56 * 64));
        host.client.getConnection().serverPlayer().getInventory().setItem(0, tool);
        host.tick(1);
        KeyMapping.click(MisaVikKeys.BACKPACK.getKey());
        host.tick(2);

        // The 55 item draws are 54 stacks plus the held tool. Page 2 then shows the remaining 2
        // stacks (3 draws), and page 3 shows none, so only the tool is drawn.
        assertEquals(List.of("56/162 slots used · page 1/3", "55"), shown());
        // A negative amount moves one page forward.
        scroll(-1);
        assertEquals(List.of("56/162 slots used · page 2/3", "3"), shown());
        scroll(-1);
        // From page 2, two forward scrolls still end on page 3, so paging stops at the last page
        // instead of wrapping.
        scroll(-1);
        assertEquals(List.of("56/162 slots used · page 3/3", "1"), shown());
        // A positive amount moves one page back.
        scroll(1);
        assertEquals(List.of("56/162 slots used · page 2/3", "3"), shown());

        // A stack taken from page 2 and put in hotbar slot 2 moves on both sides.
        click(draw("stone"), 0);
        // Clicking 18 pixels right of the pickaxe's draw lands on the next hotbar slot, which is
        // inventory index 1, as the assertions below read.
        click(draw("iron_pickaxe"), 18);
        host.tick(1);
        // One full stack of 64 has left the storage, so 55 * 64 remain.
        assertEquals(55 * 64, BreakRig.count(ToolStorage.read(tool), Items.STONE));
        assertEquals(64, host.client.getConnection().serverPlayer().getInventory().getItem(1).getCount());
        assertEquals(64, host.client.player.getInventory().getItem(1).getCount());
    }

    private Draw draw(String item) {
        // Takes the first draw whose text ends with the name and throws if none matches, which
        // fails the test.
        return host.client.render().draws().stream().filter(d -> d.text().endsWith(item)).findFirst().orElseThrow();
    }

    private void click(Draw at, int right) {
        // Clicks one pixel inside the draw's corner, shifted right by the offset, with mouse
        // button 0.
        host.client.gui.screen().mouseClicked(at.x() + right + 1, at.y() + 1, 0);
    }

    private void scroll(double amount) {
        // Scrolls at a fixed screen point, so only the vertical amount varies.
        host.client.gui.screen().mouseScrolled(200, 100, 0, amount);
    }

    /** The info line and the number of items drawn (the page's stacks and the held tool). */
    private List<String> shown() {
        List<Draw> draws = host.client.render().draws();
        // The count is turned into a string so the info line and the count fit in one
        // List<String>.
        return List.of(draws.stream().filter(d -> d.text().contains("slots used")).findFirst().orElseThrow().text(),
                String.valueOf(draws.stream().filter(d -> d.kind().equals("item")).count()));
    }
}
