package net.cytador.byebyechunkbyboltr;

import net.fabricmc.api.ModInitializer;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;

public class Byebyechunk_by_cytador implements ModInitializer {

    /**
     * Tracking runs first, so a leave seen in a tick is counted down in that same tick. The mod
     * starts turned off.
     */
    @Override
    public void onInitialize() {
        // Every call adds one more listener, so calling this twice would run both steps twice per
        // tick.
        ServerTickEvents.END_SERVER_TICK.register(server -> {
            ChunkTracker.tick(server);
            ChunkDeletionManager.tick(server);
        });
    }
}
