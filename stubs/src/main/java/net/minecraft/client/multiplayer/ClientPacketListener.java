package net.minecraft.client.multiplayer;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.util.List;
import java.util.function.Consumer;

import net.fabricmc.fabric.api.client.command.v2.ClientCommandRegistrationCallback;
import net.fabricmc.fabric.api.client.command.v2.FabricClientCommandSource;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.fabricmc.fabric.api.networking.v1.PacketSender;
import net.fabricmc.fabric.impl.networking.LoopbackConnection;
import net.minecraft.ChatFormatting;
import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ContainerSynchronizer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.Vec3;

/**
 * Stand-in for Minecraft's client play connection handler. It owns the loopback connection to the
 * integrated server, delivers payloads to Fabric's client receivers on the client thread, runs
 * client commands, and stands for the packets that keep the two sides of the player in step.
 */
public class ClientPacketListener {
    private final Minecraft minecraft;
    private final MinecraftServer server;
    private final LoopbackConnection connection;
    private final ClientLevel level;
    private final PacketSender sender;
    private CommandDispatcher<FabricClientCommandSource> clientCommands = new CommandDispatcher<>();
    private Vec3 sentPosition;
    private float sentYRot;
    private float sentXRot;

    public ClientPacketListener(Minecraft minecraft, MinecraftServer server, boolean modded) {
        this.minecraft = minecraft;
        this.server = server;
        this.connection = new LoopbackConnection(server);
        this.level = new ClientLevel(this, server.overworld());
        this.sender = connection::sendToServer;
        if (modded) {
            connection.clientChannels.addAll(ClientPlayNetworking.getGlobalReceivers());
            connection.clientReceiver = this::handleCustomPayload;
        }
        connection.clientMessages = (message, overlay) -> {
            if (overlay) minecraft.gui.hud.setOverlayMessage(message, false);
            else minecraft.gui.hud.addChatMessage(message);
        };
        connection.clientDisconnect = () -> minecraft.clearLevel(this);
        connection.clientContainer = new ContainerSynchronizer() {
            @Override
            public void sendInitialData(AbstractContainerMenu menu, List<ItemStack> items, ItemStack carried) {
                // The state id passed here is always 0, whereas Minecraft passes on the state id
                // that the content packet carries.
                onMenu(menu.containerId, open -> open.initializeContents(0, items, carried));
            }

            @Override
            public void sendSlotChange(AbstractContainerMenu menu, int slot, ItemStack stack) {
                onMenu(menu.containerId, open -> open.setItem(slot, 0, stack));
            }

            @Override
            public void sendCarriedChange(AbstractContainerMenu menu, ItemStack stack) {
                onMenu(menu.containerId, open -> open.setCarried(stack));
            }
        };
    }

    /** A container packet, handled on the client thread by the player's open menu of that id. */
    private void onMenu(int containerId, Consumer<AbstractContainerMenu> update) {
        minecraft.execute(() -> {
            LocalPlayer player = minecraft.player;
            if (player != null && player.connection == this && player.containerMenu.containerId == containerId) {
                update.accept(player.containerMenu);
            }
        });
    }

    public LoopbackConnection getConnection() {
        return connection;
    }

    public ClientLevel getLevel() {
        return level;
    }

    public PacketSender sender() {
        return sender;
    }

    public boolean canSend(Identifier channel) {
        return connection.isConnected() && connection.serverChannels.contains(channel);
    }

    /** The server's side of this player (the current one, after a respawn too). */
    public ServerPlayer serverPlayer() {
        // Reaches the integrated server's player object directly, which a real client connection
        // cannot do; every sync method below relies on this.
        return connection.serverListener.player;
    }

    public void join(String name) {
        server.getPlayerList().placeNewPlayer(connection, name);
    }

    public void leave() {
        connection.disconnect();
    }

    private void handleCustomPayload(CustomPacketPayload payload) {
        minecraft.execute(() -> {
            LocalPlayer player = minecraft.player;
            if (player == null || player.connection != this) return;
            ClientPlayNetworking.receive(payload, new ClientPlayNetworking.Context() {
                @Override
                public Minecraft client() {
                    return minecraft;
                }

                @Override
                public LocalPlayer player() {
                    return player;
                }

                @Override
                public PacketSender responseSender() {
                    return sender;
                }
            });
        });
    }

    /** Builds the client command tree from the registration callback, as Fabric does on join. */
    public void buildClientCommands() {
        clientCommands = new CommandDispatcher<>();
        ClientCommandRegistrationCallback.EVENT.invoker().register(clientCommands, null);
    }

    /** A typed command (without the slash): client commands run here, others go to the server. */
    public void sendCommand(String command) {
        String root = command.split(" ", 2)[0];
        if (clientCommands.getRoot().getChild(root) == null) {
            ServerPlayer player = serverPlayer();
            // Commands the client does not own run at once on the server's dispatcher with the
            // server player's source, instead of going out as a command packet.
            server.getCommands().performPrefixedCommand(player.createCommandSourceStack(), command);
            return;
        }
        FabricClientCommandSource source = new FabricClientCommandSource() {
            @Override
            public void sendFeedback(Component message) {
                minecraft.gui.hud.addChatMessage(message);
            }

            @Override
            public void sendError(Component message) {
                minecraft.gui.hud.addChatMessage(message.copy().withStyle(ChatFormatting.RED));
            }

            @Override
            public Minecraft getClient() {
                return minecraft;
            }

            @Override
            public LocalPlayer getPlayer() {
                return minecraft.player;
            }
        };
        try {
            clientCommands.execute(command, source);
        } catch (CommandSyntaxException e) {
            source.sendError(Component.literal(e.getMessage()));
        }
    }

    /** Stands for the server's updates: game mode, inventory, XP, a closed container, and a teleport when the server moved the player. */
    public void pullFromServer(LocalPlayer player) {
        ServerPlayer remote = serverPlayer();
        minecraft.gameMode.setLocalMode(remote.gameMode());
        // Every inventory slot and the experience values are copied straight from the server
        // player on each call, whereas Minecraft only applies what arriving packets carry.
        for (int i = 0; i < remote.getInventory().getContainerSize(); i++) {
            player.getInventory().setItem(i, remote.getInventory().getItem(i).copy());
        }
        player.experienceLevel = remote.experienceLevel;
        player.totalExperience = remote.totalExperience;
        player.experienceProgress = remote.experienceProgress;
        if (remote.containerMenu == remote.inventoryMenu && player.containerMenu != player.inventoryMenu) {
            player.clientSideCloseContainer();
        }
        if (sentPosition == null || !remote.position().equals(sentPosition)
                || remote.getYRot() != sentYRot || remote.getXRot() != sentXRot) {
            player.setPos(remote.getX(), remote.getY(), remote.getZ());
            player.setYRot(remote.getYRot());
            player.setXRot(remote.getXRot());
            sentPosition = remote.position();
            sentYRot = remote.getYRot();
            sentXRot = remote.getXRot();
        }
    }

    /** Stands for the client's movement packets: position, look and sneaking. */
    public void pushToServer(LocalPlayer player) {
        ServerPlayer remote = serverPlayer();
        // The client's position and look are written onto the server player as they are, without
        // the checks that Minecraft's server applies to movement packets.
        remote.setPos(player.getX(), player.getY(), player.getZ());
        remote.setYRot(player.getYRot());
        remote.setXRot(player.getXRot());
        remote.setShiftKeyDown(player.isShiftKeyDown());
        sentPosition = remote.position();
        sentYRot = remote.getYRot();
        sentXRot = remote.getXRot();
    }

    /** The client closed a container screen. */
    public void closeContainer(int containerId) {
        ServerPlayer remote = serverPlayer();
        if (remote.containerMenu.containerId == containerId && containerId != 0) remote.closeContainer();
    }
}
