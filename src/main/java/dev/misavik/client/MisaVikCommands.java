/*
 * Adds the client command /sm debug, which flips a static flag, reports the new state in grey chat
 * feedback, and exposes the flag through debug().
 */
package dev.misavik.client;

import net.fabricmc.fabric.api.client.command.v2.ClientCommandRegistrationCallback;
import net.fabricmc.fabric.api.client.command.v2.ClientCommands;
import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;

/** The opt-in {@code /sm debug} toggle. */
public final class MisaVikCommands {

    /**
     * Starts false and is kept only in memory, so it is off again after each launch.
     */
    private static boolean debug;

    private MisaVikCommands() {
    }

    public static boolean debug() {
        return debug;
    }

    public static void register() {
        ClientCommandRegistrationCallback.EVENT.register((dispatcher, registryAccess) -> dispatcher.register(ClientCommands.literal("sm")
                .then(ClientCommands.literal("debug").executes(context -> {
                    debug = !debug;
                    context.getSource().sendFeedback(Component.translatable(
                                    debug ? "misavik.command.debug_on" : "misavik.command.debug_off")
                            .withStyle(ChatFormatting.GRAY));
                    // Brigadier reads a return of 1 as one successful execution.
                    return 1;
                }))));
    }
}
