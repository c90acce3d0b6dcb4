/*
 * Runs the mod against the stub server and checks its behaviour as seen from outside. Each test
 * starts with a world whose Y runs 0 to 7 (8 layers, 2048 blocks per chunk), both chunks full of
 * stone, and one player in FIRST. The mod is on, and one tick has already passed. `walk` moves a
 * player and runs one tick. The tests then assert pending and queued counts in
 * `ChunkDeletionManager` and count the blocks left standing. Settings are static and carry over
 * between tests, which is why `restoreSettings` puts them back.
 */
package net.cytador.byebyechunkbyboltr;

import static example.HostExample.countSolid;
import static net.cytador.byebyechunkbyboltr.ChunkDeletionManager.*;
import static org.junit.jupiter.api.Assertions.assertEquals;

import example.HostExample;
import net.minecraft.core.BlockPos;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.block.Blocks;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.ValueSource;

class Byebyechunk_by_cytadorTest {

    /**
     * FIRST covers x 0 to 15 and SECOND covers 16 to 31, so walking between x 8 and 24 crosses
     * their border. x 40 and 56 lie in chunks 2 and 3.
     */
    private static final ChunkPos FIRST = new ChunkPos(0, 0);
    private static final ChunkPos SECOND = new ChunkPos(1, 0);

    // Block -1 lies in chunk -1, so the respawn position is in the chunk west of FIRST.
    private final ServerLevel world = new ServerLevel(0, 7, new BlockPos(-1, 0, 5));
    private final MinecraftServer server = new MinecraftServer();
    /**
     * Field initializers run in order for each test instance, so `world` and `server` exist before
     * `join` uses them.
     */
    private final ServerPlayer player = join(8, 8);

    /**
     * The listener is registered only once. `Event` keeps every registration, so registering again
     * before each test would run the mod twice per server tick.
     */
    @BeforeAll
    static void start() {
        new Byebyechunk_by_cytador().onInitialize();
    }

    @BeforeEach
    void setUp() {
        HostExample.fillStone(world, FIRST);
        HostExample.fillStone(world, SECOND);
        setEnabled(true);
        // With this tick, every test begins after one tick in which the player stood at 8,8 in
        // FIRST.
        tick(1);
    }

    /**
     * These are the values the tests rely on as defaults. Turning the mod off first also drops
     * pending and queued chunks, as `turningOffDropsPendingAndQueuedChunks` shows.
     */
    @AfterEach
    void restoreSettings() {
        setEnabled(false);
        setDelayTicks(8);
        setLayersPerTick(4);
        setEveryoneMode();
        setMultiplayerSafetyEnabled(true);
        setSpawnChunkSafetyEnabled(true);
    }

    private ServerPlayer join(double x, double z) {
        ServerPlayer joined = new ServerPlayer(world);
        joined.setPos(x, 0, z);
        server.getPlayerList().add(joined);
        return joined;
    }

    private void walk(ServerPlayer walker, double x, double z) {
        walker.setPos(x, 0, z);
        tick(1);
    }

    private void tick(int count) {
        for (int i = 0; i < count; i++) server.tickServer();
    }

    @Test
    void leftChunkIsClearedFromTheTopLayersPerTickAndLeavesTheQueue() {
        setDelayTicks(0);
        setLayersPerTick(0);
        walk(player, 24, 8);
        // 7 * 256 means Y 7 was already cleared in the tick of leaving. A layer count of 0 acted
        // as 1, and the tracker ran before deletion in that same tick.
        assertEquals(7 * 256, countSolid(world, FIRST));

        setLayersPerTick(3);
        // Two ticks of 3 layers clear Y 6 down to 1, which leaves Y 0 (256 blocks). nextY is then
        // 0, which is not below minY, so the chunk stays queued.
        tick(2);
        assertEquals(256, countSolid(world, FIRST));
        assertEquals(Blocks.STONE.defaultBlockState(), world.getBlockState(new BlockPos(0, 0, 0)));
        assertEquals(1, getQueuedChunkCount());

        // Y 0 goes, nextY drops to -1, which is below minY 0, and the chunk leaves the queue.
        tick(1);
        assertEquals(0, countSolid(world, FIRST));
        assertEquals(0, getQueuedChunkCount());
        assertEquals(2048, countSolid(world, SECOND));
    }

    @Test
    void withoutDelayLeavingOneChunkTwiceQueuesItTwice() {
        setDelayTicks(0);
        setLayersPerTick(1);
        // With safety on, standing in FIRST again on the second walk would drop FIRST from the
        // head of the queue. That would leave 2 entries, not 3.
        setMultiplayerSafetyEnabled(false);
        walk(player, 24, 8);
        walk(player, 8, 8);
        walk(player, 24, 8);
        assertEquals(3, getQueuedChunkCount());
    }

    @ParameterizedTest
    @ValueSource(booleans = {true, false})
    void multiplayerSafetyKeepsTheChunkAnotherPlayerStandsIn(boolean safety) {
        setMultiplayerSafetyEnabled(safety);
        setDelayTicks(0);
        join(8, 8);
        walk(player, 24, 8);
        // Without safety, the default 4 layers go in the leave tick: 2048 - 4 * 256 = 1024. With
        // safety on, the head chunk holds the joined player and is dropped untouched.
        assertEquals(safety ? 2048 : 1024, countSolid(world, FIRST));
        assertEquals(safety ? 0 : 1, getQueuedChunkCount());
    }

    @Test
    void turningOffDropsPendingAndQueuedChunks() {
        setDelayTicks(2);
        walk(player, 24, 8);
        // With a delay of 2, FIRST moves from pending to queued in this second tick. It loses its
        // top 4 layers there too, while SECOND becomes pending.
        walk(player, 40, 8);
        assertEquals(1, getPendingChunkCount());
        assertEquals(1, getQueuedChunkCount());

        setEnabled(false);
        setEnabled(true);
        tick(20);
        assertEquals(0, getPendingChunkCount());
        assertEquals(0, getQueuedChunkCount());
        // Clearing the queue left FIRST half cleared at 1024.
        assertEquals(1024, countSolid(world, FIRST));
        assertEquals(2048, countSolid(world, SECOND));
    }

    @Test
    void delayHandsOffOnTheEighthTickAndIsNotRestartedByLeavingAgain() {
        walk(player, 24, 8);
        walk(player, 8, 8);
        walk(player, 24, 8);
        // The third walk leaves FIRST again, yet pending holds only FIRST and SECOND, and FIRST's
        // count is not reset.
        tick(4);
        assertEquals(0, getQueuedChunkCount());
        assertEquals(2, getPendingChunkCount());

        // FIRST was left in the first walk's tick, and this is the eighth tick counting that one.
        // SECOND, left one tick later, still waits.
        tick(1);
        assertEquals(1, getQueuedChunkCount());
        assertEquals(1, getPendingChunkCount());

        setDelayTicks(-5);
        assertEquals(0, getDelayTicks());
    }

    @Test
    void movingLessThanTheBufferPastABorderSchedulesNothing() {
        // chunkPosition already puts x 16.2 in SECOND, but the test expects no leave until x 16.4.
        walk(player, 16.2, 8);
        assertEquals(0, getPendingChunkCount());
        walk(player, 16.4, 8);
        assertEquals(1, getPendingChunkCount());
    }

    @Test
    void rejoiningPlayerIsSeededAfreshAndFiresNoLeave() {
        server.getPlayerList().remove(player);
        // On return the player is at 24,8 in SECOND. The test expects this not to count as leaving
        // FIRST.
        tick(1);
        player.setPos(24, 0, 8);
        server.getPlayerList().add(player);
        tick(1);
        assertEquals(0, getPendingChunkCount());
    }

    @Test
    void onlySelectedPlayersTriggerDeletion() {
        ServerPlayer other = join(40, 8);
        enablePlayer(other);
        walk(player, 24, 8);
        // Once other is enabled, the test expects player's leave of FIRST to be ignored.
        assertEquals(0, getPendingChunkCount());

        setOnlyPlayer(player);
        walk(player, 8, 8);
        assertEquals(1, getPendingChunkCount());

        disablePlayer(player);
        walk(player, 24, 8);
        walk(other, 56, 8);
        // The 1 is SECOND, still inside its 8-tick delay. Neither later leave is counted: after
        // `setOnlyPlayer`, other is no longer selected, and player is then disabled.
        assertEquals(1, getPendingChunkCount());
    }

    @Test
    void changingWorldSeedsTheNewWorldAndClearsNoChunkThere() {
        ServerLevel other = new ServerLevel(0, 7, new BlockPos(1000, 0, 1000));
        player.teleportTo(other, 24, 0, 8);
        tick(1);
        // The new world's chunk 1,0 differs from FIRST, but a change of world is expected to
        // schedule nothing.
        assertEquals(0, getPendingChunkCount());
        walk(player, 8, 8);
        assertEquals(1, getPendingChunkCount());
    }

    @ParameterizedTest
    @ValueSource(booleans = {true, false})
    void spawnChunkSafetyKeepsTheSpawnChunkUnscheduled(boolean safety) {
        setSpawnChunkSafetyEnabled(safety);
        ServerPlayer spawned = join(-8, 8);
        tick(1);
        // Flooring -8 and -24 and shifting by 4 gives chunks -1 and -2. Chunk -1 holds the respawn
        // position, so with safety on, leaving it schedules nothing.
        walk(spawned, -24, 8);
        assertEquals(safety ? 0 : 1, getPendingChunkCount());
    }
}
