package dev.misavik.net;

import dev.misavik.MisaVik;
import dev.misavik.selection.BlockBox;
import dev.misavik.selection.SelectionMask;

import java.util.ArrayList;
import java.util.List;

import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.ComponentSerialization;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

import org.joml.Vector3f;
import org.joml.Vector3fc;

/**
 * Declares every custom packet MisaVik speaks.
 *
 * <p>Each payload carries its own {@link StreamCodec} and an explicit
 * {@link CustomPacketPayload.Type}.
 */
public final class MisaVikPayloads {

    private MisaVikPayloads() {
    }

    /** Registers the payload codecs. */
    public static void register() {
        // Handshake.
        PayloadTypeRegistry.serverboundPlay().register(Hello.TYPE, Hello.CODEC);
        // Hello goes only server-bound and Welcome only client-bound, both in the play phase.
        PayloadTypeRegistry.clientboundPlay().register(Welcome.TYPE, Welcome.CODEC);

        // Play -- client to server.
        PayloadTypeRegistry.serverboundPlay().register(StartMine.TYPE, StartMine.CODEC);
        PayloadTypeRegistry.serverboundPlay().register(StopMine.TYPE, StopMine.CODEC);
        PayloadTypeRegistry.serverboundPlay().register(PlaceShape.TYPE, PlaceShape.CODEC);
        PayloadTypeRegistry.serverboundPlay().register(OpenBackpack.TYPE, OpenBackpack.CODEC);

        // Play -- server to client.
        PayloadTypeRegistry.clientboundPlay().register(SyncLimits.TYPE, SyncLimits.CODEC);
        PayloadTypeRegistry.clientboundPlay().register(MineProgress.TYPE, MineProgress.CODEC);
        PayloadTypeRegistry.clientboundPlay().register(OpenToolBackpack.TYPE, OpenToolBackpack.CODEC);
    }

    /**
     * The client's opening statement: the protocol versions it speaks, the
     * capabilities it can serve, and what build it is.
     *
     * <p>A payload that cannot be read decodes to {@link #unreadable()}.
     */
    public record Hello(int minVersion, int maxVersion, List<String> capabilities, String modVersion, boolean malformed) implements CustomPacketPayload {

        public static final CustomPacketPayload.Type<Hello> TYPE = new CustomPacketPayload.Type<>(MisaVik.id("hello"));

        /**
         * StreamCodec.of takes the encoder first, then the decoder.
         */
        public static final StreamCodec<RegistryFriendlyByteBuf, Hello> CODEC = StreamCodec.of(Hello::write, Hello::read);

        public Hello {
            // List.copyOf makes the list immutable and rejects null entries.
            capabilities = List.copyOf(capabilities);
        }

        /** A hello standing in for a payload that could not be read at all. */
        public static Hello unreadable() {
            // Both version ends are NONE and malformed is true, so Handshake.answer refuses on the
            // flag before the versions are looked at.
            return new Hello(MisaVikProtocol.NONE, MisaVikProtocol.NONE, List.of(), "", true);
        }

        private static void write(RegistryFriendlyByteBuf buffer, Hello hello) {
            buffer.writeVarInt(hello.minVersion);
            buffer.writeVarInt(hello.maxVersion);
            writeStrings(buffer, hello.capabilities);
            // writeUtf throws past MAX_VERSION_TEXT_LENGTH, so callers must cut the text first, as
            // Handshake.hello does.
            buffer.writeUtf(hello.modVersion, MisaVikProtocol.MAX_VERSION_TEXT_LENGTH);
        }

        private static Hello read(RegistryFriendlyByteBuf buffer) {
            // Any read failure becomes a value the handshake can refuse, instead of an exception
            // escaping the codec.
            try {
                int minVersion = buffer.readVarInt();
                int maxVersion = buffer.readVarInt();
                List<String> capabilities = readStrings(buffer);
                String modVersion = buffer.readUtf(MisaVikProtocol.MAX_VERSION_TEXT_LENGTH);
                // Versions are taken as sent. MisaVikProtocol.negotiate rejects ranges that are
                // inverted or below one.
                return new Hello(minVersion, maxVersion, capabilities, modVersion, false);
            } catch (RuntimeException e) {
                return unreadable();
            } finally {
                // Draining in finally leaves no unread bytes, both after a failure part-way
                // through and when a peer appends extra data.
                buffer.skipBytes(buffer.readableBytes());
            }
        }

        @Override
        public CustomPacketPayload.Type<? extends CustomPacketPayload> type() {
            return TYPE;
        }

    }

    /**
     * The server's answer to a {@link Hello}: whether the session may proceed,
     * which version it will speak, and which capabilities it will serve.
     *
     * @param accepted
     *     Whether the session may proceed.
     * @param version
     *     The version the session will speak. Already negotiated down to
     *     the highest version both sides understand.
     * @param serverMinVersion
     *     The oldest version the server is willing to speak.
     * @param serverMaxVersion
     *     The newest version the server knows.
     * @param capabilities
     *     The subset of the client's capabilities the server will honour.
     */
    public record Welcome(boolean accepted, int version, int serverMinVersion, int serverMaxVersion, List<String> capabilities) implements CustomPacketPayload {

        public static final CustomPacketPayload.Type<Welcome> TYPE = new CustomPacketPayload.Type<>(MisaVik.id("welcome"));

        public static final StreamCodec<RegistryFriendlyByteBuf, Welcome> CODEC = StreamCodec.of(Welcome::write, Welcome::read);

        public Welcome {
            capabilities = List.copyOf(capabilities);
        }

        /** A refusal, carrying nothing but the server's own range. */
        public static Welcome refused() {
            return new Welcome(false, MisaVikProtocol.NONE, MisaVikProtocol.MIN_VERSION, MisaVikProtocol.MAX_VERSION, List.of());
        }

        private static void write(RegistryFriendlyByteBuf buffer, Welcome welcome) {
            // Field order here must match read below exactly.
            buffer.writeBoolean(welcome.accepted);
            buffer.writeVarInt(welcome.version);
            buffer.writeVarInt(welcome.serverMinVersion);
            buffer.writeVarInt(welcome.serverMaxVersion);
            writeStrings(buffer, welcome.capabilities);
        }

        private static Welcome read(RegistryFriendlyByteBuf buffer) {
            try {
                boolean accepted = buffer.readBoolean();
                int version = buffer.readVarInt();
                int serverMinVersion = buffer.readVarInt();
                int serverMaxVersion = buffer.readVarInt();
                return new Welcome(accepted, version, serverMinVersion, serverMaxVersion, readStrings(buffer));
            } catch (RuntimeException e) {
                // A failed read reports 0 for both range ends rather than using refused().
                // refused() would claim this build's own range as the server's. Handshake.accept
                // returns null for it.
                return new Welcome(false, MisaVikProtocol.NONE, 0, 0, List.of());
            } finally {
                buffer.skipBytes(buffer.readableBytes());
            }
        }

        @Override
        public CustomPacketPayload.Type<? extends CustomPacketPayload> type() {
            return TYPE;
        }

    }

    /** Writes a counted list of capability identifiers. */
    private static void writeStrings(FriendlyByteBuf buffer, List<String> strings) {
        // The count is not checked here. A list of more than MAX_CAPABILITIES entries makes the
        // receiver's read fail, so the whole payload is treated as unreadable. An entry longer
        // than MAX_CAPABILITY_LENGTH makes writeUtf throw.
        buffer.writeVarInt(strings.size());
        for (String string : strings) {
            buffer.writeUtf(string, MisaVikProtocol.MAX_CAPABILITY_LENGTH);
        }
    }

    /** Reads a capability list, refusing one that claims an implausible number of entries. */
    private static List<String> readStrings(FriendlyByteBuf buffer) {
        int size = buffer.readVarInt();
        // The bound is checked before the ArrayList is sized, so a huge or negative varint never
        // reaches the allocation. The exception is caught by the callers' read methods.
        if (size < 0 || size > MisaVikProtocol.MAX_CAPABILITIES) {
            throw new IllegalArgumentException("capability count out of range: " + size);
        }
        List<String> strings = new ArrayList<>(size);
        for (int i = 0; i < size; i++) {
            strings.add(buffer.readUtf(MisaVikProtocol.MAX_CAPABILITY_LENGTH));
        }
        return strings;
    }

    /** Client to server: begin mining the selection in {@code box}, limited by {@code mask}. */
    public record StartMine(BlockBox box, BlockPos anchor, SelectionMask mask) implements CustomPacketPayload {

        public static final CustomPacketPayload.Type<StartMine> TYPE = new CustomPacketPayload.Type<>(MisaVik.id("start_mine"));

        /**
         * The order of the pairs is the wire order. Reordering them breaks compatibility with
         * peers on the same protocol version.
         */
        public static final StreamCodec<RegistryFriendlyByteBuf, StartMine> CODEC = StreamCodec.composite(
                BlockBox.STREAM_CODEC, StartMine::box,
                BlockPos.STREAM_CODEC, StartMine::anchor,
                SelectionMask.STREAM_CODEC, StartMine::mask,
                StartMine::new
        );

        @Override
        public CustomPacketPayload.Type<? extends CustomPacketPayload> type() {
            return TYPE;
        }

    }

    /** Client to server: stop mining. */
    public record StopMine() implements CustomPacketPayload {

        public static final CustomPacketPayload.Type<StopMine> TYPE = new CustomPacketPayload.Type<>(MisaVik.id("stop_mine"));

        /**
         * Encoding writes no bytes, and decoding always returns this one instance.
         */
        public static final StreamCodec<RegistryFriendlyByteBuf, StopMine> CODEC = StreamCodec.unit(new StopMine());

        @Override
        public CustomPacketPayload.Type<? extends CustomPacketPayload> type() {
            return TYPE;
        }

    }

    /**
     * Client-to-server request to place every position selected in {@link #mask}.
     *
     * <p>{@link #offHand} is the requested hand.
     */
    public record PlaceShape(BlockBox box, BlockPos anchor, Direction against, Vector3fc clickOffset, boolean offHand, SelectionMask mask) implements CustomPacketPayload {

        public static final CustomPacketPayload.Type<PlaceShape> TYPE = new CustomPacketPayload.Type<>(MisaVik.id("place_shape"));

        /**
         * Six fields, in wire order. Changing order or types changes the wire format without any
         * version check.
         */
        public static final StreamCodec<RegistryFriendlyByteBuf, PlaceShape> CODEC = StreamCodec.composite(
                BlockBox.STREAM_CODEC, PlaceShape::box,
                BlockPos.STREAM_CODEC, PlaceShape::anchor,
                Direction.STREAM_CODEC, PlaceShape::against,
                ByteBufCodecs.VECTOR3F, shape -> new Vector3f(shape.clickOffset()),
                ByteBufCodecs.BOOL, PlaceShape::offHand,
                SelectionMask.STREAM_CODEC, PlaceShape::mask,
                PlaceShape::new
        );

        @Override
        public CustomPacketPayload.Type<? extends CustomPacketPayload> type() {
            return TYPE;
        }

    }

    /** Client to server: open the storage backpack as a menu. */
    public record OpenBackpack(boolean offHand) implements CustomPacketPayload {

        public static final CustomPacketPayload.Type<OpenBackpack> TYPE = new CustomPacketPayload.Type<>(MisaVik.id("open_backpack"));

        public static final StreamCodec<RegistryFriendlyByteBuf, OpenBackpack> CODEC = StreamCodec.composite(
                ByteBufCodecs.BOOL, OpenBackpack::offHand,
                OpenBackpack::new
        );

        @Override
        public CustomPacketPayload.Type<? extends CustomPacketPayload> type() {
            return TYPE;
        }

    }

    /** Server to client: the server's authoritative limits. */
    public record SyncLimits(int maxAxisLength) implements CustomPacketPayload {

        /** Default limits. */
        public static final SyncLimits DEFAULTS = new SyncLimits(9);

        /** Absolute ceiling regardless of config. */
        public static final int MAX_AXIS = 16;

        public static final CustomPacketPayload.Type<SyncLimits> TYPE = new CustomPacketPayload.Type<>(MisaVik.id("sync_limits"));

        public static final StreamCodec<RegistryFriendlyByteBuf, SyncLimits> CODEC = StreamCodec.composite(
                ByteBufCodecs.VAR_INT, SyncLimits::maxAxisLength,
                SyncLimits::new
        );

        /** Clamps an incoming value to what this side is willing to act on. */
        public SyncLimits sanitised() {
            // Examples: 40 becomes 16; 0 or -5 becomes 1; 9 stays 9.
            return new SyncLimits(Math.clamp(this.maxAxisLength, 1, MAX_AXIS));
        }

        @Override
        public CustomPacketPayload.Type<? extends CustomPacketPayload> type() {
            return TYPE;
        }

    }

    /**
     * Server to client: a mining progress update.
     *
     * @param progress
     *     A fraction in {@code [0, 1]}.
     */
    public record MineProgress(float progress) implements CustomPacketPayload {

        public static final CustomPacketPayload.Type<MineProgress> TYPE = new CustomPacketPayload.Type<>(MisaVik.id("mine_progress"));

        public static final StreamCodec<RegistryFriendlyByteBuf, MineProgress> CODEC = StreamCodec.composite(
                ByteBufCodecs.FLOAT, MineProgress::progress,
                MineProgress::new
        );

        /** Clamps an incoming value to {@code [0, 1]}, treating NaN as zero. */
        public float sanitised() {
            // Math.clamp returns NaN for a NaN input, so NaN has to be caught first. Examples: 1.5
            // becomes 1.0, and -0.2 becomes 0.0.
            return Float.isNaN(this.progress) ? 0.0F : Math.clamp(this.progress, 0.0F, 1.0F);
        }

        @Override
        public CustomPacketPayload.Type<? extends CustomPacketPayload> type() {
            return TYPE;
        }

    }

    /** Server to client: open a tool-storage backpack container. */
    public record OpenToolBackpack(int containerId, boolean offHand, Component title) implements CustomPacketPayload {

        public static final CustomPacketPayload.Type<OpenToolBackpack> TYPE = new CustomPacketPayload.Type<>(MisaVik.id("open_tool_backpack"));

        /**
         * The title is decoded with the registry-aware buffer, which is why the codec is typed on
         * RegistryFriendlyByteBuf.
         */
        public static final StreamCodec<RegistryFriendlyByteBuf, OpenToolBackpack> CODEC = StreamCodec.composite(
                ByteBufCodecs.VAR_INT, OpenToolBackpack::containerId,
                ByteBufCodecs.BOOL, OpenToolBackpack::offHand,
                ComponentSerialization.STREAM_CODEC, OpenToolBackpack::title,
                OpenToolBackpack::new
        );

        @Override
        public CustomPacketPayload.Type<? extends CustomPacketPayload> type() {
            return TYPE;
        }

    }

}
