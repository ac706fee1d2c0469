package dev.misavik.server.mining;

import dev.misavik.selection.BlockBox;

import java.util.Arrays;
import java.util.function.IntPredicate;
import java.util.function.LongPredicate;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;

import org.jetbrains.annotations.Nullable;

/**
 * The dynamic reachability order of an auto-mine selection.
 *
 * <p>Open space is flooded from the cell on the entry side of the anchor. A snapshot cell is exposed
 * once the flood reaches it; passable snapshot cells carry the flood further.
 *
 * <p>Expansion stops at the selection edge: passability is tested inside the region grown by one
 * cell on each face.
 *
 * <p>The flood is bounded. When it would need to visit more cells than the limit, it truncates and
 * {@link #truncated()} turns on. Once the frontier runs dry, a truncated frontier sweeps the
 * snapshot once and exposes every pending cell that borders open space.
 */
public final class MiningFrontier implements MiningTraversal {
	/** State byte values. */
	private static final byte PENDING = 0;
	private static final byte WAITING = 1;
	private static final byte FRONTIER = 2;
	private static final byte PROCESSED = 3;

	private static final Direction[] SIDES = Direction.values();

	/** The base flood visit allowance. */
	private static final int FLOOD_BASE = 8192;
	/** The flood visits allowed per snapshot cell. */
	private static final int FLOOD_PER_CELL = 4;

	/**
	 * Indexed by snapshot index; every other per-cell array uses the same index.
	 */
	private final long[] positions;
	/** The snapshot positions in sorted order, parallel to {@link #sortedIndex}. */
	private final long[] sortedPositions;
	private final int[] sortedIndex;
	private final long[] priority;
	private final byte @Nullable [] rank;
	private final boolean[] needsSupport;
	private final boolean[] passable;
	private final boolean[] floodedThrough;
	/** Cells exposed by a flood that ran through the anchor's cell. */
	private final boolean[] viaAnchor;
	/**
	 * A new byte array is all zero, so every cell starts PENDING.
	 */
	private final byte[] state;
	private final int anchorIndex;
	private final long anchor;
	private final BlockBox bounds;
	private final Direction entrySide;
	private final IntHeap eligible;
	private final IntHeap waiting;
	private final LongSet visited = new LongSet();
	private final LongQueue queue = new LongQueue();

	private final int floodLimit;
	private int floodVisits;
	private long openChecks;
	private boolean truncated;
	private boolean anchorTried;
	/** True while a flood runs through the anchor's cell. */
	private boolean floodingViaAnchor;
	private boolean swept;
	private int drain;
	private int processed;

	private MiningFrontier(long[] positions, BlockPos anchor, Direction entrySide, BlockBox bounds,
			long seed, boolean[] needsSupport, boolean[] passable, byte @Nullable [] rank) {
		int n = positions.length;
		// All per-cell arrays must be parallel to positions; a mismatch fails before any state is
		// built.
		if (needsSupport.length != n || passable.length != n || (rank != null && rank.length != n)) {
			throw new IllegalArgumentException("per-cell flags differ in length from the positions");
		}

		// Cloned, so later changes to the caller's arrays do not affect the frontier.
		this.rank = rank == null ? null : rank.clone();
		this.positions = positions.clone();
		this.needsSupport = needsSupport.clone();
		this.passable = passable.clone();
		this.floodedThrough = new boolean[n];
		this.viaAnchor = new boolean[n];
		this.state = new byte[n];
		this.priority = new long[n];
		this.anchor = anchor.asLong();
		this.bounds = bounds;
		this.entrySide = entrySide;
		// For 1000 snapshot cells the flood may visit 4 * 1000 + 8192 = 12192 open cells.
		this.floodLimit = FLOOD_PER_CELL * n + FLOOD_BASE;

		this.sortedPositions = this.positions.clone();
		Arrays.sort(sortedPositions);
		this.sortedIndex = new int[n];

		int anchorAt = -1;
		for (int i = 0; i < n; i++) {
			priority[i] = MiningOrder.priority(positions[i], seed);
			int slot = Arrays.binarySearch(sortedPositions, positions[i]);
			sortedIndex[slot] = i;
			if (positions[i] == this.anchor) {
				anchorAt = i;
			}
		}
		this.anchorIndex = anchorAt;

		// Capacity n suffices: a cell enters eligible at most once, when exposed or when its
		// support is processed, and enters waiting at most once.
		this.eligible = new IntHeap(n, priority, this.rank);
		this.waiting = new IntHeap(n, priority, this.rank);
	}

	/**
	 * Creates the frontier and floods from the cell on the entry side of the anchor.
	 *
	 * @param entrySide the side of the anchor where flooding starts
	 * @param bounds the selection bounds, widened by one cell when testing passability
	 */
	public static MiningFrontier create(
			long[] positions,
			BlockPos anchor,
			Direction entrySide,
			BlockBox bounds,
			long seed,
			boolean[] needsSupport,
			boolean[] passable,
			LongPredicate open
	) {
		return create(positions, anchor, entrySide, bounds, seed, needsSupport, passable, null, open);
	}

	/**
	 * Creates a frontier ordered by an explicit per-cell {@code rank} before priority. A null rank
	 * orders by priority alone.
	 */
	public static MiningFrontier create(
			long[] positions,
			BlockPos anchor,
			Direction entrySide,
			BlockBox bounds,
			long seed,
			boolean[] needsSupport,
			boolean[] passable,
			byte @Nullable [] rank,
			LongPredicate open
	) {
		MiningFrontier frontier = new MiningFrontier(positions, anchor, entrySide, bounds, seed,
				needsSupport, passable, rank);
		frontier.start(open);
		return frontier;
	}

	/** The explicit rank of a snapshot cell, or zero without ranks. */
	public int rank(int index) {
		return rank == null ? 0 : rank[index];
	}

	/** True while the cell is on the frontier. */
	boolean isEligible(int index) {
		return state[index] == FRONTIER;
	}

	private void start(LongPredicate open) {
		long entry = BlockPos.offset(anchor, entrySide);
		reach(entry, open);
		// Otherwise the anchor's own cell is never flooded from until it would open.
		if (anchorIndex < 0) {
			// The anchor is not a snapshot cell, so flood from its position as well.
			reach(anchor, open);
		}
		flood(open);
	}

	private void reach(long cell, LongPredicate open) {
		int index = indexOf(cell);
		if (index >= 0) {
			expose(index);
			return;
		}
		if (!inRegion(cell)) {
			return;
		}
		if (visited.contains(cell)) {
			return;
		}
		// The limit is checked before the open test, so truncation turns on even when the untested
		// cell would be closed.
		if (floodVisits >= floodLimit) {
			truncated = true;
			return;
		}

		// Closed cells are not added to visited, so another neighbour tests them again and each
		// test counts.
		openChecks++;
		if (!open.test(cell)) {
			return;
		}

		visited.add(cell);
		floodVisits++;
		queue.add(cell);
	}

	private void flood(LongPredicate open) {
		while (!queue.isEmpty()) {
			long cell = queue.poll();
			for (Direction side : SIDES) {
				reach(BlockPos.offset(cell, side), open);
			}
		}
	}

	private void expose(int index) {
		// The anchor is never exposed; it floods only through next once it would open, and is
		// handed out last.
		if (index == anchorIndex || state[index] != PENDING) {
			return;
		}
		// Set only on first exposure; a later flood does not change the mark.
		viaAnchor[index] = floodingViaAnchor;

		if (waitsForSupport(index)) {
			state[index] = WAITING;
			waiting.push(index);
		} else {
			state[index] = FRONTIER;
			eligible.push(index);
		}

		// floodedThrough keeps a passable cell from being queued twice by exposure.
		if (passable[index] && !floodedThrough[index]) {
			floodedThrough[index] = true;
			queue.add(positions[index]);
		}
	}

	/**
	 * A pending cell is unreachable; a cell reached through the anchor is unreachable while the
	 * anchor is unprocessed and would not open.
	 */
	@Override
	public boolean unreachable(int index, IntPredicate wouldOpen) {
		if (index == anchorIndex) {
			return false;
		}
		// A cell reached through the anchor stays unreachable only while the anchor is unprocessed
		// and would not open.
		return state[index] == PENDING
				|| viaAnchor[index] && state[anchorIndex] != PROCESSED && !wouldOpen.test(anchorIndex);
	}

	private boolean waitsForSupport(int index) {
		int above = indexOf(BlockPos.offset(positions[index], Direction.UP));
		// The anchor is excluded as a support because it is handed out last; waiting on it would
		// hold the cell below until the very end.
		return above >= 0 && above != anchorIndex && needsSupport[above] && state[above] != PROCESSED;
	}

	@Override
	public int next(LongPredicate open, IntPredicate wouldOpen) {
		while (true) {
			if (!eligible.isEmpty()) {
				return eligible.pop();
			}

			// Tried once only; if the anchor would not open now, it is not retried later.
			if (!anchorTried && anchorIndex >= 0 && state[anchorIndex] != PROCESSED) {
				anchorTried = true;
				if (wouldOpen.test(anchorIndex)) {
					// Flood through the anchor's cell once it would open.
					floodingViaAnchor = true;
					queue.add(anchor);
					flood(open);
					floodingViaAnchor = false;
				}
				// The flood may have exposed new cells, so the eligible heap is checked again.
				continue;
			}

			// Sweeps at most once; a sweep that truncates again does not trigger another.
			if (!truncated || swept) {
				break;
			}
			// The flood hit its limit before reaching everything: sweep the snapshot once and expose
			// every pending cell that borders open space.
			swept = true;
			sweep(open);
		}

		// Frontier is exhausted: release a cell still waiting for support.
		int released = popWaiting();
		if (released >= 0) {
			// Returned directly rather than through eligible, ignoring the support it was waiting
			// on.
			state[released] = FRONTIER;
			return released;
		}

		// Then hand out cells never reached, and the anchor last.
		while (drain < positions.length) {
			// drain always advances, so each never-reached cell is handed out at most once here;
			// it stays PENDING until begin.
			int index = drain++;
			if (index != anchorIndex && state[index] == PENDING) {
				return index;
			}
		}
		// Returned again on each call until begin marks it processed; -1 means nothing is left.
		return anchorIndex >= 0 && state[anchorIndex] != PROCESSED ? anchorIndex : -1;
	}

	private int popWaiting() {
		while (!waiting.isEmpty()) {
			int index = waiting.pop();
			// Entries freed by begin stay in the heap; anything no longer WAITING is skipped.
			if (state[index] == WAITING) {
				return index;
			}
		}
		return -1;
	}

	private void sweep(LongPredicate open) {
		for (int index = 0; index < positions.length; index++) {
			long origin = positions[index];
			if (index == anchorIndex || state[index] != PENDING) {
				continue;
			}
			for (Direction side : SIDES) {
				long neighbour = BlockPos.offset(origin, side);
				// Snapshot neighbours and cells outside the grown region are not tested; these
				// tests do not count against the flood limit.
				if (indexOf(neighbour) >= 0 || !inRegion(neighbour)) {
					continue;
				}
				openChecks++;
				if (open.test(neighbour)) {
					expose(index);
					break;
				}
			}
		}
		flood(open);
	}

	@Override
	public void begin(int index) {
		// Each cell may begin only once, whichever path handed it out.
		if (state[index] == PROCESSED) {
			throw new IllegalStateException("snapshot cell processed twice: " + BlockPos.of(positions[index]));
		}
		state[index] = PROCESSED;
		processed++;

		int below = indexOf(BlockPos.offset(positions[index], Direction.DOWN));
		// Only a waiting cell is freed; a pending cell below still needs the flood to reach it.
		if (below >= 0 && state[below] == WAITING) {
			// The cell below no longer waits on this support.
			state[below] = FRONTIER;
			eligible.push(below);
		}
	}

	@Override
	public void opened(int index, LongPredicate open) {
		// Cells flooded from a cell reached through the anchor inherit that mark.
		floodingViaAnchor = viaAnchor[index];
		queue.add(positions[index]);
		flood(open);
		floodingViaAnchor = false;
	}

	@Override
	public int processed() {
		return processed;
	}

	/** Cells currently on the frontier or waiting for support. */
	public int[] exposed() {
		int count = 0;
		int[] result = new int[positions.length];
		for (int i = 0; i < positions.length; i++) {
			if (state[i] == FRONTIER || state[i] == WAITING) {
				result[count++] = i;
			}
		}
		// Trimmed to the count; cells come out in snapshot index order.
		return java.util.Arrays.copyOf(result, count);
	}

	public int floodVisits() {
		return floodVisits;
	}

	public long openChecks() {
		return openChecks;
	}

	public boolean truncated() {
		return truncated;
	}

	public int floodLimit() {
		return floodLimit;
	}

	private int indexOf(long position) {
		int slot = Arrays.binarySearch(sortedPositions, position);
		return slot >= 0 ? sortedIndex[slot] : -1;
	}

	/** One cell beyond each face of the bounds counts as inside. */
	private boolean inRegion(long position) {
		int x = BlockPos.getX(position);
		int y = BlockPos.getY(position);
		int z = BlockPos.getZ(position);
		// For minX 0 and maxX 9, x from -1 to 10 is inside.
		return x >= bounds.minX() - 1 && x <= bounds.maxX() + 1
				&& y >= bounds.minY() - 1 && y <= bounds.maxY() + 1
				&& z >= bounds.minZ() - 1 && z <= bounds.maxZ() + 1;
	}

	/** A min-heap of snapshot indices ordered by explicit rank, then priority. */
	private static final class IntHeap {
		private final int[] heap;
		private final long[] keys;
		private final byte @Nullable [] ranks;
		private int size;

		IntHeap(int capacity, long[] keys, byte @Nullable [] ranks) {
			// At least one slot, so an empty snapshot still gets a valid array; pop assumes the
			// caller checked isEmpty.
			this.heap = new int[Math.max(1, capacity)];
			this.keys = keys;
			this.ranks = ranks;
		}

		private boolean before(int a, int b) {
			// Ranks are signed bytes, so a negative rank sorts first; ties in rank and priority
			// keep no set order.
			if (ranks != null && ranks[a] != ranks[b]) {
				return ranks[a] < ranks[b];
			}
			return keys[a] < keys[b];
		}

		boolean isEmpty() {
			return size == 0;
		}

		void push(int index) {
			int i = size++;
			heap[i] = index;
			while (i > 0) {
				int parent = (i - 1) >>> 1;
				if (!before(heap[i], heap[parent])) {
					break;
				}
				swap(parent, i);
				i = parent;
			}
		}

		int pop() {
			int top = heap[0];
			// The last element moves to the root and sifts down.
			heap[0] = heap[--size];
			int i = 0;
			while (true) {
				int left = 2 * i + 1;
				int smallest = i;
				if (left < size && before(heap[left], heap[smallest])) smallest = left;
				if (left + 1 < size && before(heap[left + 1], heap[smallest])) smallest = left + 1;
				if (smallest == i) break;
				swap(smallest, i);
				i = smallest;
			}
			return top;
		}

		private void swap(int a, int b) {
			int t = heap[a];
			heap[a] = heap[b];
			heap[b] = t;
		}
	}

	/** An open-addressed set of packed positions. */
	private static final class LongSet {
		/**
		 * Packed positions never use this value as a table marker; a real key equal to it is
		 * tracked by hasEmptyKey.
		 */
		private static final long EMPTY = Long.MIN_VALUE;

		private long[] table = filled(64);
		private int size;
		private boolean hasEmptyKey;

		private static long[] filled(int capacity) {
			long[] table = new long[capacity];
			java.util.Arrays.fill(table, EMPTY);
			return table;
		}

		boolean contains(long key) {
			if (key == EMPTY) {
				return hasEmptyKey;
			}
			int mask = table.length - 1;
			for (int i = slot(key, mask); table[i] != EMPTY; i = i + 1 & mask) {
				if (table[i] == key) {
					return true;
				}
			}
			return false;
		}

		void add(long key) {
			if (key == EMPTY) {
				hasEmptyKey = true;
				return;
			}
			// Keeps the table at most half full: at 64 slots, adding with 32 keys stored doubles
			// it to 128. Probing therefore always finds an empty slot.
			if ((size + 1) * 2 > table.length) {
				long[] old = table;
				table = filled(old.length * 2);
				size = 0;
				for (long value : old) {
					if (value != EMPTY) {
						insert(value);
					}
				}
			}
			insert(key);
		}

		private void insert(long key) {
			int mask = table.length - 1;
			int i = slot(key, mask);
			while (table[i] != EMPTY) {
				if (table[i] == key) {
					return;
				}
				i = i + 1 & mask;
			}
			table[i] = key;
			size++;
		}

		private static int slot(long key, int mask) {
			// The table length is a power of two, so the mask picks a slot.
			return (int) MiningOrder.mix(key) & mask;
		}
	}

	/** A growable ring buffer of packed positions. */
	private static final class LongQueue {
		private long[] items = new long[64];
		private int head;
		private int size;

		boolean isEmpty() {
			return size == 0;
		}

		void add(long value) {
			if (size == items.length) {
				// Copies in FIFO order starting at head, so poll order is kept across growth.
				long[] grown = new long[items.length * 2];
				for (int i = 0; i < size; i++) {
					grown[i] = items[(head + i) % items.length];
				}
				items = grown;
				head = 0;
			}
			items[(head + size) % items.length] = value;
			size++;
		}

		long poll() {
			// Assumes the caller checked isEmpty; polling an empty queue returns stale data.
			long value = items[head];
			head = (head + 1) % items.length;
			size--;
			return value;
		}
	}
}
