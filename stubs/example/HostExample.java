// Example host: plays Fabric Loader and a Minecraft server for the mod, on stand-in worlds.
package example;

import net.cytador.byebyechunkbyboltr.Byebyechunk_by_cytador;
import net.cytador.byebyechunkbyboltr.ChunkDeletionManager;
import net.cytador.byebyechunkbyboltr.client.Byebyechunk_by_cytadorClient;
import net.minecraft.core.BlockPos;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.block.Blocks;

public class HostExample {

    public static void main(String[] args) {
        ServerLevel world = new ServerLevel(0, 7, new BlockPos(1000, 0, 1000));
        ChunkPos first = new ChunkPos(0, 0);
        ChunkPos second = new ChunkPos(1, 0);
        fillStone(world, first);
        fillStone(world, second);

        new Byebyechunk_by_cytador().onInitialize();
        new Byebyechunk_by_cytadorClient().onInitializeClient();
        ChunkDeletionManager.setEnabled(true);

        MinecraftServer server = new MinecraftServer();
        ServerPlayer player = new ServerPlayer(world);
        player.setPos(8, 0, 8);
        server.getPlayerList().add(player);
        server.tickServer();
        player.setPos(24, 0, 8);

        for (int tick = 1; countSolid(world, first) > 0; tick++) {
            server.tickServer();
            System.out.printf("tick %d: pending %d, queued %d, solid blocks in chunk 0,0: %d, in chunk 1,0: %d%n",
                    tick, ChunkDeletionManager.getPendingChunkCount(), ChunkDeletionManager.getQueuedChunkCount(),
                    countSolid(world, first), countSolid(world, second));
        }
    }

    public static void fillStone(ServerLevel world, ChunkPos chunk) {
        forEachBlock(world, chunk, pos -> world.setBlock(pos, Blocks.STONE.defaultBlockState(), 2));
    }

    public static int countSolid(ServerLevel world, ChunkPos chunk) {
        int[] count = {0};
        forEachBlock(world, chunk, pos -> {
            if (world.getBlockState(pos) != Blocks.AIR.defaultBlockState()) count[0]++;
        });
        return count[0];
    }

    private static void forEachBlock(ServerLevel world, ChunkPos chunk, java.util.function.Consumer<BlockPos> action) {
        for (int y = world.getMinY(); y <= world.getMaxY(); y++)
            for (int x = 0; x < 16; x++)
                for (int z = 0; z < 16; z++)
                    action.accept(new BlockPos(chunk.getMinBlockX() + x, y, chunk.getMinBlockZ() + z));
    }
}
