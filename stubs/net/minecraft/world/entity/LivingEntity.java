// Stand-in for the game's living entity, not the real game: plain health, absorption and hits.
package net.minecraft.world.entity;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.player.Player;

public abstract class LivingEntity {
    /** Ticks left in which hits don't land; a landed hit starts 20. */
    public int invulnerableTime;
    private float maxHealth = 20.0F;
    private float health = maxHealth;
    private float absorption;
    private DamageSource lastDamageSource;

    public float getHealth() {
        return health;
    }

    public void setHealth(float health) {
        this.health = Math.max(0.0F, Math.min(health, maxHealth));
    }

    public float getMaxHealth() {
        return maxHealth;
    }

    /** Health above the new max is cut down to it. */
    public void setMaxHealth(float maxHealth) {
        this.maxHealth = maxHealth;
        setHealth(health);
    }

    public float getAbsorptionAmount() {
        return absorption;
    }

    public void setAbsorptionAmount(float absorption) {
        this.absorption = Math.max(0.0F, absorption);
    }

    public boolean isDeadOrDying() {
        return health <= 0.0F;
    }

    public DamageSource getLastDamageSource() {
        return lastDamageSource;
    }

    /** Absorption takes the hit first, then health. A player gets 0.1 exhaustion from it. */
    public boolean hurtServer(ServerLevel level, DamageSource source, float amount) {
        if (isDeadOrDying() || invulnerableTime > 0) {
            return false;
        }
        float absorbed = Math.min(absorption, amount);
        absorption -= absorbed;
        setHealth(health - (amount - absorbed));
        invulnerableTime = 20;
        lastDamageSource = source;
        if (this instanceof Player player) {
            player.causeFoodExhaustion(0.1F);
        }
        return true;
    }
}
