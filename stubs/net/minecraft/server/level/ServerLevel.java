// Stand-in for Minecraft's ServerLevel: a height range, a respawn position and blocks held in memory.
package net.minecraft.server.level;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;

public class ServerLevel {
    private final Map<BlockPos, BlockState> blocks = new HashMap<>();
    private final int minY;
    private final int maxY;
    private final RespawnData respawnData;

    public ServerLevel(int minY, int maxY, BlockPos respawnPos) {
        this.minY = minY;
        this.maxY = maxY;
        this.respawnData = new RespawnData(respawnPos);
    }

    public record RespawnData(BlockPos pos) {
    }

    public RespawnData getRespawnData() {
        return respawnData;
    }

    public int getMinY() {
        return minY;
    }

    public int getMaxY() {
        return maxY;
    }

    /**
     * This stub ignores the flags, stores any position and always returns true. Minecraft returns
     * false for positions outside the build height.
     */
    public boolean setBlock(BlockPos pos, BlockState state, int flags) {
        blocks.put(pos, state);
        return true;
    }

    public BlockState getBlockState(BlockPos pos) {
        return blocks.getOrDefault(pos, Blocks.AIR.defaultBlockState());
    }
}
