package com.allatix;

import static com.allatix.SharedVitalsTest.hit;
import static com.allatix.SharedVitalsTest.join;
import static com.allatix.SharedVitalsTest.newServer;
import static com.allatix.SharedVitalsTest.tick;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.damagesource.DamageSource;

import org.junit.jupiter.api.Test;

/**
 * In a JVM of its own (see the pom), so that no other test has recorded a hit when it starts.
 */
class DeathRuleTest {

    @Test
    void anyDeathKillsAllByTheLastLandedHit() {
        MinecraftServer server = newServer();
        ServerPlayer a = join(server);
        ServerPlayer b = join(server);
        tick(server, 1);
        // A death with no hit ever recorded.
        a.setMaxHealth(0);
        tick(server, 1);
        assertTrue(b.isDeadOrDying());
        assertEquals("genericKill", b.getLastDamageSource().getMsgId());

        // Respawned players are new ones; the pool is seeded afresh from them.
        List<ServerPlayer> online = server.getPlayerList().getPlayers();
        online.clear();
        a = join(server);
        b = join(server);
        hit(a, 5, "generic");
        tick(server, 1);
        assertEquals(15, b.getHealth());

        // The lava hit lands and is recorded; the cactus hit falls in the invulnerability window.
        tick(server, 20);
        hit(b, 1, "lava");
        assertFalse(b.hurtServer(b.level(), new DamageSource("cactus"), 100));
        b.setHealth(0);
        tick(server, 1);
        assertTrue(a.isDeadOrDying());
        assertEquals("lava", a.getLastDamageSource().getMsgId());
    }
}
