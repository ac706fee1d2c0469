package net.minecraft.network.chat;

import java.util.EnumSet;
import java.util.Set;

import net.minecraft.ChatFormatting;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.chat.contents.PlainTextContents;
import net.minecraft.network.chat.contents.TranslatableContents;
import net.minecraft.network.codec.StreamCodec;

/**
 * Stand-in for Minecraft's component serialization. Wire form: kind (0 literal, 1 translatable), text or key
 * (+ arguments: 0 component / 1 text), colour ordinal + 1 (0 none), format bit mask, siblings.
 */
public final class ComponentSerialization {
    /**
     * This byte layout is the stub's own, not Minecraft's, which encodes components through NBT;
     * only the kind, text or key, arguments, a named colour, formats and siblings survive, and
     * arguments that are not components come back as strings.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, Component> STREAM_CODEC =
            StreamCodec.of(ComponentSerialization::write, ComponentSerialization::read);

    private ComponentSerialization() {
    }

    private static void write(FriendlyByteBuf buffer, Component component) {
        if (component.getContents() instanceof TranslatableContents translatable) {
            buffer.writeVarInt(1);
            buffer.writeUtf(translatable.getKey());
            buffer.writeVarInt(translatable.getArgs().length);
            for (Object arg : translatable.getArgs()) {
                if (arg instanceof Component nested) {
                    buffer.writeVarInt(0);
                    write(buffer, nested);
                } else {
                    buffer.writeVarInt(1);
                    buffer.writeUtf(String.valueOf(arg));
                }
            }
        } else {
            buffer.writeVarInt(0);
            buffer.writeUtf(component.getContents().resolve());
        }
        Style style = component.getStyle();
        buffer.writeVarInt(style.color() == null ? 0 : style.color().ordinal() + 1);
        int mask = 0;
        for (ChatFormatting format : style.formats()) {
            mask |= 1 << format.ordinal();
        }
        buffer.writeVarInt(mask);
        buffer.writeVarInt(component.getSiblings().size());
        for (Component sibling : component.getSiblings()) {
            write(buffer, sibling);
        }
    }

    private static Component read(FriendlyByteBuf buffer) {
        MutableComponent component;
        if (buffer.readVarInt() == 1) {
            String key = buffer.readUtf();
            Object[] args = new Object[buffer.readVarInt()];
            for (int i = 0; i < args.length; i++) {
                args[i] = buffer.readVarInt() == 0 ? read(buffer) : buffer.readUtf();
            }
            component = MutableComponent.create(new TranslatableContents(key, args));
        } else {
            component = MutableComponent.create(new PlainTextContents(buffer.readUtf()));
        }
        int color = buffer.readVarInt();
        int mask = buffer.readVarInt();
        Set<ChatFormatting> formats = EnumSet.noneOf(ChatFormatting.class);
        for (ChatFormatting format : ChatFormatting.values()) {
            if ((mask & 1 << format.ordinal()) != 0) {
                formats.add(format);
            }
        }
        component.setStyle(new Style(color == 0 ? null : ChatFormatting.values()[color - 1], formats));
        int siblings = buffer.readVarInt();
        for (int i = 0; i < siblings; i++) {
            component.append(read(buffer));
        }
        return component;
    }
}
