package net.minecraft.server.players;

import java.util.UUID;

/** Stand-in for Minecraft's player identity (id and name). */
public record NameAndId(UUID id, String name) {
}
