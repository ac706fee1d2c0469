package net.minecraft.world.level.block.entity;

import net.minecraft.core.BlockPos;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.state.BlockState;

/** Stand-in for Minecraft's lectern block entity: holds at most one book. */
public class LecternBlockEntity extends BlockEntity {
    private ItemStack book = ItemStack.EMPTY;

    public LecternBlockEntity(BlockEntityType<?> type, BlockPos pos, BlockState state) {
        super(type, pos, state);
    }

    public boolean hasBook() {
        // Any stack counts; Minecraft accepts only writable or written books.
        return !book.isEmpty();
    }

    public void setBook(ItemStack book) {
        this.book = book;
    }
}
