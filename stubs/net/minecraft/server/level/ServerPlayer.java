// Stand-in for the game's server-side player, not the real game.
package net.minecraft.server.level;

import java.util.UUID;

import net.minecraft.world.damagesource.DamageSources;
import net.minecraft.world.entity.player.Player;

public class ServerPlayer extends Player {
    private final ServerLevel level;
    private final UUID uuid;
    private boolean spectator;

    public ServerPlayer(ServerLevel level, UUID uuid) {
        this.level = level;
        this.uuid = uuid;
    }

    public ServerLevel level() {
        return level;
    }

    public UUID getUUID() {
        return uuid;
    }

    public boolean isSpectator() {
        return spectator;
    }

    /** Spectator or survival, as the game's game modes would set it. */
    public void setSpectator(boolean spectator) {
        this.spectator = spectator;
    }

    public DamageSources damageSources() {
        return new DamageSources();
    }
}
