/*
 * Checks shared vitals only through their effects: the static helpers, which DeathRuleTest also
 * imports, build a server, add players to its online list, run ticks and land hits, and each test
 * then reads what the tick hook made of every player's health, absorption, food, saturation and
 * exhaustion. Tests run in phases on one server, so each phase's numbers start from the state the
 * phase before left.
 */
package com.allatix;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.allatix.mixin.FoodDataAccessor;

import java.util.UUID;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.food.FoodData;

import org.junit.jupiter.api.Test;

/** Each job runs through the server tick, which the mod's tick mixin hooks. */
class SharedVitalsTest {

    /** A server whose first tick, with nobody online, clears the pool that an earlier test left. */
    static MinecraftServer newServer() {
        MinecraftServer server = new MinecraftServer();
        tick(server, 1);
        return server;
    }

    static ServerPlayer join(MinecraftServer server) {
        // Joining is only an add to the online list; the player meets the pool at the next tick's
        // sync, not here.
        ServerPlayer player = new ServerPlayer(server.overworld(), UUID.randomUUID());
        server.getPlayerList().getPlayers().add(player);
        return player;
    }

    static void tick(MinecraftServer server, int ticks) {
        for (int i = 0; i < ticks; i++) {
            server.tickServer(() -> true);
        }
    }

    static void hit(ServerPlayer player, float amount, String type) {
        // Asserting that the hit landed makes a hit inside the 20-tick invulnerability window fail
        // the test instead of doing nothing, which is why tests tick 20 between hits on one
        // player.
        assertTrue(player.hurtServer(player.level(), new DamageSource(type), amount));
    }

    static float exhaustion(ServerPlayer player) {
        // FoodData has no public getter for exhaustion; this cast works only if the accessor mixin
        // was applied.
        return ((FoodDataAccessor) player.getFoodData()).allatix$getExhaustionLevel();
    }

    @Test
    void damageIsSharedAndCountedOnce() {
        MinecraftServer server = newServer();
        ServerPlayer a = join(server);
        ServerPlayer b = join(server);
        // Seeds the pool from both players at full health, 20.
        tick(server, 1);
        hit(a, 4, "generic");
        tick(server, 1);
        // a's own hit leaves 16, and b takes the same loss of 4.
        assertEquals(16, a.getHealth());
        assertEquals(16, b.getHealth());

        // Past the invulnerability window, both hit in one tick: 16 - 4, not 16 - 8.
        tick(server, 20);
        hit(a, 4, "generic");
        hit(b, 4, "generic");
        tick(server, 1);
        assertEquals(12, a.getHealth());
        assertEquals(12, b.getHealth());

        tick(server, 20);
        hit(a, 4, "generic");
        // A gain on b in the same tick as a's loss: the two are netted against the pool, 12 - 4 +
        // 2 = 10.
        b.setHealth(b.getHealth() + 2);
        tick(server, 1);
        assertEquals(10, a.getHealth());
        assertEquals(10, b.getHealth());
    }

    @Test
    void healingIsSharedUpToTheLowestMaxHealth() {
        MinecraftServer server = newServer();
        ServerPlayer a = join(server);
        ServerPlayer b = join(server);
        // b's max is lowered before the seeding tick, so the pool starts at 16, and a is synced
        // down to it.
        b.setMaxHealth(16);
        tick(server, 1);
        hit(a, 10, "generic");
        tick(server, 1);
        // a's hit takes 10 from the pool of 16, leaving 6.
        assertEquals(6, b.getHealth());

        // a regains 14, which would bring the pool to 20, but it is held to the lowest max health,
        // b's 16.
        a.setHealth(20);
        tick(server, 1);
        assertEquals(16, a.getHealth());
        assertEquals(16, b.getHealth());
    }

    @Test
    void absorptionIsSharedAndNeverBelowZero() {
        MinecraftServer server = newServer();
        ServerPlayer a = join(server);
        ServerPlayer b = join(server);
        tick(server, 1);
        // Absorption is synced like health, so a's 4 reaches b.
        a.setAbsorptionAmount(4);
        tick(server, 1);
        assertEquals(4, b.getAbsorptionAmount());

        // The hit of 6 uses up a's 4 absorption, then takes 2 health: 0 and 18 for both.
        hit(a, 6, "generic");
        tick(server, 1);
        assertEquals(0, b.getAbsorptionAmount());
        assertEquals(18, b.getHealth());
    }

    @Test
    void hungerIsSharedWithinItsBounds() {
        MinecraftServer server = newServer();
        ServerPlayer a = join(server);
        ServerPlayer b = join(server);
        tick(server, 1);
        // Food 20 - 6 = 14; with modifier 0 saturation stays at its starting 5.
        a.getFoodData().eat(-6, 0);
        tick(server, 1);
        FoodData food = b.getFoodData();
        assertEquals(14, food.getFoodLevel());
        // Food 14 + 3 = 17, saturation 5 + 3 x 0.5 x 2 = 8, both passed on to a.
        b.getFoodData().eat(3, 0.5F);
        tick(server, 1);
        assertEquals(17, a.getFoodData().getFoodLevel());
        assertEquals(8, a.getFoodData().getSaturationLevel());

        // Saturation follows the food level down.
        a.getFoodData().eat(-15, 0);
        tick(server, 1);
        // a's food 17 - 15 = 2, and eat caps its saturation of 8 at that 2; b receives both.
        assertEquals(2, food.getFoodLevel());
        assertEquals(2, food.getSaturationLevel());

        // Only a is hit, yet its 0.1 exhaustion from the hit shows up on b after the sync.
        hit(a, 1, "generic");
        tick(server, 1);
        assertEquals(0.1F, exhaustion(b), 1e-6F);
    }

    @Test
    void theFirstTickSeedsFromTheLowestAndLaterPlayersTakeThePool() {
        MinecraftServer server = newServer();
        ServerPlayer a = join(server);
        ServerPlayer b = join(server);
        // Before any tick a has health 14, absorption 2, saturation 3 and food 20, while b has
        // health 20, absorption 5, food 12 and saturation 5. The seed takes the lower of each, and
        // exhaustion becomes a's 0.1 from its hit, not b's 0.
        hit(a, 6, "generic");
        a.setAbsorptionAmount(2);
        a.getFoodData().setSaturation(3);
        b.setAbsorptionAmount(5);
        b.getFoodData().eat(-8, 0);
        tick(server, 1);

        // c joins at full vitals once the pool exists, and is brought down to the pool rather than
        // raising it.
        ServerPlayer c = join(server);
        tick(server, 1);
        for (ServerPlayer p : new ServerPlayer[] {a, b, c}) {
            assertEquals(14, p.getHealth());
            assertEquals(2, p.getAbsorptionAmount());
            assertEquals(12, p.getFoodData().getFoodLevel());
            assertEquals(3, p.getFoodData().getSaturationLevel());
            assertEquals(0.1F, exhaustion(p), 1e-6F);
        }
    }

    @Test
    void spectatorsAndLeaversAreOutOfThePool() {
        MinecraftServer server = newServer();
        ServerPlayer a = join(server);
        ServerPlayer b = join(server);
        ServerPlayer c = join(server);
        ServerPlayer spectator = join(server);
        // The spectator is in the online list, but is left out of the seed and of every sync.
        spectator.setSpectator(true);
        tick(server, 1);
        hit(a, 4, "generic");
        tick(server, 1);
        assertEquals(16, c.getHealth());
        assertEquals(20, spectator.getHealth());

        // Neither leaving nor turning spectator counts as a death.
        server.getPlayerList().getPlayers().remove(b);
        // If leaving or turning spectator counted as a death, the rule that any death kills
        // everyone in the pool would kill a here.
        c.setSpectator(true);
        tick(server, 1);
        assertFalse(a.isDeadOrDying());

        // Waits out the invulnerability window from a's earlier hit, so that this hit lands.
        tick(server, 20);
        // This hit kills a, who is now alone in the pool; c, now a spectator, and the first
        // spectator must both survive the death rule.
        hit(a, 100, "generic");
        tick(server, 1);
        assertFalse(c.isDeadOrDying());
        assertFalse(spectator.isDeadOrDying());
    }
}
