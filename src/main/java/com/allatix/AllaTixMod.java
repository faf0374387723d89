package com.allatix;

import net.fabricmc.api.ModInitializer;

/**
 * Entry point for the mod. The shared health and hunger logic lives in {@link SharedVitals}.
 */
public final class AllaTixMod implements ModInitializer {
    public static final String MOD_ID = "allatix";

    @Override
    public void onInitialize() {
        // Registers nothing. It only prints a load message to standard output.
        System.out.println("[Damage Share] Loaded. All players share one pool of health and hunger; if one dies, everyone dies.");
    }
}
