package com.allatix.mixin;

import com.allatix.SharedVitals;

import java.util.function.BooleanSupplier;

import net.minecraft.server.MinecraftServer;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Syncs every player's vitals with the shared pool once a server tick, through {@link SharedVitals}.
 */
@Mixin(MinecraftServer.class)
abstract class MinecraftServerMixin {

    /**
     * Runs at TAIL, after the rest of the tick has changed anyone's health or hunger.
     */
    @Inject(method = "tickServer", at = @At("TAIL"))
    private void allatix$syncVitals(BooleanSupplier hasTimeLeft, CallbackInfo ci) {
        SharedVitals.syncAll((MinecraftServer) (Object) this);
    }
}
