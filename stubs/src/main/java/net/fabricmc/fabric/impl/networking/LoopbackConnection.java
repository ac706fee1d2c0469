package net.fabricmc.fabric.impl.networking;

import io.netty.buffer.Unpooled;

import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.BiConsumer;
import java.util.function.Consumer;
import java.util.function.UnaryOperator;

import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.network.ServerGamePacketListenerImpl;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ContainerSynchronizer;
import net.minecraft.world.item.ItemStack;

/**
 * Stand-in for the network connection between one client and the integrated server, in one JVM.
 * Payloads are encoded with their registered stream codec and decoded on the other side. The client side
 * fills {@link #clientChannels} and sets the client hooks (left null by a vanilla client).
 */
public final class LoopbackConnection {
    /** What the client puts on the wire for each serverbound payload: this build sends it as is; a test stands for another build. */
    public static UnaryOperator<CustomPacketPayload> clientBuild = UnaryOperator.identity();
    private final MinecraftServer server;
    /** Channels the client can receive (a vanilla client: none). */
    public final Set<Identifier> clientChannels = ConcurrentHashMap.newKeySet();
    /** Channels the server can receive: every type with a global server receiver when the connection opens. */
    public final Set<Identifier> serverChannels = ConcurrentHashMap.newKeySet();
    public ServerGamePacketListenerImpl serverListener;
    /** Client-side delivery of payloads; null for a client that ignores them. */
    public Consumer<CustomPacketPayload> clientReceiver;
    /** Client-side delivery of chat (false) and overlay (true) messages; may be null. */
    public BiConsumer<Component, Boolean> clientMessages;
    /** Client-side application of a server menu's slot contents (to the client menu of the same id); may be null. */
    public ContainerSynchronizer clientContainer;
    /** Client-side disconnect handling; may be null. */
    public Runnable clientDisconnect;
    private volatile boolean open = true;

    public LoopbackConnection(MinecraftServer server) {
        this.server = server;
        serverChannels.addAll(ServerPlayNetworking.getGlobalReceivers());
    }

    public MinecraftServer server() {
        return server;
    }

    public boolean isConnected() {
        return open;
    }

    public void sendToServer(CustomPacketPayload payload) {
        CustomPacketPayload sent = clientBuild.apply(payload);
        if (!open || serverListener == null || !serverChannels.contains(sent.type().id())) return;
        ServerPlayNetworking.receive(serverListener, transfer(PayloadTypeRegistry.serverboundPlay(), sent));
    }

    public void sendToClient(CustomPacketPayload payload) {
        if (!open || clientReceiver == null || !clientChannels.contains(payload.type().id())) return;
        clientReceiver.accept(transfer(PayloadTypeRegistry.clientboundPlay(), payload));
    }

    public void deliverMessage(Component message, boolean overlay) {
        if (open && clientMessages != null) clientMessages.accept(message, overlay);
    }

    /** The synchronizer a server menu of this player gets: it forwards to {@link #clientContainer}. */
    public ContainerSynchronizer containerSynchronizer() {
        return new ContainerSynchronizer() {
            @Override
            public void sendInitialData(AbstractContainerMenu menu, List<ItemStack> items, ItemStack carried) {
                if (open && clientContainer != null) clientContainer.sendInitialData(menu, items, carried);
            }

            @Override
            public void sendSlotChange(AbstractContainerMenu menu, int slot, ItemStack stack) {
                if (open && clientContainer != null) clientContainer.sendSlotChange(menu, slot, stack);
            }

            @Override
            public void sendCarriedChange(AbstractContainerMenu menu, ItemStack stack) {
                if (open && clientContainer != null) clientContainer.sendCarriedChange(menu, stack);
            }
        };
    }

    /** Closes both ends once: the server listener's disconnect, then the client's. */
    public void disconnect() {
        if (!open) return;
        open = false;
        if (serverListener != null) serverListener.onDisconnect();
        if (clientDisconnect != null) clientDisconnect.run();
    }

    @SuppressWarnings("unchecked")
    private CustomPacketPayload transfer(PayloadTypeRegistry<RegistryFriendlyByteBuf> registry, CustomPacketPayload payload) {
        StreamCodec<? super RegistryFriendlyByteBuf, CustomPacketPayload> codec =
                (StreamCodec<? super RegistryFriendlyByteBuf, CustomPacketPayload>) registry.get(payload.type().id());
        if (codec == null) throw new IllegalArgumentException("Unregistered payload type " + payload.type().id());
        RegistryFriendlyByteBuf buffer = new RegistryFriendlyByteBuf(Unpooled.buffer(), server.registryAccess());
        codec.encode(buffer, payload);
        CustomPacketPayload decoded = codec.decode(buffer);
        if (buffer.readableBytes() > 0) {
            throw new IllegalStateException("Payload " + payload.type().id() + " left " + buffer.readableBytes() + " bytes unread");
        }
        return decoded;
    }
}
