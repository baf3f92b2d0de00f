/*
 * Wraps one prebuilt boss-bar packet with a random id, full health, a colour number and text, and
 * builds removal packets by id.
 */
package ixririo.plugins.forine.messages.bossbar;

import java.util.UUID;

import net.md_5.bungee.api.chat.TextComponent;
import net.md_5.bungee.chat.ComponentSerializer;
import net.md_5.bungee.protocol.DefinedPacket;
import net.md_5.bungee.protocol.packet.BossBar;

public class BossBarMessage {

    /**
     * Action 0 adds a bar under this random id.
     */
    private BossBar packet = new BossBar(UUID.randomUUID(), 0);

    public BossBarMessage(int color, String text) {
        this.packet.setTitle(ComponentSerializer.toString(new TextComponent(text)));
        this.packet.setHealth(1f);
        this.packet.setColor(color);
    }

    /**
     * Action 1 removes the bar with this id.
     */
    public static DefinedPacket getClearPacket(UUID id) {
        return new BossBar(id, 1);
    }

    public BossBar getPacket() {
        return this.packet;
    }

}
