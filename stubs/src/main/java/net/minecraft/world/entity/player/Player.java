package net.minecraft.world.entity.player;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.InventoryMenu;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;

/** Stand-in for Minecraft's player: name, inventory, menus, abilities from the game mode, and XP. */
public abstract class Player extends LivingEntity {
    private final String name;
    private final Inventory inventory;
    private final Abilities abilities = new Abilities();
    public final InventoryMenu inventoryMenu;
    public AbstractContainerMenu containerMenu;
    public int experienceLevel;
    public int totalExperience;
    public float experienceProgress;

    protected Player(Level level, String name) {
        super(level, 0.6F, 1.8F);
        this.name = name;
        this.inventory = new Inventory(this);
        this.inventoryMenu = new InventoryMenu(inventory, !level.isClientSide(), this);
        this.containerMenu = inventoryMenu;
    }

    /** The current game mode; the server side keeps it in its game mode object, the client in its own. */
    public abstract GameType gameMode();

    public boolean isCreative() {
        return gameMode() == GameType.CREATIVE;
    }

    @Override
    public boolean isSpectator() {
        return gameMode() == GameType.SPECTATOR;
    }

    /** Sets the abilities the game mode grants. */
    public void updateAbilities(GameType mode) {
        abilities.instabuild = mode == GameType.CREATIVE;
        abilities.mayfly = mode == GameType.CREATIVE || mode == GameType.SPECTATOR;
        abilities.invulnerable = abilities.mayfly;
        // Flying is forced off on entering creative, whereas Minecraft leaves flight unchanged for
        // creative and turns it off only for survival and adventure.
        abilities.flying = mode == GameType.SPECTATOR;
        abilities.mayBuild = mode == GameType.SURVIVAL || mode == GameType.CREATIVE;
    }

    public String getScoreboardName() {
        return name;
    }

    public Inventory getInventory() {
        return inventory;
    }

    @Override
    public float getEyeHeight() {
        // Follows the shift key alone, whereas Minecraft takes eye height from the pose, so
        // swimming and sleeping heights are missing here.
        return isShiftKeyDown() ? 1.27F : 1.62F;
    }

    @Override
    public ItemStack getItemInHand(InteractionHand hand) {
        return hand == InteractionHand.MAIN_HAND ? inventory.getSelectedItem() : inventory.getItem(Inventory.SLOT_OFFHAND);
    }

    @Override
    public void setItemInHand(InteractionHand hand, ItemStack stack) {
        inventory.setItem(hand == InteractionHand.MAIN_HAND ? inventory.getSelectedSlot() : Inventory.SLOT_OFFHAND, stack);
    }

    public boolean mayBuild() {
        return abilities.mayBuild;
    }

    public boolean preventsBlockDrops() {
        return abilities.instabuild;
    }

    public double blockInteractionRange() {
        // Fixed values, whereas Minecraft reads the block interaction range attribute along with
        // its modifiers.
        return isCreative() ? 5.0 : 4.5;
    }

    public boolean hasCorrectToolForDrops(BlockState state) {
        return !state.requiresCorrectToolForDrops() || getMainHandItem().isCorrectToolForDrops(state);
    }

    /** Whether the game mode forbids changing this block: spectators always, adventure without build rights. */
    public boolean blockActionRestricted(Level level, BlockPos pos, GameType mode) {
        if (mode == GameType.SPECTATOR) return true;
        // The level, the position and the held item go unused, whereas Minecraft lets adventure
        // players act when the held item allows that block.
        return mode == GameType.ADVENTURE && !mayBuild();
    }

    /** Drops the stack as an item entity at the player's eyes; null for an empty stack. */
    public ItemEntity drop(ItemStack stack, boolean throwRandomly) {
        if (stack.isEmpty()) return null;
        // throwRandomly is ignored and the item gets no motion or pickup delay, unlike Minecraft's
        // drop.
        ItemEntity item = new ItemEntity(level(), getX(), getEyeY() - 0.3, getZ(), stack);
        level().addFreshEntity(item);
        return item;
    }

    public void displayClientMessage(Component message, boolean overlay) {
    }

    public void sendOverlayMessage(Component message) {
        displayClientMessage(message, true);
    }

    public int getXpNeededForNextLevel() {
        if (experienceLevel >= 30) return 112 + (experienceLevel - 30) * 9;
        return experienceLevel >= 15 ? 37 + (experienceLevel - 15) * 5 : 7 + experienceLevel * 2;
    }

    /** Adds (or with a negative amount takes) experience points, moving levels as progress passes 0 or 1. */
    public void giveExperiencePoints(int points) {
        experienceProgress += (float) points / (float) getXpNeededForNextLevel();
        totalExperience = (int) Math.clamp((long) totalExperience + points, 0, Integer.MAX_VALUE);
        while (experienceProgress < 0.0F) {
            float debt = experienceProgress * (float) getXpNeededForNextLevel();
            if (experienceLevel > 0) {
                experienceLevel--;
                experienceProgress = 1.0F + debt / (float) getXpNeededForNextLevel();
            } else {
                experienceProgress = 0.0F;
            }
        }
        while (experienceProgress >= 1.0F) {
            float surplus = (experienceProgress - 1.0F) * (float) getXpNeededForNextLevel();
            experienceLevel++;
            experienceProgress = surplus / (float) getXpNeededForNextLevel();
        }
    }
}
