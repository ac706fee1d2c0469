package net.minecraft.client;

import com.mojang.blaze3d.platform.InputConstants;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.PoseStack;

import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayConnectionEvents;
import net.fabricmc.fabric.api.client.rendering.v1.world.WorldRenderContext;
import net.fabricmc.fabric.api.client.rendering.v1.world.WorldRenderEvents;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.Gui;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.client.multiplayer.MultiPlayerGameMode;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.GameRenderer;
import net.minecraft.client.renderer.LevelRenderer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;

import org.jetbrains.annotations.Nullable;

/**
 * Stand-in for the Minecraft client. One instance per JVM, created on the thread that becomes the
 * render thread. {@link #joinServer} connects it to an integrated server in the same JVM,
 * {@link #tick()} runs one client tick (tasks, START event, crosshair pick, key binds with attack and
 * use, END event) and {@link #render()} draws one frame (world render events and the HUD), recording
 * what is drawn. Block changes and inventories are the server's; position, look and the selected
 * slot are the client's, as over a real connection.
 */
public class Minecraft {
    @Nullable private static Minecraft instance;

    @Nullable public LocalPlayer player;
    @Nullable public ClientLevel level;
    @Nullable public MultiPlayerGameMode gameMode;
    @Nullable public HitResult hitResult;
    public final Options options = new Options();
    public final MouseHandler mouseHandler = new MouseHandler();
    public final Font font = new Font();
    public final Gui gui = new Gui(this);
    public final GameRenderer gameRenderer = new GameRenderer();
    public final LevelRenderer levelRenderer = new LevelRenderer();
    private final Thread thread = Thread.currentThread();
    private final Queue<Runnable> tasks = new ConcurrentLinkedQueue<>();
    @Nullable private ClientPacketListener connection;
    /** False while connected as a client without Fabric (no client events fire). */
    private boolean fabric = true;
    private int rightClickDelay;

    private Minecraft() {
        RenderSystem.initRenderThread();
    }

    public static synchronized Minecraft getInstance() {
        if (instance == null) instance = new Minecraft();
        return instance;
    }

    public boolean isSameThread() {
        return Thread.currentThread() == thread;
    }

    /** Queues {@code task} for the start of the next tick (from any thread). */
    public void execute(Runnable task) {
        tasks.add(task);
    }

    /** Opens {@code screen} (or closes the open one) on the GUI. */
    public void setScreen(@Nullable Screen screen) {
        gui.setScreen(screen);
    }

    public @Nullable ClientPacketListener getConnection() {
        return connection;
    }

    public boolean hasControlDown() {
        return InputConstants.isKeyDown(InputConstants.KEY_LCONTROL) || InputConstants.isKeyDown(InputConstants.KEY_RCONTROL);
    }

    /**
     * Connects to {@code server} as player {@code name}. A modded client registers its global
     * receivers' channels and receives payloads; a vanilla one registers none and fires no Fabric events.
     */
    public void joinServer(MinecraftServer server, String name, boolean modded) {
        if (connection != null) disconnect();
        fabric = modded;
        ClientPacketListener listener = new ClientPacketListener(this, server, modded);
        connection = listener;
        level = listener.getLevel();
        gameMode = new MultiPlayerGameMode(this, listener);
        player = new LocalPlayer(this, level, listener, name);
        listener.join(name);
        listener.pullFromServer(player);
        if (modded) {
            listener.buildClientCommands();
            ClientPlayConnectionEvents.JOIN.invoker().onPlayReady(listener, listener.sender(), this);
        }
    }

    /** Leaves the server: the server drops the player, then the client DISCONNECT event fires. */
    public void disconnect() {
        ClientPacketListener listener = connection;
        if (listener == null) return;
        listener.leave();
        clearLevel(listener);
    }

    /** Called when the connection ends (by either side): fires DISCONNECT and clears the world. */
    public void clearLevel(ClientPacketListener listener) {
        if (connection != listener) return;
        connection = null;
        if (fabric) ClientPlayConnectionEvents.DISCONNECT.invoker().onPlayDisconnect(listener, this);
        gui.setScreen(null);
        player = null;
        level = null;
        gameMode = null;
        hitResult = null;
        fabric = true;
    }

    /** One client tick. */
    public void tick() {
        for (Runnable task; (task = tasks.poll()) != null; ) task.run();
        if (rightClickDelay > 0) rightClickDelay--;
        if (fabric) ClientTickEvents.START_CLIENT_TICK.invoker().onStartTick(this);
        if (player != null && connection != null) {
            connection.pullFromServer(player);
            pick();
        }
        if (gameMode != null) gameMode.tick();
        if (player != null) {
            if (gui.screen() == null) {
                handleKeybinds();
            } else if (gameMode != null) {
                gameMode.stopDestroyBlock();
            }
        }
        if (player != null && connection != null) connection.pushToServer(player);
        if (fabric) ClientTickEvents.END_CLIENT_TICK.invoker().onEndTick(this);
    }

    /** The crosshair target: the first block along the look within reach, or a miss. */
    private void pick() {
        hitResult = player.pick(player.blockInteractionRange(), 1.0F, false);
    }

    private void handleKeybinds() {
        boolean startedAttack = false;
        while (options.keyAttack.consumeClick()) startedAttack |= startAttack();
        while (options.keyUse.consumeClick()) startUseItem();
        if (options.keyUse.isDown() && rightClickDelay == 0) startUseItem();
        continueAttack(!startedAttack && options.keyAttack.isDown() && mouseHandler.isMouseGrabbed());
    }

    private boolean startAttack() {
        if (hitResult instanceof BlockHitResult hit && hit.getType() == HitResult.Type.BLOCK
                && !level.getBlockState(hit.getBlockPos()).isAir()) {
            gameMode.startDestroyBlock(hit.getBlockPos(), hit.getDirection());
            player.swing(InteractionHand.MAIN_HAND);
            return true;
        }
        player.swing(InteractionHand.MAIN_HAND);
        return false;
    }

    private void continueAttack(boolean leftClick) {
        if (!leftClick) {
            gameMode.stopDestroyBlock();
        } else if (hitResult instanceof BlockHitResult hit && hit.getType() == HitResult.Type.BLOCK
                && !level.getBlockState(hit.getBlockPos()).isAir()) {
            if (gameMode.continueDestroyBlock(hit.getBlockPos(), hit.getDirection())) player.swing(InteractionHand.MAIN_HAND);
        }
    }

    /** Right click: use the held item of each hand on the targeted block until one acts. */
    private void startUseItem() {
        if (gameMode.isDestroying()) return;
        rightClickDelay = 4;
        if (player.isHandsBusy()) return;
        for (InteractionHand hand : InteractionHand.values()) {
            if (hitResult instanceof BlockHitResult hit && hit.getType() == HitResult.Type.BLOCK) {
                InteractionResult result = gameMode.useItemOn(player, hand, hit);
                if (result.consumesAction()) {
                    player.swing(hand);
                    return;
                }
            }
        }
    }

    /** Draws one frame: the world render events (lines are recorded) and the HUD or open screen. */
    public GuiGraphicsExtractor render() {
        GuiGraphicsExtractor graphics = new GuiGraphicsExtractor(Gui.WIDTH, Gui.HEIGHT);
        if (player != null && level != null) {
            gameRenderer.getMainCamera().setPosition(player.getEyePosition());
            levelRenderer.beginFrame(player.getEyePosition());
            PoseStack matrices = new PoseStack();
            WorldRenderContext context = new WorldRenderContext() {
                @Override
                public GameRenderer gameRenderer() {
                    return gameRenderer;
                }

                @Override
                public PoseStack matrices() {
                    return matrices;
                }

                @Override
                public MultiBufferSource consumers() {
                    return levelRenderer;
                }
            };
            if (fabric) {
                WorldRenderEvents.BEFORE_DEBUG_RENDER.invoker().beforeDebugRender(context);
            }
            if (fabric) gui.hud.extractRenderState(graphics, DeltaTracker.ONE);
        }
        if (gui.screen() != null) gui.screen().extractRenderState(graphics, -1, -1, 1.0F);
        return graphics;
    }
}
