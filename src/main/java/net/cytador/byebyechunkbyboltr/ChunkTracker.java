package net.cytador.byebyechunkbyboltr;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.ChunkPos;

public class ChunkTracker {

    /**
     * Per player, this holds the chunk whose leave is watched for. It moves only after a full
     * leave, so it can lag behind the actual chunk.
     */
    private static final Map<UUID, ChunkPos> lastChunks = new HashMap<>();

    // The world of each tracked chunk. A player who changes world is seeded fresh there.
    private static final Map<UUID, ServerLevel> lastWorlds = new HashMap<>();

    // 0.3 avoids treating tiny boundary movement as a full chunk leave.
    private static final double CHUNK_LEAVE_BUFFER = 0.3;

    public static void tick(MinecraftServer server) {
        List<ServerPlayer> players = server.getPlayerList().getPlayers();

        // Entries for players no longer online are removed, so a rejoining player is seeded fresh
        // and no leave fires for a stale chunk.
        lastChunks.keySet().removeIf(uuid -> server.getPlayerList().getPlayer(uuid) == null);
        lastWorlds.keySet().retainAll(lastChunks.keySet());

        for (ServerPlayer player : players) {
            UUID playerId = player.getUUID();
            ChunkPos actualCurrentChunk = player.chunkPosition();
            ChunkPos trackedChunk = lastChunks.get(playerId);

            if (trackedChunk == null || lastWorlds.get(playerId) != player.level()) {
                lastChunks.put(playerId, actualCurrentChunk);
                lastWorlds.put(playerId, player.level());
                continue;
            }

            // The tracked chunk updates only after the buffer is crossed. Small moves across a
            // border in and out of a chunk never fire.
            if (!trackedChunk.equals(actualCurrentChunk) && hasFullyLeftChunk(player, trackedChunk)) {
                ChunkDeletionManager.playerLeftChunk(player, trackedChunk);
                lastChunks.put(playerId, actualCurrentChunk);
            }
        }
    }

    /**
     * For a chunk at minX 0, this is true once x is below -0.3 or at least 16.3. The same rule
     * applies on Z.
     */
    private static boolean hasFullyLeftChunk(ServerPlayer player, ChunkPos chunk) {
        double playerX = player.getX();
        double playerZ = player.getZ();

        double minX = chunk.getMinBlockX();
        double minZ = chunk.getMinBlockZ();
        double maxX = minX + 16.0;
        double maxZ = minZ + 16.0;

        return playerX < minX - CHUNK_LEAVE_BUFFER
                || playerX >= maxX + CHUNK_LEAVE_BUFFER
                || playerZ < minZ - CHUNK_LEAVE_BUFFER
                || playerZ >= maxZ + CHUNK_LEAVE_BUFFER;
    }
}
