package com.allatix.mixin;

import com.allatix.SharedVitals;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.LivingEntity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Remembers the damage source of the last successful hit on any player, so that the
 * any-death-kills-all rule can kill everyone with that same source.
 */
@Mixin(LivingEntity.class)
abstract class LivingEntityMixin {

    /**
     * Runs at RETURN so the hit's result is known. A false return means the hit didn't land, and
     * it isn't recorded.
     */
    @Inject(method = "hurtServer", at = @At("RETURN"))
    private void allatix$recordDamageSource(ServerLevel level, DamageSource source, float amount,
                                                CallbackInfoReturnable<Boolean> cir) {
        // Only hits that actually landed on a player are recorded.
        Object self = this;
        if (cir.getReturnValueZ() && self instanceof ServerPlayer) {
            SharedVitals.recordDamageSource(source);
        }
    }
}
