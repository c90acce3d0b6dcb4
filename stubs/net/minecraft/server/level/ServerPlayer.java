// Stand-in for Minecraft's ServerPlayer: an id, a world and a position (its height is not kept).
package net.minecraft.server.level;

import java.util.UUID;

import net.minecraft.world.level.ChunkPos;

public class ServerPlayer {
    private final UUID uuid = UUID.randomUUID();
    private ServerLevel level;
    private double x;
    private double z;

    public ServerPlayer(ServerLevel level) {
        this.level = level;
    }

    public UUID getUUID() {
        return uuid;
    }

    public ServerLevel level() {
        return level;
    }

    public double getX() {
        return x;
    }

    public double getZ() {
        return z;
    }

    public ChunkPos chunkPosition() {
        return new ChunkPos((int) Math.floor(x) >> 4, (int) Math.floor(z) >> 4);
    }

    public void teleportTo(ServerLevel level, double x, double y, double z) {
        this.level = level;
        setPos(x, y, z);
    }

    /**
     * This stub drops y, unlike Minecraft, which keeps the player's height.
     */
    public void setPos(double x, double y, double z) {
        this.x = x;
        this.z = z;
    }
}
