package com.allatix.mixin;

import com.allatix.SharedDamage;

import net.minecraft.world.entity.player.Player;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Skips {@code Player.causeFoodExhaustion(float)} while a shared-damage
 * propagation is in progress, so propagated hits add no exhaustion of their own.
 */
@Mixin(Player.class)
abstract class PlayerExhaustionMixin {

	@Inject(method = "causeFoodExhaustion", at = @At("HEAD"), cancellable = true)
	private void allatix$skipExhaustionWhileSharing(float exhaustion, CallbackInfo ci) {
		// The flag is per thread. Propagated hurts would otherwise add exhaustion to every
		// receiver, which SharedFood would then share again.
		if (SharedDamage.isSharing()) {
			ci.cancel();
		}
	}
}
