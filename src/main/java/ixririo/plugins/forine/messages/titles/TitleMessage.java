/*
 * Builds two title packets per instance and serializes the title and subtitle text to chat JSON
 * once, in the constructor. send writes both packets straight to a player's connection. INVALID is
 * a fixed marker, and isValid recognises it by identity alone.
 */
package ixririo.plugins.forine.messages.titles;

import net.md_5.bungee.api.chat.TextComponent;
import net.md_5.bungee.api.connection.ProxiedPlayer;
import net.md_5.bungee.chat.ComponentSerializer;
import net.md_5.bungee.protocol.packet.Title;

public class TitleMessage {

    public static final TitleMessage INVALID = new TitleMessage(null, null);

    private Title title = getPacket(Title.Action.TITLE);
    private Title subtitle = getPacket(Title.Action.SUBTITLE);

    public TitleMessage(String title, String subtitle) {
        this.title.setText(ComponentSerializer.toString(new TextComponent(title)));
        this.subtitle.setText(ComponentSerializer.toString(new TextComponent(subtitle)));
    }

    private static Title getPacket(Title.Action action) {
        Title packet = new Title();
        packet.setAction(action);
        return packet;
    }

    public boolean isValid() {
        return this != INVALID;
    }

    public void send(ProxiedPlayer player) {
        // The subtitle goes first because the client keeps it and shows it with the next title
        // packet.
        player.unsafe().sendPacket(this.subtitle);
        player.unsafe().sendPacket(this.title);
    }

}
