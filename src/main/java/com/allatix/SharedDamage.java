package com.allatix;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.damagesource.DamageSource;

/**
 * Propagates damage across all online players: whenever a player (the "source")
 * takes a damaging hit, the same amount is applied to every other living,
 * non-spectator player. If, after that hit plus the shared propagation, anyone
 * is dead, EVERYONE dies (each remaining player is hurt for their current
 * HP + absorption + a large margin).
 * <p>
 * While a propagation is running, {@link #isSharing()} returns {@code true} and
 * further calls to {@link #shareFrom} do nothing, avoiding an infinite cascade.
 */
public final class SharedDamage {

	private static final float MIN_SHARED_DAMAGE = 0.0001F;

	/**
	 * Per-thread reentrancy flag. Only shareFrom sets it, and its finally block always clears it,
	 * so an exception cannot leave sharing stuck on.
	 */
	private static final ThreadLocal<Boolean> SHARING =
			ThreadLocal.withInitial(() -> Boolean.FALSE);

	private SharedDamage() {
	}

	/** Returns {@code true} if a shared-damage propagation is currently in progress. */
	public static boolean isSharing() {
		return SHARING.get();
	}

	/**
	 * Applies a propagated damage (already inflicted on {@code sourcePlayer})
	 * to all other players.
	 */
	public static void shareFrom(ServerPlayer sourcePlayer, ServerLevel level, DamageSource source, float rawDamage) {
		// Hits at or below 0.0001 are ignored. So are nested calls made while a propagation is
		// already running on this thread.
		if (rawDamage <= MIN_SHARED_DAMAGE || isSharing()) {
			return;
		}

		List<ServerPlayer> players = level.getServer().getPlayerList().getPlayers();
		if (players.size() <= 1) {
			return;
		}

		SHARING.set(true);
		try {
			// Read before anyone else is hurt, so this reflects the source's own hit alone.
			boolean sourceDied = isDead(sourcePlayer);

			// 1) Propagate the same damage to the others.
			List<ServerPlayer> others = new ArrayList<>(players.size());
			for (ServerPlayer p : players) {
				if (p == sourcePlayer || p.isSpectator() || p.isDeadOrDying()) {
					continue;
				}
				others.add(p);
			}
			for (ServerPlayer p : others) {
				// Resetting the post-hit invulnerability window keeps the shared hit from being
				// ignored or reduced.
				p.invulnerableTime = 0;
				p.hurtServer(p.level(), source, rawDamage);
			}

			// 2) If anyone is dead after the propagation, everyone must die.
			boolean anyoneDied = sourceDied;
			if (!anyoneDied) {
				for (ServerPlayer p : others) {
					if (isDead(p)) {
						anyoneDied = true;
						break;
					}
				}
			}

			if (anyoneDied) {
				// This loop covers the source as well; players already dead are skipped.
				for (ServerPlayer p : players) {
					if (p.isSpectator() || isDead(p)) {
						continue;
					}
					p.invulnerableTime = 0;
					// Lethal damage: current HP + absorption + a large margin.
					float killDamage = p.getHealth() + p.getAbsorptionAmount() + 1000.0F;
					p.hurtServer(p.level(), source, killDamage);
				}
			}
		} finally {
			SHARING.set(false);
		}
	}

	private static boolean isDead(ServerPlayer p) {
		return p.isDeadOrDying() || p.getHealth() <= 0.0F;
	}
}
