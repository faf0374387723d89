/*
 * Checks end to end that Loader.runEntrypoints calls the mod's main entrypoint, seen by the line
 * it prints, and that FoodData carries FoodDataAccessor, which only a mixin applied as the class
 * loads can add.
 */
package com.allatix;

import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.allatix.mixin.FoodDataAccessor;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import net.minecraft.world.food.FoodData;

import org.junit.jupiter.api.Test;

import standin.Loader;

class LoadingTest {

    @Test
    void loaderCallsTheEntrypointAndTheMixinsAreApplied() throws Exception {
        PrintStream out = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        // Output is captured only around the call, and the finally restores System.out even if an
        // entrypoint throws.
        System.setOut(new PrintStream(printed, true));
        try {
            Loader.runEntrypoints();
        } finally {
            System.setOut(out);
        }
        // The captured text doubles as the failure message, so a failed run shows what was
        // printed.
        assertTrue(printed.toString().contains("[Damage Share] Loaded."), printed.toString());
        assertInstanceOf(FoodDataAccessor.class, new FoodData());
    }
}
