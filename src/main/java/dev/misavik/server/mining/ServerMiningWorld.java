/*
 * Answers the mining engine's questions about one snapshot against the live server level, holding
 * the player, level and held stack captured by ServerMiningEnvironment.attach. inspect decides per
 * block whether to stop, skip or break, in a fixed order, and fires the one-time durability
 * forecast and wrong-tool warning through flags on the shared ticket. cost turns the block's
 * destroy progress into ticks, breakBlock rechecks protection over the whole selection once and
 * then breaks with a per-tick effect budget, and isOpen and wouldOpen tell the frontier which
 * cells are or would become passable.
 */
package dev.misavik.server.mining;

import dev.misavik.selection.SelectionRules;
import dev.misavik.server.MassBreak;
import dev.misavik.server.protect.BlockAction;
import dev.misavik.server.protect.MisaVikProtection;
import dev.misavik.tool.ToolDrops;
import dev.misavik.tool.ToolWear;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.state.BlockState;

import org.jetbrains.annotations.Nullable;

/** Reads the player's authoritative server world rather than trusting client payloads. */
final class ServerMiningWorld implements MiningWorld {
    /**
     * Only the first three breaks in a tick get effects; later ones still break, without them.
     */
    static final int MAX_EFFECTS_PER_TICK = 3;

    private final ServerPlayer player;
    private final ServerLevel level;
    private final ItemStack tool;
    private final SelectionMiningTicket ticket;
    private final MiningSnapshot snapshot;

    ServerMiningWorld(ServerPlayer player,
                      ServerLevel level,
                      ItemStack tool,
                      SelectionMiningTicket ticket,
                      MiningSnapshot snapshot) {
        this.player = player;
        this.level = level;
        this.tool = tool;
        this.ticket = ticket;
        this.snapshot = snapshot;
    }

    ServerPlayer player() {
        return player;
    }

    ServerLevel level() {
        return level;
    }

    @Override
    public MiningVerdict inspect(int index) {
        // Protection is checked before air, so a denied position stops the whole operation instead
        // of being skipped.
        BlockPos pos = snapshot.pos(index);
        if (!MisaVikProtection.mayModify(player, level, pos, BlockAction.BREAK)) {
            return MiningVerdict.STOP_PROTECTED;
        }
        BlockState state = level.getBlockState(pos);
        if (state.isAir()) {
            return MiningVerdict.SKIP_AIR;
        }
        // Only the block type is compared, so a different state of the same block still counts as
        // the planned one.
        if (!compatible(snapshot.original(index), state)) {
            return MiningVerdict.SKIP_CHANGED;
        }
        if (!MassBreak.canBreak(player, level, pos, state, tool)) {
            return MiningVerdict.SKIP_UNBREAKABLE;
        }

        MiningVerdict verdict = BlockEntityPolicy
                .classify(level, pos, state, level.getBlockEntity(pos))
                .verdict();
        // The storage check applies only in bulk mode, only to blocks that will actually break,
        // and only when the player's drops are not prevented.
        if (verdict.breaks()
                && ticket.bulk()
                && !player.preventsBlockDrops()
                && !MassBreak.hasRoomForMore(player, level, pos, state, tool)) {
            return MiningVerdict.STOP_STORAGE_FULL;
        }
        // The flag lives on the ticket because a new ServerMiningWorld is built on each attach;
        // the forecast runs once, on the first block that breaks.
        if (!ticket.forecastedWear && verdict.breaks()) {
            ticket.forecastedWear = true;
            forecastWear(state, pos);
        }
        if (!ticket.warnedWrongTool && verdict.breaks()
                && ToolDrops.losesDrop(player.isCreative(), state, tool)) {
            ticket.warnedWrongTool = true;
            player.sendSystemMessage(Component.translatable("misavik.message.wrong_tool",
                    state.getBlock().getName()).withStyle(net.minecraft.ChatFormatting.YELLOW));
        }
        return verdict;
    }

    private void forecastWear(BlockState first, BlockPos pos) {
        // A selection of one block gets no durability forecast.
        if (ticket.box().volume() <= 1) {
            return;
        }
        // Judged against how many planned blocks wear the tool.
        ToolWear.Forecast forecast = ToolWear.forecast(player, tool, ticket.worn(), ticket.spared(),
                ToolWear.wears(tool, first, level, pos));
        String key = switch (forecast.outlook()) {
            // Enough durability maps to no key, so nothing is sent.
            case ENOUGH -> null;
            case SHORT -> "misavik.message.durability_short";
            case UNCERTAIN -> "misavik.message.durability_risk";
        };
        if (key != null) {
            player.sendSystemMessage(Component.translatable(key, forecast.lasting(),
                    forecast.needed()).withStyle(net.minecraft.ChatFormatting.YELLOW));
        }
    }

    /** A block still counts as the planned one while its block type is unchanged. */
    static boolean compatible(@Nullable BlockState original, BlockState current) {
        // A missing original counts as compatible.
        return original == null || current.is(original.getBlock());
    }

    @Override
    public double cost(int index) {
        if (player.isCreative()) {
            return 0.0D;
        }
        BlockPos pos = snapshot.pos(index);
        // Cost is ticks per block: progress 0.25 per tick gives 4.0. Zero, negative or NaN
        // progress means it never breaks, so the cost is infinite, which wouldOpen treats as not
        // openable.
        float progressPerTick = level.getBlockState(pos).getDestroyProgress(player, level, pos);
        if (progressPerTick <= 0.0F || Float.isNaN(progressPerTick)) {
            return Double.POSITIVE_INFINITY;
        }
        return 1.0D / progressPerTick;
    }

    @Override
    public MiningBreakOutcome breakBlock(int index) {
        // The whole selection is rechecked for protection once, on the first break of the
        // operation; a refusal returns before using up any effect budget.
        if (!ticket.preflighted) {
            if (MisaVikProtection.firstDenied(player, level,
                    SelectionRules.positions(ticket.box(), ticket.mask()), BlockAction.BREAK) != null) {
                return MiningBreakOutcome.REFUSED_PROTECTED;
            }
            ticket.preflighted = true;
        }
        // Post-increment: counts 0, 1 and 2 pass, the fourth call in a tick sees 3 and gets no
        // effect, until attach resets the counter.
        boolean effect = ticket.effectsThisTick++ < MAX_EFFECTS_PER_TICK;
        return MassBreak.breakBlock(player, level, snapshot.pos(index), tool, ticket.bulk(), effect);
    }

    @Override
    public boolean isOpen(long packedPosition) {
        return isOpen(level, BlockPos.of(packedPosition));
    }

    @Override
    public boolean wouldOpen(int index) {
        // True if the cell is already open, or if it is loaded and inspect's block checks would
        // break it at a finite cost; the protection and storage checks are not applied here.
        BlockPos pos = snapshot.pos(index);
        if (isOpen(level, pos)) {
            return true;
        }
        if (!level.isLoaded(pos)) {
            return false;
        }
        BlockState state = level.getBlockState(pos);
        return compatible(snapshot.original(index), state)
                && MassBreak.canBreak(player, level, pos, state, tool)
                && BlockEntityPolicy.classify(level, pos, state, level.getBlockEntity(pos)).verdict().breaks()
                && Double.isFinite(cost(index));
    }

    /** Only loaded cells with no collision shape count as open. */
    static boolean isOpen(ServerLevel level, BlockPos pos) {
        // Loading is checked first, so unloaded cells are never read and always count as closed.
        return level.isLoaded(pos) && level.getBlockState(pos).getCollisionShape(level, pos).isEmpty();
    }
}
