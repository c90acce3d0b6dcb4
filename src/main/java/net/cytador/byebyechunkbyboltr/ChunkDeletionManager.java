/*
 * Holds the static switches, player filter, delay and safety options for chunk deletion, and turns
 * a player's chunk leave into a delayed or immediate deletion request. playerLeftChunk filters by
 * player, and scheduleChunkDeletion skips the spawn chunk and then either hands the chunk straight
 * to ChunkDeletion or parks it in a countdown queue. tick counts those entries down and forwards
 * the ready ones before letting ChunkDeletion run. pendingDeletions and pendingChunkKeys are added
 * to and removed from together, so a chunk key is pending at most once.
 */
package net.cytador.byebyechunkbyboltr;

import java.util.ArrayDeque;
import java.util.HashSet;
import java.util.Queue;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.ChunkPos;

public class ChunkDeletionManager {

    /**
     * While false, tick does nothing and shouldDeleteForPlayer refuses every player;
     * setEnabled(false) also empties both queues.
     */
    private static boolean enabled = false;

    // False means every player triggers deletion.
    // True limits deletion to the players in selectedPlayers.
    private static boolean selectedPlayersOnly = false;
    /**
     * Player UUIDs, consulted only while selectedPlayersOnly is true.
     */
    private static final Set<UUID> selectedPlayers = new HashSet<>();

    // Delay before deleting a chunk after leaving it.
    // 0 means delete immediately.
    private static int delayTicks = 8;

    // Safety options.
    private static boolean warningsEnabled = true;
    /**
     * Passed to ChunkDeletion.tick on each tick; what it guards is decided there.
     */
    private static boolean multiplayerSafetyEnabled = true;
    private static boolean spawnChunkSafetyEnabled = true;

    private static final Queue<PendingDeletion> pendingDeletions = new ArrayDeque<>();
    /**
     * Mirrors the keys of the entries in pendingDeletions, so a duplicate schedule is rejected by
     * a set lookup instead of a queue scan.
     */
    private static final Set<String> pendingChunkKeys = new HashSet<>();

    public static void tick(MinecraftServer server) {
        if (!enabled) return;

        // Countdowns run first, so a chunk that becomes ready here is already queued when
        // ChunkDeletion runs in the same call.
        processPendingDeletions();
        ChunkDeletion.tick(server, multiplayerSafetyEnabled);
    }

    public static void playerLeftChunk(ServerPlayer player, ChunkPos chunk) {
        if (!shouldDeleteForPlayer(player)) return;
        scheduleChunkDeletion(player.level(), chunk);
    }

    private static void scheduleChunkDeletion(ServerLevel world, ChunkPos chunk) {
        // The spawn check comes before the delay branch, so the spawn chunk is skipped with or
        // without a delay.
        if (spawnChunkSafetyEnabled && isSpawnChunk(world, chunk)) return;

        // With zero delay the chunk bypasses the pending queue and its duplicate check.
        if (delayTicks <= 0) {
            ChunkDeletion.queueChunk(world, chunk);
            return;
        }

        String key = getChunkKey(world, chunk);

        // A chunk already counting down keeps its original countdown; leaving it again does not
        // restart the timer.
        if (pendingChunkKeys.contains(key)) return;

        pendingDeletions.add(new PendingDeletion(world, chunk, key, delayTicks));
        pendingChunkKeys.add(key);
    }

    private static void processPendingDeletions() {
        // Taking the size first makes each entry tick once per call, because re-added entries go
        // to the tail past the loop's end. With delayTicks 8, an entry reaches 0 and is forwarded
        // on the eighth call.
        int pendingCount = pendingDeletions.size();

        for (int i = 0; i < pendingCount; i++) {
            PendingDeletion pendingDeletion = pendingDeletions.remove();
            pendingDeletion.tick();

            if (pendingDeletion.isReady()) {
                // The key is dropped before forwarding so the same chunk can be scheduled again
                // later.
                pendingChunkKeys.remove(pendingDeletion.getKey());

                ChunkDeletion.queueChunk(
                        pendingDeletion.getWorld(),
                        pendingDeletion.getChunk()
                );
            } else {
                pendingDeletions.add(pendingDeletion);
            }
        }
    }

    private static void clearPendingDeletions() {
        pendingDeletions.clear();
        pendingChunkKeys.clear();

        System.out.println("Pending chunk deletion queue cleared.");
    }

    private static String getChunkKey(ServerLevel world, ChunkPos chunk) {
        // Worlds are told apart by identity hash, not equals; chunk (3, -2) gives "<hash>:3:-2".
        return System.identityHashCode(world) + ":" + chunk.x() + ":" + chunk.z();
    }

    public static boolean shouldDeleteForPlayer(ServerPlayer player) {
        if (!enabled) return false;
        if (!selectedPlayersOnly) return true;
        return selectedPlayers.contains(player.getUUID());
    }

    public static boolean isEnabled() {
        return enabled;
    }

    public static void setEnabled(boolean value) {
        enabled = value;

        if (!enabled) {
            clearPendingDeletions();
            ChunkDeletion.clearQueue();
        }
    }

    public static int getDelayTicks() {
        return delayTicks;
    }

    public static void setDelayTicks(int value) {
        // Negative values clamp to 0, which means immediate deletion.
        delayTicks = Math.max(0, value);
    }

    public static int getLayersPerTick() {
        return ChunkDeletion.getLayersPerTick();
    }

    public static void setLayersPerTick(int value) {
        ChunkDeletion.setLayersPerTick(value);
    }

    public static boolean isSelectedPlayersOnly() {
        return selectedPlayersOnly;
    }

    public static int getSelectedPlayerCount() {
        return selectedPlayers.size();
    }

    public static int getPendingChunkCount() {
        // Counts only delayed entries; chunks already handed over are counted by
        // getQueuedChunkCount.
        return pendingDeletions.size();
    }

    public static int getQueuedChunkCount() {
        return ChunkDeletion.getQueuedChunkCount();
    }

    public static void setEveryoneMode() {
        selectedPlayersOnly = false;
        selectedPlayers.clear();
    }

    public static void setOnlyPlayer(ServerPlayer player) {
        selectedPlayersOnly = true;
        selectedPlayers.clear();
        selectedPlayers.add(player.getUUID());
    }

    /**
     * Switches to selected-only mode but keeps earlier selections, unlike setOnlyPlayer.
     */
    public static void enablePlayer(ServerPlayer player) {
        selectedPlayersOnly = true;
        selectedPlayers.add(player.getUUID());
    }

    public static void disablePlayer(ServerPlayer player) {
        // selectedPlayersOnly stays true, so removing the last selected player leaves no player
        // able to trigger deletion.
        selectedPlayers.remove(player.getUUID());
    }

    public static boolean isPlayerSelected(ServerPlayer player) {
        return selectedPlayers.contains(player.getUUID());
    }

    private static class PendingDeletion {
        private final ServerLevel world;
        private final ChunkPos chunk;
        private final String key;
        private int ticksLeft;

        public PendingDeletion(ServerLevel world, ChunkPos chunk, String key, int ticksLeft) {
            this.world = world;
            this.chunk = chunk;
            this.key = key;
            this.ticksLeft = ticksLeft;
        }

        public void tick() {
            ticksLeft--;
        }

        public boolean isReady() {
            return ticksLeft <= 0;
        }

        public ServerLevel getWorld() {
            return world;
        }

        public ChunkPos getChunk() {
            return chunk;
        }

        public String getKey() {
            return key;
        }
    }

    public static boolean areWarningsEnabled() {
        return warningsEnabled;
    }

    public static void setWarningsEnabled(boolean value) {
        warningsEnabled = value;
    }

    public static boolean isMultiplayerSafetyEnabled() {
        return multiplayerSafetyEnabled;
    }

    public static void setMultiplayerSafetyEnabled(boolean value) {
        multiplayerSafetyEnabled = value;
    }

    private static boolean isSpawnChunk(ServerLevel world, ChunkPos chunk) {
        BlockPos spawnPos = world.getRespawnData().pos();

        // Shifting by 4 floors block coordinates to chunk coordinates: x = -1 gives chunk -1 and x
        // = 31 gives chunk 1. Only the one chunk holding the respawn position is protected.
        ChunkPos spawnChunk = new ChunkPos(
                spawnPos.getX() >> 4,
                spawnPos.getZ() >> 4
        );

        return spawnChunk.equals(chunk);
    }

    public static boolean isSpawnChunkSafetyEnabled() {
        return spawnChunkSafetyEnabled;
    }

    public static void setSpawnChunkSafetyEnabled(boolean value) {
        spawnChunkSafetyEnabled = value;
    }

    /**
     * Empties both queues like setEnabled(false) but leaves enabled unchanged.
     */
    public static void clearQueues() {
        clearPendingDeletions();
        ChunkDeletion.clearQueue();
    }
}
