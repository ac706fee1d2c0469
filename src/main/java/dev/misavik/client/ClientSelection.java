package dev.misavik.client;

import dev.misavik.net.MisaVikPayloads;
import dev.misavik.selection.BlockBox;
import dev.misavik.selection.SelectionFrame;
import dev.misavik.selection.SelectionMask;
import dev.misavik.selection.SelectionReach;
import dev.misavik.selection.SelectionShape;
import dev.misavik.selection.SelectionTargeting;
import dev.misavik.selection.UtilityBlocks;
import dev.misavik.tool.MaterialSource;
import dev.misavik.tool.ToolDrops;
import dev.misavik.tool.ToolStorage;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.LiquidBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

import org.jetbrains.annotations.Nullable;
import org.joml.Vector3f;
import org.joml.Vector3fc;

/**
 * The volume the player is editing or about to act on: its box, carved cell
 * mask, orientation, and live preview.
 */
public final class ClientSelection {

    /** The committed selection shape and carve mask. */
    private static SelectionShape shape = SelectionShape.SINGLE;
    private static SelectionMask shapeMask = SelectionMask.full(1, 1, 1);

    /** The multi selection parked while the single selection is chosen. */
    @Nullable
    private static SelectionShape stashedShape;
    @Nullable
    private static SelectionMask stashedMask;

    /** World orientation shapes derived from, or null to derive it from the targeted face. */
    @Nullable
    private static SelectionFrame lockedFrame;
    /** Player-applied rotation composed under the derived (or locked) orientation. */
    private static SelectionFrame manualRotation = SelectionFrame.IDENTITY;

    /** Whether the selection is being adjusted, and the persistent volume being built. */
    private static boolean editing;
    /** The world block the volume grows from. */
    private static BlockPos editAnchor = BlockPos.ZERO;
    /** The current volume orientation, rebuilt from the base frame plus the turn while editing. */
    private static SelectionFrame editFrame = new SelectionFrame(Direction.EAST, Direction.UP, Direction.NORTH);
    /** The unrotated base orientation editing was started with. */
    private static SelectionFrame editBaseFrame = editFrame;
    /** The volume's box and its cell mask. */
    private static BlockBox editBox = BlockBox.single(BlockPos.ZERO);
    private static SelectionMask editMask = SelectionMask.full(editBox);

    /** Snapshots of the volume, so edits can be undone and redone. */
    private record Step(BlockBox box, SelectionMask mask, BlockPos anchor) {}
    private static final Deque<Step> UNDO = new ArrayDeque<>();
    private static final Deque<Step> REDO = new ArrayDeque<>();
    /** Steps kept on the stack before older ones are discarded. */
    private static final int HISTORY_LIMIT = 64;

    /** Which face of the volume the player is working from while editing. */
    private static Direction activeFace = Direction.NORTH;

    /** The operation the current look target offers, or {@code NONE}. */
    public enum Mode { NONE, BREAK, PLACE }

    /** Current mode. */
    private static Mode mode = Mode.NONE;
    /** Preview box while still aiming, else {@code null}. */
    @Nullable
    private static BlockBox previewBox;
    private static SelectionMask previewMask = SelectionMask.full(1, 1, 1);
    private static SelectionStatus previewStatus = SelectionStatus.READY;
    /** Block the preview anchors at, plus the face/click details for placement. */
    private static BlockPos previewAnchor = BlockPos.ZERO;
    private static Direction previewAgainst = Direction.UP;
    private static Vector3fc previewClickOffset = new Vector3f(0.5f, 0.5f, 0.5f);
    /** Breaking progress, set from outside. */
    private static float mineProgress;
    /** Longest axis the server allows. */
    private static int maxAxis = MisaVikPayloads.SyncLimits.DEFAULTS.maxAxisLength();

    private ClientSelection() {
    }

    /** The committed selection shape. */
    public static SelectionShape shape() {
        return shape;
    }

    /** What the player currently sees as the selection. */
    public static SelectionShape displayShape() {
        return editing ? SelectionShape.fromBox(editBox, editFrame, editAnchor) : shape;
    }

    /** Cells left in a carved mask, or 0 when nothing is carved. */
    public static int carvedCount() {
        SelectionMask current = editing ? editMask : shapeMask;
        // 0 reports an uncarved volume, not an empty one.
        return current.isFull() ? 0 : current.count();
    }

    /** True while the volume is being adjusted. */
    public static boolean editing() {
        return editing;
    }

    public static Mode mode() {
        return mode;
    }

    @Nullable
    public static BlockBox previewBox() {
        return previewBox;
    }

    public static SelectionMask previewMask() {
        return previewMask;
    }

    public static Direction previewAgainst() {
        return previewAgainst;
    }

    public static Vector3fc previewClickOffset() {
        return previewClickOffset;
    }

    public static BlockBox editBox() {
        return editBox;
    }

    /** Where the edited or previewed volume grows from. */
    public static BlockPos anchor() {
        return editing ? editAnchor : previewAnchor;
    }

    /** Whether the held stack is a supported mining tool. */
    public static boolean isMiningTool(ItemStack stack) {
        return ToolStorage.isSupported(stack);
    }

    public static Direction activeFace() {
        return activeFace;
    }

    public static float mineProgress() {
        return mineProgress;
    }

    public static void setMineProgress(float progress) {
        mineProgress = progress;
    }

    public static void setLimits(MisaVikPayloads.SyncLimits limits) {
        // Incoming limits are sanitised before use.
        maxAxis = limits.sanitised().maxAxisLength();
    }

    /** Restores the default limits. */
    public static void resetLimits() {
        setLimits(MisaVikPayloads.SyncLimits.DEFAULTS);
    }

    public static SelectionStatus previewStatus() {
        return previewStatus;
    }

    /** The longest volume axis the server accepts. */
    public static int maxAxis() {
        return maxAxis;
    }

    /** Drops editing and the current aim but keeps the shape and orientation. */
    public static void reset() {
        // Shape, stash, rotation and history survive for the next aim.
        editing = false;
        mode = Mode.NONE;
        previewBox = null;
        mineProgress = 0f;
    }

    /** Drops editing, the shape and every orientation, back to a fresh single. */
    public static void resetSession() {
        // reset leaves editing without committing, so an unfinished edit is discarded.
        reset();
        shape = SelectionShape.SINGLE;
        shapeMask = SelectionMask.full(1, 1, 1);
        stashedShape = null;
        stashedMask = null;
        clearRotation();
        clearHistory();
        editAnchor = BlockPos.ZERO;
        editFrame = new SelectionFrame(Direction.EAST, Direction.UP, Direction.NORTH);
        editBaseFrame = editFrame;
        editBox = BlockBox.single(BlockPos.ZERO);
        editMask = SelectionMask.full(editBox);
        activeFace = Direction.NORTH;
        previewMask = SelectionMask.full(1, 1, 1);
        previewStatus = SelectionStatus.READY;
        previewAnchor = BlockPos.ZERO;
        previewAgainst = Direction.UP;
        previewClickOffset = new Vector3f(0.5f, 0.5f, 0.5f);
    }

    /** Recomputes the current mode, preview box, plane, and clicked face. */
    public static void tick(Minecraft minecraft) {
        LocalPlayer player = minecraft.player;
        // A missing player or world, or a spectator, drops back to no mode so nothing stale is
        // previewed.
        if (player == null || minecraft.level == null || player.isSpectator()) {
            reset();
            return;
        }

        // The volume is fixed while editing; only the active face follows the view.
        if (editing) {
            // Mode and preview keep their last values while editing.
            activeFace = pickFace(player, editBox);
            return;
        }

        BlockHitResult blockHit = pickTarget(minecraft, player);
        if (blockHit == null) {
            mode = Mode.NONE;
            previewBox = null;
            return;
        }

        ItemStack held = player.getMainHandItem();
        Direction facing = player.getDirection();
        previewAgainst = blockHit.getDirection();

        if (held.getItem() instanceof BlockItem blockItem) {
            // Unless sneaking, a block that takes the use itself gives no placement preview.
            if (!player.isShiftKeyDown()
                    && UtilityBlocks.swallowsUse(player.level().getBlockState(blockHit.getBlockPos()), player.level(), blockHit.getBlockPos())) {
                mode = Mode.NONE;
                previewBox = null;
                return;
            }
            // Blocks that take up two cells are not placed as a volume.
            if (UtilityBlocks.occupiesTwoCells(blockItem.getBlock().defaultBlockState())) {
                mode = Mode.NONE;
                previewBox = null;
                return;
            }
            mode = Mode.PLACE;
            // Orientation comes from the face built upon and the player's facing.
            previewAnchor = blockHit.getBlockPos().relative(previewAgainst);
            SelectionFrame placeFrame = frameFor(SelectionFrame.forPlacing(previewAgainst, facing));
            previewBox = shape.toBox(previewAnchor, placeFrame);
            previewMask = shape.maskToBox(shapeMask, previewAnchor, placeFrame);
            previewStatus = evaluatePlace(player, previewBox, held);

            Vec3 hit = blockHit.getLocation();
            // The offset is from the anchor, not the clicked block: clicking the top of a block at
            // y 64 hits y 65.0, which is 0 above the anchor at y 65.
            previewClickOffset = new Vector3f(
                    (float) (hit.x - previewAnchor.getX()),
                    (float) (hit.y - previewAnchor.getY()),
                    (float) (hit.z - previewAnchor.getZ()));
        } else if (isMiningTool(held)) {
            mode = Mode.BREAK;
            // Breaking anchors on the clicked block itself.
            previewAnchor = blockHit.getBlockPos();
            SelectionFrame breakFrame = frameFor(SelectionFrame.forBreaking(previewAgainst, facing));
            previewBox = shape.toBox(previewAnchor, breakFrame);
            previewMask = shape.maskToBox(shapeMask, previewAnchor, breakFrame);
            previewStatus = evaluateBreak(player, previewBox, held);
        } else {
            mode = Mode.NONE;
            previewBox = null;
        }
    }

    /** Local estimate of a place. */
    private static SelectionStatus evaluatePlace(LocalPlayer player, BlockBox box, ItemStack held) {
        if (!player.mayBuild() || AxisLimit.exceeds(box, maxAxis)) {
            return SelectionStatus.BLOCKED;
        }
        // Counted through a one-element array because the lambda cannot assign a local; only
        // masked, replaceable cells count.
        int[] free = {0};
        box.forEach(pos -> {
            if (previewMask.covers(box, pos) && player.level().getBlockState(pos).canBeReplaced()) {
                free[0]++;
            }
        });
        if (free[0] == 0) {
            return SelectionStatus.BLOCKED;
        }
        // Outside creative, the player must carry enough material for every free cell.
        if (!player.isCreative() && MaterialSource.count(player, held) < free[0]) {
            return SelectionStatus.BLOCKED;
        }
        // PARTIAL when some masked cells are occupied and would be skipped.
        return free[0] < previewMask.count() ? SelectionStatus.PARTIAL : SelectionStatus.READY;
    }

    /** Local estimate of a break. */
    private static SelectionStatus evaluateBreak(LocalPlayer player, BlockBox box, ItemStack tool) {
        if (!player.mayBuild() || AxisLimit.exceeds(box, maxAxis) || ToolStorage.refusesBulkMining(tool, box)) {
            return SelectionStatus.BLOCKED;
        }
        int[] counts = {0, 0}; // breakable, not broken or dropless
        box.forEach(pos -> {
            if (!previewMask.covers(box, pos)) {
                return;
            }
            BlockState state = player.level().getBlockState(pos);
            // Air and liquid cells are neither counted nor reported, so they never turn the result
            // PARTIAL.
            if (state.isAir() || state.getBlock() instanceof LiquidBlock) {
                return;
            }
            // Blocks with negative destroy speed, and blocks the tool refuses, mark the result
            // PARTIAL without counting as breakable.
            if (state.getDestroySpeed(player.level(), pos) < 0f
                    || !tool.canDestroyBlock(state, player.level(), pos, player)) {
                counts[1]++;
                return;
            }
            counts[0]++;
            // A breakable block that would lose its drop is still counted but marks the result
            // PARTIAL.
            if (ToolDrops.losesDrop(player.isCreative(), state, tool)) {
                counts[1]++;
            }
        });
        // With no breakable cell, the break would do nothing.
        if (counts[0] == 0) {
            return SelectionStatus.BLOCKED;
        }
        return counts[1] > 0 ? SelectionStatus.PARTIAL : SelectionStatus.READY;
    }

    /**
     * Starts editing the volume at the current look target. Returns false when
     * there is nothing to grab.
     */
    public static boolean beginEditing(Minecraft minecraft) {
        LocalPlayer player = minecraft.player;
        if (player == null || player.isSpectator()) {
            return false;
        }
        BlockHitResult blockHit = pickTarget(minecraft, player);
        if (blockHit == null) {
            return false;
        }
        Direction against = blockHit.getDirection();
        Direction facing = player.getDirection();
        ItemStack held = player.getMainHandItem();
        if (held.getItem() instanceof BlockItem) {
            editBaseFrame = SelectionFrame.forPlacing(against, facing);
            editAnchor = blockHit.getBlockPos().relative(against);
        } else if (isMiningTool(held)) {
            editBaseFrame = SelectionFrame.forBreaking(against, facing);
            editAnchor = blockHit.getBlockPos();
        } else {
            return false;
        }
        // editFrame carries the lock and turn, while editBaseFrame keeps the bare frame that later
        // turns are composed from.
        editFrame = frameFor(editBaseFrame);
        editBox = shape.toBox(editAnchor, editFrame);
        editMask = shape.maskToBox(shapeMask, editAnchor, editFrame);
        // Any snapshot still stacked belongs to a previous volume.
        clearHistory();
        activeFace = pickFace(player, editBox);
        editing = true;
        return true;
    }

    /** Commits the edited volume as the active selection. */
    public static void endEditing() {
        if (!editing) {
            return;
        }
        SelectionShape confirmed = SelectionShape.fromBox(editBox, editFrame, editAnchor);
        // The world-aligned mask is converted into the shape's own cells, so the committed carving
        // follows the shape under any later frame.
        shapeMask = confirmed.maskFromBox(editMask, editAnchor, editFrame);
        shape = confirmed;
        editing = false;
        // Committing a volume drops any parked multi selection.
        stashedShape = null;
        stashedMask = null;
    }

    public static SelectionMask editMask() {
        return editMask;
    }

    /** Carves the targeted cell off the volume; false when there is nothing to take. */
    public static boolean carve(Minecraft minecraft) {
        // insideMaterial and surfaceHit both yield local cells, so the result goes straight into
        // editMask.set.
        BlockPos cell = insideMaterial(minecraft);
        if (cell == null) {
            Surface hit = surfaceHit(minecraft);
            cell = hit == null ? null : new BlockPos(hit.x(), hit.y(), hit.z());
        }
        // The last cell is never carved, so the volume never becomes empty.
        if (cell == null || editMask.count() <= 1) {
            return false;
        }
        pushHistory();
        editMask.set(cell.getX(), cell.getY(), cell.getZ(), false);
        shrinkToMask();
        return true;
    }

    /**
     * Adds a cell in front of the face under the crosshair, growing the box
     * within the axis limit. False when the eye is inside the volume or no
     * face is hit.
     */
    public static boolean extend(Minecraft minecraft) {
        if (insideMaterial(minecraft) != null) {
            return false; // buried in material, not at a wall
        }
        Surface hit = surfaceHit(minecraft);
        if (hit == null) {
            return false;
        }
        // The hit cell is mapped to the world and stepped out through the face the ray entered by,
        // giving the block in front of that face.
        BlockPos target = worldPos(hit.x(), hit.y(), hit.z()).relative(hit.face());
        // cover refuses without changing the volume or pushing a snapshot, so undo stays in step
        // with real edits and the redo stack survives.
        if (!cover(List.of(target))) {
            return false; // nothing moved
        }
        return true;
    }

    /**
     * Which side of the volume a scroll targets.
     *
     * @param cells the targeted cells, or null when scrolling moves a whole wall
     */
    public record ScrollTarget(Direction face, int plane, @Nullable List<BlockPos> cells) {
        public @Nullable List<BlockPos> cells() {
            return cells;
        }
    }

    /** The scroll target under {@code minecraft}'s crosshair, or null when not editing. */
    @Nullable
    public static ScrollTarget scrollTarget(Minecraft minecraft) {
        return editing ? scrollTarget(minecraft, minecraft.hasControlDown()) : null;
    }

    private static ScrollTarget scrollTarget(Minecraft minecraft, boolean opposite) {
        if (insideMaterial(minecraft) != null) {
            // Eye inside the volume: use the active wall, or the one behind it.
            Direction buriedWall = opposite ? activeFace.getOpposite() : activeFace;
            return new ScrollTarget(buriedWall, wallPlane(buriedWall), null);
        }
        Surface hit = surfaceHit(minecraft);
        if (!opposite && hit != null) {
            // Only the connected patch of the targeted surface moves.
            return new ScrollTarget(hit.face(), planeOf(hit), patchAt(hit));
        }
        // With opposite and a surface hit, the wall behind the hit face moves; with no hit at all,
        // the active face decides.
        Direction wall = hit != null ? hit.face().getOpposite()
                : opposite ? activeFace.getOpposite() : activeFace;
        return new ScrollTarget(wall, wallPlane(wall), null);
    }

    /** The world plane of the targeted surface along its face's axis. */
    private static int planeOf(Surface hit) {
        BlockPos world = worldPos(hit.x(), hit.y(), hit.z());
        // The plane is the hit cell's own world coordinate on the face axis, not the block in
        // front of it.
        return switch (hit.face().getAxis()) {
            case X -> world.getX();
            case Y -> world.getY();
            case Z -> world.getZ();
        };
    }

    /** The world plane of a full wall on {@code wall}'s side. */
    private static int wallPlane(Direction wall) {
        // A positive wall is read from the box's maximum bound, a negative one from its minimum.
        boolean positive = wall.getAxisDirection() == Direction.AxisDirection.POSITIVE;
        return switch (wall.getAxis()) {
            case X -> positive ? editBox.maxX() : editBox.minX();
            case Y -> positive ? editBox.maxY() : editBox.minY();
            case Z -> positive ? editBox.maxZ() : editBox.minZ();
        };
    }

    /**
     * One scroll step: grows the targeted patch outward one block, or shrinks it
     * by carving those cells off the volume. An empty patch carves nothing.
     */
    private static void movePatch(ScrollTarget target, boolean outwards) {
        List<BlockPos> patch = target.cells();
        if (patch == null || patch.isEmpty()) {
            return;
        }
        if (outwards) {
            List<BlockPos> ahead = patch.stream()
                    .map(pos -> pos.relative(target.face()))
                    .toList();
            cover(ahead);
        } else {
            // A patch covering every remaining cell would empty the volume; the check runs before
            // pushHistory, so a refused step leaves no snapshot.
            if (patch.size() >= editMask.count()) {
                // Every cell would go; keep the volume.
                return;
            }
            pushHistory();
            for (BlockPos pos : patch) {
                // Patch cells are world blocks, so they are mapped back to local cells first.
                BlockPos local = localPos(pos);
                editMask.set(local.getX(), local.getY(), local.getZ(), false);
            }
            shrinkToMask();
        }
    }

    /**
     * The exposed cells connected to the hit cell across the hit's surface: the
     * flood stops where the face runs up against other material, so it never
     * fills buried gaps.
     */
    private static List<BlockPos> patchAt(Surface hit) {
        Direction face = hit.face();
        Direction.Axis axis = face.getAxis();
        List<BlockPos> found = new ArrayList<>();
        Deque<BlockPos> queue = new ArrayDeque<>();
        // The hit already holds local indices, so the queue works in local cells while found
        // collects world blocks.
        BlockPos start = new BlockPos(hit.x(), hit.y(), hit.z());
        boolean[] seen = new boolean[editMask.sizeX() * editMask.sizeY() * editMask.sizeZ()];
        queue.add(start);
        seen[localIndex(start)] = true;
        while (!queue.isEmpty()) {
            BlockPos at = queue.poll();
            found.add(worldPos(at.getX(), at.getY(), at.getZ()));
            for (Direction step : Direction.values()) {
                // Steps along the face's own axis are skipped, keeping the flood within the single
                // layer of the hit surface.
                if (step.getAxis() == axis) {
                    continue;
                }
                BlockPos next = at.relative(step);
                if (!editMask.get(next.getX(), next.getY(), next.getZ())) {
                    continue;
                }
                // A neighbour whose cell in front of the face is filled is covered over, so the
                // flood stops there rather than spreading under other material.
                BlockPos ahead = next.relative(face);
                if (editMask.get(ahead.getX(), ahead.getY(), ahead.getZ()) || seen[localIndex(next)]) {
                    continue;
                }
                seen[localIndex(next)] = true;
                queue.add(next);
            }
        }
        return found;
    }

    /** Adds the cells to the volume, growing its box to reach them. */
    private static boolean cover(List<BlockPos> positions) {
        BlockBox grown = editBox;
        for (BlockPos pos : positions) {
            grown = new BlockBox(
                    Math.min(grown.minX(), pos.getX()), Math.min(grown.minY(), pos.getY()), Math.min(grown.minZ(), pos.getZ()),
                    Math.max(grown.maxX(), pos.getX()), Math.max(grown.maxY(), pos.getY()), Math.max(grown.maxZ(), pos.getZ()));
        }
        // A refusal returns before pushHistory, so the volume, the redo stack and the oldest undo
        // stay as they were.
        if (!AxisLimit.allowsResize(editBox, grown, maxAxis)) {
            return false;
        }
        pushHistory();
        if (!grown.equals(editBox)) {
            // The mask is resized before editBox moves, because the offset is the new minimum
            // minus the old one, e.g. 8 - 10 = -2 when growing two blocks toward -x.
            editMask = editMask.resizedTo((int) grown.sizeX(), (int) grown.sizeY(), (int) grown.sizeZ(),
                    grown.minX() - editBox.minX(), grown.minY() - editBox.minY(), grown.minZ() - editBox.minZ(), false);
            editBox = grown;
        }
        // This runs after editBox is replaced, so localPos maps against the grown box and every
        // position lands inside the mask.
        for (BlockPos pos : positions) {
            BlockPos local = localPos(pos);
            editMask.set(local.getX(), local.getY(), local.getZ(), true);
        }
        return true;
    }

    /** Releases empty border slabs and walks the anchor onto the surviving volume. */
    private static void shrinkToMask() {
        // bounds is read as the local minimum x, y, z, then the maximum x, y, z of the filled
        // cells.
        int[] bounds = editMask.coveredBounds();
        if (bounds == null) {
            return; // nothing left to keep
        }
        if (bounds[0] != 0 || bounds[1] != 0 || bounds[2] != 0
                || bounds[3] != editMask.sizeX() - 1 || bounds[4] != editMask.sizeY() - 1 || bounds[5] != editMask.sizeZ() - 1) {
            // Worked: a 5-wide mask whose filled cells span local x 1 to 3, over a box at minX 20,
            // becomes a box from 21 to 23 with a 3-wide mask shifted by 1.
            BlockBox next = new BlockBox(
                    editBox.minX() + bounds[0], editBox.minY() + bounds[1], editBox.minZ() + bounds[2],
                    editBox.minX() + bounds[3], editBox.minY() + bounds[4], editBox.minZ() + bounds[5]);
            editMask = editMask.resizedTo((int) next.sizeX(), (int) next.sizeY(), (int) next.sizeZ(), bounds[0], bounds[1], bounds[2], false);
            editBox = next;
        }
        // Carving can remove the slab the anchor sat on, so the anchor is pulled back inside the
        // shrunk box, since commit and reshaping build the shape from it.
        editAnchor = editBox.clamp(editAnchor);
    }

    /**
     * Steps the carved volume back one edit.
     */
    public static boolean undoCarve() {
        return step(UNDO, REDO);
    }

    public static boolean redoCarve() {
        return step(REDO, UNDO);
    }

    private static boolean step(Deque<Step> from, Deque<Step> to) {
        if (!editing || from.isEmpty()) {
            return false;
        }
        // The live mask needs no copy here: it is swapped out right after, so nothing edits it
        // while it sits on the other stack.
        to.push(new Step(editBox, editMask, editAnchor));
        Step back = from.pop();
        editBox = back.box();
        editMask = back.mask();
        editAnchor = back.anchor();
        return true;
    }

    /** A fresh edit discards the redo stack and caps what the undo keeps. */
    private static void pushHistory() {
        // The mask is copied because carving and covering call set on the live mask, which would
        // otherwise alter the snapshot as well.
        UNDO.push(new Step(editBox, editMask.copy(), editAnchor));
        REDO.clear();
        while (UNDO.size() > HISTORY_LIMIT) {
            // push adds at the head, so the oldest snapshot is at the tail; at most 64 undo steps
            // are kept.
            UNDO.removeLast();
        }
    }

    /** A different volume forgets the old one's edits: unwinding into another box's mask would corrupt it. */
    private static void clearHistory() {
        UNDO.clear();
        REDO.clear();
    }

    /** Maps a local cell to its world block. */
    private static BlockPos worldPos(int x, int y, int z) {
        return new BlockPos(editBox.minX() + x, editBox.minY() + y, editBox.minZ() + z);
    }

    /** Maps a world block to its local cell. */
    private static BlockPos localPos(BlockPos world) {
        return new BlockPos(world.getX() - editBox.minX(), world.getY() - editBox.minY(), world.getZ() - editBox.minZ());
    }

    private static int localIndex(BlockPos local) {
        // Ordered by x, then y, then z, matching the seen array of sizeX*sizeY*sizeZ entries; with
        // sizes 3, 4, 5 the cell (1, 2, 3) maps to (1*4+2)*5+3 = 33.
        return (local.getX() * editMask.sizeY() + local.getY()) * editMask.sizeZ() + local.getZ();
    }

    /** A targeted cell and the block face the ray entered through. */
    private record Surface(int x, int y, int z, Direction face) {}

    /** The local cell the player's eye is inside of, or null when outside the volume. */
    @Nullable
    private static BlockPos insideMaterial(Minecraft minecraft) {
        LocalPlayer player = minecraft.player;
        if (!editing || player == null) {
            return null;
        }
        BlockPos local = localPos(BlockPos.containing(player.getEyePosition()));
        return editMask.get(local.getX(), local.getY(), local.getZ()) ? local : null;
    }

    /**
     * The filled cell nearest the eye along the look ray, with the face the ray
     * crossed. Cells enclosed on every side are skipped.
     */
    @Nullable
    private static Surface surfaceHit(Minecraft minecraft) {
        LocalPlayer player = minecraft.player;
        if (!editing || player == null) {
            return null;
        }
        Vec3 eye = player.getEyePosition();
        Vec3 direction = player.getViewVector(1.0f);
        double best = Double.MAX_VALUE;
        Surface hit = null;
        int[] entry = new int[1];
        for (int x = 0; x < editMask.sizeX(); x++) {
            for (int y = 0; y < editMask.sizeY(); y++) {
                for (int z = 0; z < editMask.sizeZ(); z++) {
                    if (!editMask.get(x, y, z) || buried(x, y, z)) {
                        continue;
                    }
                    BlockPos world = worldPos(x, y, z);
                    entry[0] = -1;
                    double distance = rayHit(eye, direction, world.getX(), world.getY(), world.getZ(), entry);
                    // A negative entry axis means the eye starts inside or on this cell, which
                    // gives no face to enter through, so the cell is passed over.
                    if (distance >= best || entry[0] < 0) {
                        continue;
                    }
                    best = distance;
                    // Surface keeps local cell indices, not world coordinates; callers map them
                    // with worldPos when they need the world block.
                    hit = new Surface(x, y, z, faceOf(entry[0], direction));
                }
            }
        }
        return hit;
    }

    /** True when a cell has a filled neighbour on every side. */
    private static boolean buried(int x, int y, int z) {
        return editMask.get(x - 1, y, z) && editMask.get(x + 1, y, z)
                && editMask.get(x, y - 1, z) && editMask.get(x, y + 1, z)
                && editMask.get(x, y, z - 1) && editMask.get(x, y, z + 1);
    }

    /** The face a ray enters through, given its entry axis. */
    private static Direction faceOf(int axis, Vec3 direction) {
        double along = switch (axis) {
            case 0 -> direction.x;
            case 1 -> direction.y;
            default -> direction.z;
        };
        Direction.Axis named = switch (axis) {
            case 0 -> Direction.Axis.X;
            case 1 -> Direction.Axis.Y;
            default -> Direction.Axis.Z;
        };
        // A ray travelling toward +x enters through the cell's -x side, so the face is the one
        // opposite the travel direction. The component is never near zero here, because such an
        // axis is never recorded as the entry axis.
        return Direction.get(along > 0 ? Direction.AxisDirection.NEGATIVE : Direction.AxisDirection.POSITIVE, named);
    }

    /**
     * Ray-vs-unit-cube slab test returning the entry distance, or {@code
     * Double.MAX_VALUE} on a miss — and {@code entryAxis[0]} is the axis whose
     * slab the ray crossed last, which names the face it entered through.
     */
    private static double rayHit(Vec3 eye, Vec3 direction, double x, double y, double z, int[] entryAxis) {
        // near starts at 0, so a cell lying wholly behind the eye is missed once its exit drops
        // below 0. entryAxis is written only when an entry distance beats 0, so a ray starting
        // inside the cell leaves it untouched, and the caller reads that as no entry face.
        double near = 0;
        double far = Double.MAX_VALUE;
        double[] from = {eye.x, eye.y, eye.z};
        double[] along = {direction.x, direction.y, direction.z};
        double[] min = {x, y, z};
        for (int axis = 0; axis < 3; axis++) {
            double low = min[axis];
            double high = low + 1;
            // A ray parallel to this axis never crosses its slabs, so it hits only if the eye
            // already lies between them; dividing by a near-zero component would give unusable
            // distances.
            if (Math.abs(along[axis]) < 1.0e-8) {
                if (from[axis] < low || from[axis] > high) {
                    return Double.MAX_VALUE;
                }
            } else {
                // Worked: eye x 0.5, direction x 1 and a cell at x 2 give entry 1.5 and exit 2.5;
                // a negative component gives them reversed, hence the swap below.
                double entry = (low - from[axis]) / along[axis];
                double exit = (high - from[axis]) / along[axis];
                if (entry > exit) {
                    double swap = entry;
                    entry = exit;
                    exit = swap;
                }
                if (entry > near) {
                    near = entry;
                    entryAxis[0] = axis;
                }
                far = Math.min(far, exit);
                if (near > far) {
                    return Double.MAX_VALUE;
                }
            }
        }
        return near;
    }

    /**
     * Re-fills the volume — the committed multi selection when not editing,
     * otherwise the volume under edit. False when nothing was carved.
     */
    public static boolean fillShape() {
        if (editing) {
            if (editMask.isFull()) {
                return false;
            }
            pushHistory();
            // Refilling while editing can be undone; refilling the committed mask below records no
            // history.
            editMask = SelectionMask.full(editBox);
            return true;
        }
        if (shapeMask.isFull()) {
            return false;
        }
        shapeMask = SelectionMask.full(shape.width(), shape.height(), shape.depth());
        return true;
    }

    /** Drops every carve and rotation, back to a single block. */
    public static void resetShape() {
        clearRotation();
        if (editing) {
            // With the lock and turn cleared, the base frame is exactly what frameFor would give.
            editFrame = editBaseFrame;
            editBox = BlockBox.single(editAnchor);
            editMask = SelectionMask.full(editBox);
            clearHistory();
        } else {
            shape = SelectionShape.SINGLE;
            shapeMask = SelectionMask.full(1, 1, 1);
            stashedShape = null;
            stashedMask = null;
        }
    }

    /**
     * Swaps between the committed volume and the single block, parking the
     * volume so toggling twice restores it.
     *
     * @return the state after the toggle
     */
    public static boolean toggleSingle() {
        // Restoring needs both parked parts; false means the volume is back.
        if (stashedShape != null && stashedMask != null) {
            shape = stashedShape;
            shapeMask = stashedMask;
            stashedShape = null;
            stashedMask = null;
            return false;
        }
        stashedShape = shape;
        stashedMask = shapeMask;
        shape = SelectionShape.SINGLE;
        shapeMask = SelectionMask.full(1, 1, 1);
        return true;
    }

    /** True while the orientation is locked rather than following the area. */
    public static boolean rotationLocked() {
        return lockedFrame != null;
    }

    /**
     * Whether the area has an orientation worth locking or turning. A single
     * block looks the same in every frame, so the controls shut off for it.
     */
    public static boolean turnable() {
        return !displayShape().isSingle();
    }

    /** One line tracking which orientation the volume is drawn under. */
    public static String debugLine() {
        return "turn " + manualRotation.width() + "/" + manualRotation.height() + "/" + manualRotation.depth()
                + (lockedFrame != null ? " [locked]" : "")
                + "  " + mode + "  " + displayShape();
    }

    /**
     * Locks or releases the orientation. Locking freezes the volume in the
     * frame it currently follows.
     *
     * @return the state after the toggle
     */
    public static boolean toggleLock(Minecraft minecraft) {
        if (!turnable()) {
            // A single block is never locked, so the current state is returned unchanged.
            return lockedFrame != null;
        }
        if (lockedFrame != null) {
            // Fold the locked frame into the turn, so the volume keeps its
            // current look once it follows the derived frame again.
            manualRotation = derivedBase(minecraft).inverse().applyTo(lockedFrame).applyTo(manualRotation);
            lockedFrame = null;
            return false;
        }
        lockedFrame = derivedBase(minecraft);
        return true;
    }

    /** Turns the volume a quarter turn about the vertical axis. */
    public static boolean rotate(Minecraft minecraft) {
        if (!turnable()) {
            return false;
        }
        turn(minecraft, SelectionFrame.IDENTITY.rotatedYaw());
        return true;
    }

    /**
     * Tips the volume a quarter turn about the horizontal axis across the
     * player's facing.
     *
     * @return false without acting on a single block
     */
    public static boolean tilt(Minecraft minecraft) {
        if (!turnable()) {
            return false;
        }
        LocalPlayer player = minecraft.player;
        // The tip axis is horizontal and square to the facing; with no player it falls back to X.
        Direction.Axis axis = player != null ? player.getDirection().getClockWise().getAxis() : Direction.Axis.X;
        turn(minecraft, SelectionFrame.IDENTITY.rotatedPitch(axis));
        return true;
    }

    /**
     * Turns the volume by a world-axis quarter turn, drawn around wherever the
     * volume currently faces — composed onto whatever turn it already carries, so
     * the keys build an arbitrary orientation one quarter turn at a time.
     */
    private static void turn(Minecraft minecraft, SelectionFrame worldTurn) {
        SelectionFrame base = baseFrame(minecraft);
        // Conjugating by the base expresses the world-axis quarter turn in the volume's own frame,
        // so the base applied to the new turn equals the world turn laid over the current look.
        manualRotation = base.inverse().applyTo(worldTurn).applyTo(base).applyTo(manualRotation);
        reshapeWhileEditing();
    }

    /** The frame the area follows, before any rotation: the locked one, else the derived one. */
    private static SelectionFrame baseFrame(Minecraft minecraft) {
        return lockedFrame != null ? lockedFrame : derivedBase(minecraft);
    }

    /** The base while editing: the stored one, not a fresh read of whatever is selected. */
    private static SelectionFrame derivedBase(Minecraft minecraft) {
        return editing ? editBaseFrame : currentFrame(minecraft);
    }

    /** Rebuilds the edited volume under the frame it should now show. */
    private static void reshapeWhileEditing() {
        if (!editing) {
            return;
        }
        // The shape and its carving are read back under the old editFrame before it is replaced;
        // reading them afterwards would map the mask through the wrong frame.
        SelectionShape current = SelectionShape.fromBox(editBox, editFrame, editAnchor);
        SelectionMask carving = current.maskFromBox(editMask, editAnchor, editFrame);
        editFrame = frameFor(editBaseFrame);
        editBox = current.toBox(editAnchor, editFrame);
        editMask = current.maskToBox(carving, editAnchor, editFrame);
        // The box can change size and orientation here, so old snapshots no longer fit it.
        clearHistory();
    }

    /** Forgets the lock and the turn; the volume falls back to the area's orientation. */
    private static void clearRotation() {
        lockedFrame = null;
        manualRotation = SelectionFrame.IDENTITY;
    }

    /**
     * The frame a selection is drawn under: the locked one, else the area's
     * own, with the player's turn composed on top.
     */
    private static SelectionFrame frameFor(SelectionFrame frame) {
        return (lockedFrame != null ? lockedFrame : frame).applyTo(manualRotation);
    }

    /** The frame of the block under the cursor, else the edit frame. */
    private static SelectionFrame currentFrame(Minecraft minecraft) {
        LocalPlayer player = minecraft.player;
        if (player == null) {
            // Without a player, or with nothing under the cursor, the edit frame stands in.
            return editFrame;
        }
        BlockHitResult blockHit = pickTarget(minecraft, player);
        if (blockHit == null) {
            return editFrame;
        }
        Direction against = blockHit.getDirection();
        Direction facing = player.getDirection();
        return player.getMainHandItem().getItem() instanceof BlockItem
                ? SelectionFrame.forPlacing(against, facing)
                : SelectionFrame.forBreaking(against, facing);
    }

    /**
     * Scroll is captured only while editing; inert otherwise so the hotbar
     * keeps scrolling. On a surface the scroll moves its patch; otherwise, or
     * with {@code opposite}, it moves a whole wall.
     *
     * @param amount scroll amount; positive grows outward
     * @param opposite whether to target the wall on the far side
     * @return true when captured
     */
    public static boolean handleScroll(double amount, boolean opposite) {
        // While editing, a zero amount is still reported as captured so the hotbar does not
        // scroll; when not editing, nothing is captured.
        if (!editing || amount == 0) {
            return editing;
        }
        ScrollTarget target = scrollTarget(Minecraft.getInstance(), opposite);
        boolean outwards = amount > 0;
        if (target.cells() != null) {
            movePatch(target, outwards);
        } else {
            resizeWall(target.face(), outwards);
        }
        return true;
    }

    /** Scroll steps a whole wall: grow it outward one block, or pull it in one. */
    private static void resizeWall(Direction face, boolean outwards) {
        BlockBox candidate = editBox.resizeFace(face, outwards ? 1 : -1);
        // An unchanged candidate means the wall cannot move that way; both refusals return before
        // pushHistory, so no snapshot is left behind.
        if (candidate.equals(editBox) || !AxisLimit.allowsResize(editBox, candidate, maxAxis)) {
            return;
        }
        pushHistory();
        // Passed true, unlike in cover, so a slab added by growing a wall comes in filled; pulling
        // a wall in drops that slab's cells.
        SelectionMask moved = editMask.resizedTo((int) candidate.sizeX(), (int) candidate.sizeY(), (int) candidate.sizeZ(),
                candidate.minX() - editBox.minX(), candidate.minY() - editBox.minY(), candidate.minZ() - editBox.minZ(),
                true);
        // An empty mask is not a volume, so the step is dropped instead of committed.
        if (moved.isEmpty()) {
            UNDO.pop();
            return;
        }
        editMask = moved;
        editBox = candidate;
        // Pulling a wall in can leave empty border slabs behind it, which are trimmed here.
        shrinkToMask();
    }

    /**
     * The block the selection anchors on: a single uses vanilla's hit result,
     * a multi selection goes through the shared targeting.
     */
    @Nullable
    private static BlockHitResult pickTarget(Minecraft minecraft, LocalPlayer player) {
        if (shape.isSingle()) {
            return minecraft.hitResult instanceof BlockHitResult blockHit
                    && blockHit.getType() == HitResult.Type.BLOCK ? blockHit : null;
        }
        // A multi selection targets with a reach that depends on the shape when a block is held.
        return SelectionTargeting.pick(player, player.getEyePosition(),
                player.getViewVector(1.0f), reach(player), minecraft.hitResult);
    }

    /**
     * Reach for targeting: placement reach for the shape when holding a block,
     * mining reach otherwise.
     */
    public static double reach(LocalPlayer player) {
        double vanilla = player.blockInteractionRange();
        return player.getMainHandItem().getItem() instanceof BlockItem
                ? SelectionReach.placement(vanilla, shape.width(), shape.height(), shape.depth())
                : SelectionReach.mining(vanilla);
    }

    /** Face of the box the look ray hits, else the one most facing the camera. */
    private static Direction pickFace(LocalPlayer player, BlockBox box) {
        Vec3 eye = player.getEyePosition();
        Vec3 look = player.getViewVector(1f);
        VoxelShape shapeOfBox = Shapes.create(box.toAabb());
        // The box is already in world coordinates, so it is clipped at BlockPos.ZERO with no
        // offset; the ray reaches 128 blocks.
        BlockHitResult hit = shapeOfBox.clip(eye, eye.add(look.scale(128)), BlockPos.ZERO);
        if (hit != null) {
            return hit.getDirection();
        }
        // With no hit, the face whose normal lies closest to the reversed look is the one facing
        // the camera.
        return Direction.getApproximateNearest(-look.x, -look.y, -look.z);
    }
}
