// Stand-in for the game's player list, not the real game.
package net.minecraft.server.players;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.server.level.ServerPlayer;

public class PlayerList {
    private final List<ServerPlayer> players = new ArrayList<>();

    /** The online players; joining and leaving add to and remove from this list. */
    public List<ServerPlayer> getPlayers() {
        return players;
    }
}
