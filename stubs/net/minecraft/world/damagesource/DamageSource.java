// Stand-in for the game's damage source, not the real game: a damage type's name and nothing else.
package net.minecraft.world.damagesource;

public class DamageSource {
    private final String msgId;

    public DamageSource(String msgId) {
        this.msgId = msgId;
    }

    /** The damage type's name, such as generic or genericKill. */
    public String getMsgId() {
        return msgId;
    }
}
