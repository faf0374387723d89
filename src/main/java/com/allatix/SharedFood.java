package com.allatix;

import com.allatix.mixin.FoodDataAccessor;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.food.FoodData;

/**
 * Keeps the hunger bar (food level, saturation and exhaustion) shared among all
 * online players: on each call, per-player deltas since the previous call are
 * summed and every player receives the deltas of all the others.
 * <ul>
 *   <li>food level → {@link FoodData#setFoodLevel(int)}, clamped to 0-20</li>
 *   <li>saturation → {@link FoodData#setSaturation(float)}, clamped to 0..food level</li>
 *   <li>exhaustion → via FoodDataAccessor (vanilla setter doesn't exist), kept ≥ 0</li>
 * </ul>
 */
public final class SharedFood {

	private static final float EPS = 0.0001F;

	private record Snapshot(int food, float saturation, float exhaustion) {
	}

	/**
	 * Keyed by UUID. Entries for players who are no longer online are dropped at the end of each
	 * call.
	 */
	private static final Map<UUID, Snapshot> previous = new HashMap<>();

	private SharedFood() {
	}

	public static void syncAll(MinecraftServer server) {
		List<ServerPlayer> players = server.getPlayerList().getPlayers();
		if (players.isEmpty()) {
			// With nobody online, the snapshots are cleared so a later call starts fresh.
			previous.clear();
			return;
		}

		int n = players.size();
		int[] dFood = new int[n];
		float[] dSat = new float[n];
		float[] dExh = new float[n];
		int totalFood = 0;
		float totalSat = 0.0F;
		float totalExh = 0.0F;

		// 1) Collect current deltas from each player vs. previous snapshot.
		for (int i = 0; i < n; i++) {
			ServerPlayer p = players.get(i);
			FoodData fd = p.getFoodData();
			Snapshot prev = previous.get(p.getUUID());
			// A player with no snapshot, such as one who just joined, contributes zero deltas, so
			// their bar is not pushed onto the others.
			if (prev != null) {
				dFood[i] = fd.getFoodLevel() - prev.food();
				dSat[i] = fd.getSaturationLevel() - prev.saturation();
				dExh[i] = ((FoodDataAccessor) fd).allatix$getExhaustionLevel() - prev.exhaustion();
			}
			totalFood += dFood[i];
			totalSat += dSat[i];
			totalExh += dExh[i];
		}

		// 2) Apply the other players' combined deltas to each player,
		//    clamping food to 0-20, saturation to 0..food and exhaustion to ≥ 0.
		if (n > 1 && (totalFood != 0 || Math.abs(totalSat) > EPS || Math.abs(totalExh) > EPS)) {
			for (int i = 0; i < n; i++) {
				// Each player gets everyone's deltas except their own. If A gains 3 food and B
				// loses 1, the total is 2, so A receives -1 and B receives +3.
				int oFood = totalFood - dFood[i];
				float oSat = totalSat - dSat[i];
				float oExh = totalExh - dExh[i];
				if (oFood == 0 && Math.abs(oSat) < EPS && Math.abs(oExh) < EPS) {
					continue;
				}
				ServerPlayer p = players.get(i);
				FoodData fd = p.getFoodData();
				int newFood = clamp(fd.getFoodLevel() + oFood, 0, 20);
				// Saturation is capped at the new food level.
				float newSat = clamp(fd.getSaturationLevel() + oSat, 0.0F, newFood);
				float newExh = Math.max(0.0F, ((FoodDataAccessor) fd).allatix$getExhaustionLevel() + oExh);
				fd.setFoodLevel(newFood);
				fd.setSaturation(newSat);
				((FoodDataAccessor) fd).allatix$setExhaustionLevel(newExh);
			}
		}

		// 3) Snapshot of current values to diff against on the next call.
		Set<UUID> online = new HashSet<>(n);
		// Snapshots are taken after the shared deltas are applied. Otherwise the next call would
		// read them as this player's own change and spread them again.
		for (ServerPlayer p : players) {
			FoodData fd = p.getFoodData();
			previous.put(p.getUUID(), new Snapshot(
					fd.getFoodLevel(),
					fd.getSaturationLevel(),
					((FoodDataAccessor) fd).allatix$getExhaustionLevel()));
			online.add(p.getUUID());
		}
		previous.keySet().retainAll(online);
	}

	private static int clamp(int v, int lo, int hi) {
		return Math.max(lo, Math.min(hi, v));
	}

	private static float clamp(float v, float lo, float hi) {
		return Math.max(lo, Math.min(hi, v));
	}
}
