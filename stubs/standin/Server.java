// Stand-in for the game's dedicated server and its console, not the real game. It runs the mods'
// entrypoints through Loader, then reads one command a line from standard input until it ends.
// It never calls the mod: the mod acts through its entrypoint and its mixins alone.
package standin;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.food.FoodData;

public final class Server {

    private final MinecraftServer server = new MinecraftServer();
    /** The online players by name, in the order they joined. */
    private final Map<String, ServerPlayer> players = new LinkedHashMap<>();
    /** The game keeps exhaustion to itself; the console reads it for list. */
    private final Field exhaustion = FoodData.class.getDeclaredField("exhaustionLevel");

    private Server() throws NoSuchFieldException {
        exhaustion.setAccessible(true);
    }

    public static void main(String[] args) throws Exception {
        Loader.runEntrypoints();
        Server console = new Server();
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line = in.readLine(); line != null; line = in.readLine()) {
            if (line.isBlank()) {
                continue;
            }
            try {
                console.run(line.trim().split("\\s+"));
            } catch (NumberFormatException e) {
                System.out.println("not a number in: " + line);
            } catch (IllegalArgumentException e) {
                System.out.println(e.getMessage());
            } catch (ArrayIndexOutOfBoundsException e) {
                System.out.println("missing argument in: " + line);
            }
        }
    }

    private void run(String[] words) throws IllegalAccessException {
        List<ServerPlayer> online = server.getPlayerList().getPlayers();
        switch (words[0]) {
            // The game's console has no join command, since players join over the network; here a
            // name is enough, and nameUUIDFromBytes gives the same name the same UUID every time.
            case "join" -> {
                if (players.containsKey(words[1])) {
                    throw new IllegalArgumentException(words[1] + " is already online");
                }
                players.put(words[1], newPlayer(UUID.nameUUIDFromBytes(words[1].getBytes(StandardCharsets.UTF_8))));
                online.add(players.get(words[1]));
                System.out.println(words[1] + " joined");
            }
            case "leave" -> {
                online.remove(player(words[1]));
                players.remove(words[1]);
                System.out.println(words[1] + " left");
            }
            case "damage" -> {
                ServerPlayer player = player(words[1]);
                float amount = Float.parseFloat(words[2]);
                DamageSource source = new DamageSource(words.length > 3 ? words[3] : "generic");
                boolean landed = player.hurtServer(player.level(), source, amount);
                System.out.println(words[1] + " hit for " + amount + " (" + source.getMsgId() + "): "
                        + (landed ? "landed" : "did not land"));
            }
            case "heal" -> {
                ServerPlayer player = player(words[1]);
                if (!player.isDeadOrDying()) {
                    player.setHealth(player.getHealth() + Float.parseFloat(words[2]));
                }
            }
            case "absorb" -> player(words[1]).setAbsorptionAmount(Float.parseFloat(words[2]));
            case "maxhealth" -> player(words[1]).setMaxHealth(Float.parseFloat(words[2]));
            case "eat" -> player(words[1]).getFoodData().eat(Integer.parseInt(words[2]), Float.parseFloat(words[3]));
            // The game's gamemode command takes the mode first and then the target, and also knows
            // creative and adventure; here the name comes first and only survival and spectator
            // are accepted.
            case "gamemode" -> {
                ServerPlayer player = player(words[1]);
                if (!words[2].equals("spectator") && !words[2].equals("survival")) {
                    throw new IllegalArgumentException("unknown game mode: " + words[2]);
                }
                player.setSpectator(words[2].equals("spectator"));
            }
            case "respawn" -> {
                ServerPlayer dead = player(words[1]);
                if (!dead.isDeadOrDying()) {
                    throw new IllegalArgumentException(words[1] + " is not dead");
                }
                // As in the game, the respawned player is a new one under the same UUID.
                players.put(words[1], newPlayer(dead.getUUID()));
                online.set(online.indexOf(dead), players.get(words[1]));
            }
            case "tick" -> {
                int ticks = words.length > 1 ? Integer.parseInt(words[1]) : 1;
                for (int i = 0; i < ticks; i++) {
                    server.tickServer(() -> true);
                }
            }
            // The game's list command prints only the online players' names; this one prints each
            // player's vitals and reads exhaustion through reflection.
            case "list" -> {
                for (Map.Entry<String, ServerPlayer> entry : players.entrySet()) {
                    ServerPlayer p = entry.getValue();
                    FoodData food = p.getFoodData();
                    DamageSource last = p.getLastDamageSource();
                    System.out.printf("%s health=%.1f/%.1f absorption=%.1f food=%d saturation=%.1f exhaustion=%.2f %s %s last=%s%n",
                            entry.getKey(), p.getHealth(), p.getMaxHealth(), p.getAbsorptionAmount(),
                            food.getFoodLevel(), food.getSaturationLevel(), exhaustion.getFloat(food),
                            p.isSpectator() ? "spectator" : "survival", p.isDeadOrDying() ? "dead" : "alive",
                            last == null ? "none" : last.getMsgId());
                }
            }
            default -> throw new IllegalArgumentException("unknown command: " + words[0]);
        }
    }

    private ServerPlayer newPlayer(UUID uuid) {
        return new ServerPlayer(server.overworld(), uuid);
    }

    private ServerPlayer player(String name) {
        ServerPlayer player = players.get(name);
        if (player == null) {
            throw new IllegalArgumentException("no player named " + name);
        }
        return player;
    }
}
