package net.minecraft.server.level;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;

/** Stand-in for Minecraft's server level: a Level plus its server, its players and the items dropped in it. */
public class ServerLevel extends Level {
    private final MinecraftServer server;
    private final List<ServerPlayer> players = new ArrayList<>();
    private final List<ItemEntity> items = new ArrayList<>();
    /** Crack overlays by breaker id, as destroyBlockProgress last set them. */
    public final Map<Integer, Crack> cracks = new HashMap<>();

    public ServerLevel(MinecraftServer server, ResourceKey<Level> dimension) {
        super(dimension, false);
        this.server = server;
    }

    public MinecraftServer getServer() {
        return server;
    }

    public List<ServerPlayer> players() {
        return players;
    }

    /** The item entities lying in this level that have not been removed. */
    public List<ItemEntity> getItems() {
        items.removeIf(Entity::isRemoved);
        return items;
    }

    @Override
    public boolean addFreshEntity(Entity entity) {
        if (entity instanceof ServerPlayer player) {
            if (!players.contains(player)) players.add(player);
        } else if (entity instanceof ItemEntity item) {
            items.add(item);
        } else {
            return false;
        }
        return true;
    }

    void removePlayer(ServerPlayer player) {
        players.remove(player);
    }

    @Override
    public List<Entity> getEntities(Entity except, AABB area, Predicate<? super Entity> filter) {
        List<Entity> found = new ArrayList<>();
        for (Entity entity : players) if (entity != except && entity.getBoundingBox().intersects(area) && filter.test(entity)) found.add(entity);
        for (Entity entity : getItems()) if (entity != except && entity.getBoundingBox().intersects(area) && filter.test(entity)) found.add(entity);
        return found;
    }

    /** Records the crack stage (0-9) a breaker shows at a position; any other stage clears it. */
    public void destroyBlockProgress(int breakerId, BlockPos pos, int progress) {
        if (progress < 0 || progress >= 10) cracks.remove(breakerId);
        else cracks.put(breakerId, new Crack(pos, progress));
    }

    public record Crack(BlockPos pos, int stage) {
    }
}
