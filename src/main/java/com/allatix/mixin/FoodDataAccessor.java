package com.allatix.mixin;

import net.minecraft.world.food.FoodData;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

/**
 * Exposes the otherwise-private {@code exhaustionLevel} field of {@link FoodData} so the
 * mod can read and write it directly. Saturation already has public accessors; exhaustion
 * does not.
 */
@Mixin(FoodData.class)
public interface FoodDataAccessor {

    /**
     * The name must match the FoodData field exactly, or Mixin fails when the class loads.
     */
    @Accessor("exhaustionLevel")
    float allatix$getExhaustionLevel();

    @Accessor("exhaustionLevel")
    void allatix$setExhaustionLevel(float value);
}
