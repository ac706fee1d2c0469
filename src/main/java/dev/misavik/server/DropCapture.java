package dev.misavik.server;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.world.item.ItemStack;

/**
 * A per-thread catch for item drops between {@link #begin()} and {@link #end()}.
 */
public final class DropCapture {

    private static final ThreadLocal<List<ItemStack>> BUFFER = new ThreadLocal<>();

    private DropCapture() {}

    /** Opens the buffer on this thread. */
    public static void begin() {
        // A buffer already open on this thread is replaced, and its contents are lost. Nesting is
        // not supported.
        BUFFER.set(new ArrayList<>());
    }

    /** Closes the buffer and returns what it caught, or an empty list if none was open. */
    public static List<ItemStack> end() {
        List<ItemStack> captured = BUFFER.get();
        // The buffer is removed so the thread does not keep the list.
        BUFFER.remove();
        return captured == null ? List.of() : captured;
    }

    /**
     * Catches a copy of a stack dropped on this thread; empty stacks are ignored.
     *
     * @return whether there was a buffer at all; false means the drop should go
     *     ahead the usual way
     */
    public static boolean offer(ItemStack stack) {
        List<ItemStack> buffer = BUFFER.get();
        if (buffer == null) return false;
        // A copy is kept, so later changes to the dropped stack do not alter what was caught. An
        // empty stack still returns true, so it is swallowed.
        if (!stack.isEmpty()) buffer.add(stack.copy());
        return true;
    }
}
