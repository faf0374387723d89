package com.allatix;

import com.allatix.mixin.FoodDataAccessor;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.food.FoodData;

/**
 * Keeps every online (and alive) player's health, absorption, food, saturation and
 * exhaustion in lockstep, delta-style.
 *
 * <p>Rather than overwriting every player with one absolute value each tick, each player
 * is diffed against their own previous values and that diff is folded into a shared pool,
 * which is then written back to everyone. The pool is seeded from whatever is currently
 * lowest (or, for exhaustion, highest), so nobody gets topped up when the pool starts.
 *
 * <p>Spectators are excluded. If a tracked, non-spectating player drops out of the pool
 * (dies), or the pool's health reaches zero, {@link #killEveryone} kills every remaining
 * player with the most recently recorded damage source.
 */
public final class SharedVitals {

    /**
     * Upper bound for the shared food level. The lower bound is 0.
     */
    private static final int MAX_FOOD = 20;

    /** Each tracked player's values from the end of the last sync, for diffing. */
    private static final Map<UUID, Snapshot> previous = new HashMap<>();
    /** True once a shared pool has been seeded. */
    private static boolean initialized = false;

    // Shared pool, valid while `initialized`.
    private static float poolHealth;
    private static float poolAbsorption;
    private static int poolFood;
    private static float poolSaturation;
    private static float poolExhaustion;

    /**
     * The most recent damage source that successfully hurt a player; used as the cause
     * when everyone is killed. Falls back to a generic kill if nothing was recorded.
     */
    private static DamageSource lastDamageSource;

    private SharedVitals() {}

    /** Called from {@link com.allatix.mixin.LivingEntityMixin} after a successful hit on a player. */
    public static void recordDamageSource(DamageSource source) {
        // Overwritten on every landed hit and never cleared by reset, so it can outlive a round.
        lastDamageSource = source;
    }

    /** Synchronises all players' vitals with the shared pool. */
    public static void syncAll(MinecraftServer server) {
        List<ServerPlayer> online = server.getPlayerList().getPlayers();

        List<ServerPlayer> pool = new ArrayList<>(online.size());
        Set<UUID> poolIds = new HashSet<>(online.size());
        for (ServerPlayer p : online) {
            // Dead players are left out so their zero health never reaches the pool.
            if (!p.isSpectator() && !isDead(p)) {
                pool.add(p);
                poolIds.add(p.getUUID());
            }
        }

        // Any-death-kills-all: a tracked player who is still online and not spectating
        // but no longer in the pool has died, so every player still alive dies too.
        if (anyTrackedPlayerDied(online, poolIds)) {
            killEveryone(online);
            // After a kill the pool is re-seeded on the next sync.
            reset();
            return;
        }

        if (pool.isEmpty()) {
            // Everyone is spectating or dead; start fresh next time someone is in the pool.
            reset();
            return;
        }

        // Fold each player's own change since last sync into the running diff. Keeping the
        // extremes across players (rather than summing them) makes this stable with any
        // number of players.
        float hpUp = 0, hpDown = 0, absUp = 0, absDown = 0, satUp = 0, satDown = 0, exhUp = 0, exhDown = 0;
        int foodUp = 0, foodDown = 0;
        for (ServerPlayer p : pool) {
            Snapshot prev = previous.get(p.getUUID());
            if (prev == null) {
                // Newcomers add no change this sync. Their own values are then overwritten with
                // the pool below.
                continue; // not tracked yet; start tracking after this sync
            }
            FoodData fd = p.getFoodData();

            float dHealth = p.getHealth() - prev.health;
            hpUp = Math.max(hpUp, dHealth);
            hpDown = Math.min(hpDown, dHealth);

            float dAbsorption = p.getAbsorptionAmount() - prev.absorption;
            absUp = Math.max(absUp, dAbsorption);
            absDown = Math.min(absDown, dAbsorption);

            int dFood = fd.getFoodLevel() - prev.food;
            foodUp = Math.max(foodUp, dFood);
            foodDown = Math.min(foodDown, dFood);

            float dSaturation = fd.getSaturationLevel() - prev.saturation;
            satUp = Math.max(satUp, dSaturation);
            satDown = Math.min(satDown, dSaturation);

            float dExhaustion = exhaustion(fd) - prev.exhaustion;
            exhUp = Math.max(exhUp, dExhaustion);
            exhDown = Math.min(exhDown, dExhaustion);
        }

        // Only reached with previous empty, because reset clears both, so every change above is
        // zero on the seeding sync.
        if (!initialized) {
            // Seed the pool from the most depleted/hungry member so nobody is topped up.
            poolHealth = minHealth(pool);
            poolAbsorption = minAbsorption(pool);
            poolFood = minFood(pool);
            poolSaturation = minSaturation(pool);
            poolExhaustion = maxExhaustion(pool);
            initialized = true;
        }

        // Everyone held the same value after the last sync, so one shared hit counts once. A takes
        // -4 and B takes -4 gives -4, not -8. A takes -4 and B heals +2 gives -2.
        poolHealth = poolHealth + hpUp + hpDown;
        poolAbsorption = Math.max(0.0F, poolAbsorption + absUp + absDown);
        poolFood = clamp(poolFood + foodUp + foodDown, 0, MAX_FOOD);
        // Saturation is kept no higher than the new food level.
        poolSaturation = clamp(poolSaturation + satUp + satDown, 0.0F, poolFood);
        poolExhaustion = Math.max(0.0F, poolExhaustion + exhUp + exhDown);

        // This runs before the max-health cap, so only a pool that is really at or below zero
        // kills.
        if (poolHealth <= 0.0F) {
            // The shared health ran out: everyone dies.
            killEveryone(online);
            reset();
            return;
        }

        // The group can't heal past the lowest member's ceiling either.
        float groupMaxHealth = minMaxHealth(pool);
        // For example, if one member's max is 20 and another's is 16, the pool stops at 16.
        if (poolHealth > groupMaxHealth) {
            poolHealth = groupMaxHealth;
        }

        // Only current pool members are kept. Anyone who spectated or disconnected is forgotten
        // and can't later count as a death.
        previous.clear();
        for (ServerPlayer p : pool) {
            p.setHealth(poolHealth);
            p.setAbsorptionAmount(poolAbsorption);

            FoodData fd = p.getFoodData();
            fd.setFoodLevel(poolFood);
            fd.setSaturation(poolSaturation);
            ((FoodDataAccessor) fd).allatix$setExhaustionLevel(poolExhaustion);

            // The snapshot is taken after the writes, so the next diff measures only changes made
            // after this sync.
            previous.put(p.getUUID(), snapshot(p));
        }
    }

    /**
     * True if a player we were tracking is still connected and not spectating, but is no
     * longer in the pool, i.e. they died. Disconnected players are not counted.
     */
    private static boolean anyTrackedPlayerDied(List<ServerPlayer> online, Set<UUID> poolIds) {
        if (previous.isEmpty()) {
            return false; // nothing tracked yet
        }
        Map<UUID, ServerPlayer> byId = new HashMap<>(online.size());
        for (ServerPlayer p : online) {
            byId.put(p.getUUID(), p);
        }
        for (UUID id : previous.keySet()) {
            if (poolIds.contains(id)) {
                continue; // still alive and sharing
            }
            ServerPlayer p = byId.get(id);
            // A missing player has disconnected. A spectating one switched mode. Neither counts as
            // a death.
            if (p != null && !p.isSpectator()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Hurts every living, non-spectating player (clearing their hurt cooldown and
     * absorption first) with the last recorded damage source, or a generic kill if none.
     * The damage is overkill; setHealth(0) covers cases where the hit didn't kill.
     */
    private static void killEveryone(List<ServerPlayer> online) {
        for (ServerPlayer p : online) {
            // Skipping dead players avoids hurting anyone twice when the death rule fires.
            if (p.isSpectator() || isDead(p)) {
                continue;
            }
            ServerLevel level = p.level();
            // Uses the player's own damage sources only when no hit has been recorded.
            DamageSource source = lastDamageSource != null
                    ? lastDamageSource
                    : p.damageSources().genericKill();
            // Absorption would otherwise soak part of the hit.
            p.setAbsorptionAmount(0.0F);
            // Without this, the hurt cooldown could ignore the hit.
            p.invulnerableTime = 0;
            // This landing also passes through the mixin and records the same source again.
            p.hurtServer(level, source, p.getHealth() + 1000.0F);
            if (!isDead(p)) {
                // Forces death if the hit left the player alive.
                p.setHealth(0.0F);
            }
        }
    }

    /** Forgets all snapshots so the pool is re-seeded on the next sync. */
    private static void reset() {
        previous.clear();
        initialized = false;
    }

    private static Snapshot snapshot(ServerPlayer p) {
        FoodData fd = p.getFoodData();
        return new Snapshot(
                p.getHealth(),
                p.getAbsorptionAmount(),
                fd.getFoodLevel(),
                fd.getSaturationLevel(),
                exhaustion(fd));
    }

    private static float exhaustion(FoodData fd) {
        return ((FoodDataAccessor) fd).allatix$getExhaustionLevel();
    }

    private static boolean isDead(ServerPlayer p) {
        // Health at or below zero counts as dead even before the dying state is set.
        return p.isDeadOrDying() || p.getHealth() <= 0.0F;
    }

    /**
     * Returns MAX_VALUE for an empty list. The pool is never empty when these helpers run.
     */
    private static float minHealth(List<ServerPlayer> players) {
        float m = Float.MAX_VALUE;
        for (ServerPlayer p : players) m = Math.min(m, p.getHealth());
        return m;
    }

    private static float minMaxHealth(List<ServerPlayer> players) {
        float m = Float.MAX_VALUE;
        for (ServerPlayer p : players) m = Math.min(m, p.getMaxHealth());
        return m;
    }

    private static float minAbsorption(List<ServerPlayer> players) {
        float m = Float.MAX_VALUE;
        for (ServerPlayer p : players) m = Math.min(m, p.getAbsorptionAmount());
        return m;
    }

    private static int minFood(List<ServerPlayer> players) {
        int m = Integer.MAX_VALUE;
        for (ServerPlayer p : players) m = Math.min(m, p.getFoodData().getFoodLevel());
        return m;
    }

    private static float minSaturation(List<ServerPlayer> players) {
        float m = Float.MAX_VALUE;
        for (ServerPlayer p : players) m = Math.min(m, p.getFoodData().getSaturationLevel());
        return m;
    }

    private static float maxExhaustion(List<ServerPlayer> players) {
        // Starts at 0 rather than MIN_VALUE, so the result is never negative.
        float m = 0.0F;
        for (ServerPlayer p : players) m = Math.max(m, exhaustion(p.getFoodData()));
        return m;
    }

    private static int clamp(int v, int lo, int hi) {
        return Math.max(lo, Math.min(hi, v));
    }

    private static float clamp(float v, float lo, float hi) {
        return Math.max(lo, Math.min(hi, v));
    }

    private record Snapshot(float health, float absorption, int food, float saturation, float exhaustion) {}
}
