package net.cytador.byebyechunkbyboltr;

import java.util.ArrayDeque;
import java.util.Queue;

import net.minecraft.core.BlockPos;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Static state shared by all worlds. Clears queued chunks to air one at a time, from the top of
 * the world down, layersPerTick layers each tick.
 */
public class ChunkDeletion {

    private static int layersPerTick = 4;

    // No de-duplication: a chunk queued twice is cleared twice.
    private static final Queue<QueuedChunk> queuedChunks = new ArrayDeque<>();

    public static void queueChunk(ServerLevel world, ChunkPos chunk) {
        queuedChunks.add(new QueuedChunk(world, chunk));
    }

    /**
     * Only the head chunk is worked on. It leaves the queue once its lowest layer is cleared, or
     * at once, untouched, while multiplayer safety is on and a player of its world stands in it.
     */
    public static void tick(MinecraftServer server, boolean multiplayerSafetyEnabled) {
        QueuedChunk queuedChunk = queuedChunks.peek();
        if (queuedChunk == null) return;

        ServerLevel world = queuedChunk.world;
        ChunkPos chunk = queuedChunk.chunk;

        // This is checked every tick, so a player stepping into a half-cleared chunk drops it half
        // cleared.
        if (multiplayerSafetyEnabled && isPlayerInChunk(server, world, chunk)) {
            queuedChunks.remove();
            return;
        }

        BlockState air = Blocks.AIR.defaultBlockState();

        // The getMinY layer is cleared too. With Y 0 to 7 and 3 layers per tick, the ticks clear 7
        // to 5, then 4 to 2, then 1 and 0.
        for (int layer = 0; layer < layersPerTick && queuedChunk.nextY >= world.getMinY(); layer++) {
            for (int x = 0; x < 16; x++) {
                for (int z = 0; z < 16; z++) {
                    BlockPos pos = new BlockPos(chunk.getMinBlockX() + x, queuedChunk.nextY, chunk.getMinBlockZ() + z);
                    // Flag 2 sends the change to clients without updating neighbouring blocks.
                    world.setBlock(pos, air, 2);
                }
            }
            queuedChunk.nextY--;
        }

        // Tested after the loop so the chunk leaves the queue in the same tick its last layer is
        // cleared.
        if (queuedChunk.nextY < world.getMinY()) {
            queuedChunks.remove();
        }
    }

    private static boolean isPlayerInChunk(MinecraftServer server, ServerLevel world, ChunkPos chunk) {
        for (ServerPlayer player : server.getPlayerList().getPlayers()) {
            if (player.level() == world && player.chunkPosition().equals(chunk)) return true;
        }
        return false;
    }

    /**
     * A chunk that is half cleared stays half cleared.
     */
    public static void clearQueue() {
        queuedChunks.clear();
    }

    public static int getQueuedChunkCount() {
        return queuedChunks.size();
    }

    public static int getLayersPerTick() {
        return layersPerTick;
    }

    /**
     * Values below 1 are stored as 1.
     */
    public static void setLayersPerTick(int value) {
        layersPerTick = Math.max(1, value);
    }

    private static class QueuedChunk {
        private final ServerLevel world;
        private final ChunkPos chunk;

        // The next layer to clear, counting down from the world's highest Y.
        private int nextY;

        public QueuedChunk(ServerLevel world, ChunkPos chunk) {
            this.world = world;
            this.chunk = chunk;
            // The getMaxY layer itself is the first one cleared.
            this.nextY = world.getMaxY();
        }
    }
}
