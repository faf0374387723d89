// Stand-in for the game's server, not the real game: only what the mod and standin.Server use.
package net.minecraft.server;

import java.util.function.BooleanSupplier;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.players.PlayerList;

public class MinecraftServer {
    private final PlayerList playerList = new PlayerList();
    private final ServerLevel overworld = new ServerLevel(this);

    public PlayerList getPlayerList() {
        return playerList;
    }

    public ServerLevel overworld() {
        return overworld;
    }

    /** One server tick: each player's invulnerability window counts down. */
    public void tickServer(BooleanSupplier hasTimeLeft) {
        for (ServerPlayer player : playerList.getPlayers()) {
            if (player.invulnerableTime > 0) {
                player.invulnerableTime--;
            }
        }
    }
}
