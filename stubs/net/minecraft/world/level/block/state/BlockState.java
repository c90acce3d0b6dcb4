// Stand-in for Minecraft's BlockState: compared by identity.
package net.minecraft.world.level.block.state;

public class BlockState {
}
