// Stand-in for the game's damage source factory, not the real game.
package net.minecraft.world.damagesource;

public class DamageSources {
    public DamageSource genericKill() {
        return new DamageSource("genericKill");
    }
}
