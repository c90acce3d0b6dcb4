package net.cytador.byebyechunkbyboltr.client;

import net.fabricmc.api.ClientModInitializer;

public class Byebyechunk_by_cytadorClient implements ClientModInitializer {

    /**
     * The mod does all its work on the server side.
     */
    @Override
    public void onInitializeClient() {
        // Nothing to set up on the client.
    }
}
