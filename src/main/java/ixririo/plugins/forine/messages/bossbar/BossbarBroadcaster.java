/*
 * Rotates boss bars for players on the configured servers, showing a new one every five seconds on
 * a background task that the constructor starts. Each step removes the previous bar by its id and
 * adds the next, and wraps to the start of the list after the last one. setMessages swaps in a new
 * list and restarts from its first item.
 */
package ixririo.plugins.forine.messages.bossbar;

import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.UUID;
import java.util.function.Function;
import java.util.stream.Collectors;

import net.md_5.bungee.BungeeCord;
import net.md_5.bungee.api.config.ServerInfo;
import net.md_5.bungee.api.connection.ProxiedPlayer;
import net.md_5.bungee.api.connection.Server;
import net.md_5.bungee.config.Configuration;

import ixririo.plugins.forine.messages.ForineMessages;

public class BossbarBroadcaster implements Runnable {

    /**
     * Resolved once from the "servers" key; a name the proxy does not know maps to null.
     */
    private List<ServerInfo> servers;
    private List<BossBarMessage> messages = Collections.emptyList();
    private Iterator<BossBarMessage> iterator;

    /**
     * Id of the bar sent in the previous step, which the next step and clear() use to remove it.
     */
    private UUID lastUuid;

    public BossbarBroadcaster(Configuration config) {
        Function<String, ServerInfo> mapper = BungeeCord.getInstance()::getServerInfo;

        this.servers = config.getStringList("servers").stream().map(mapper).collect(Collectors.toList());

        BungeeCord.getInstance().getScheduler().runAsync(ForineMessages.getInstance(), this);
    }

    public void setMessages(List<BossBarMessage> messages) {
        this.messages = messages;
        this.iterator = messages.iterator();
    }

    @Override
    public void run() {
        while (true) {
            try {
                Thread.sleep(5000);
            } catch (InterruptedException ignored) {
                return;
            }

            // Restarts at the head of the list when the list is used up. An empty list leaves the
            // loop idle until setMessages supplies bars.
            if (this.iterator == null || !this.iterator.hasNext()) {
                this.iterator = this.messages.iterator();
            }

            if (!this.iterator.hasNext())
                continue;

            BossBarMessage message = this.iterator.next();

            for (ProxiedPlayer player : BungeeCord.getInstance().getPlayers()) {
                Server server = player.getServer();

                if (server != null && this.servers.contains(server.getInfo())) {
                    // With a single bar, the same id is removed and added again on every step.
                    if (this.lastUuid != null)
                        player.unsafe().sendPacket(BossBarMessage.getClearPacket(this.lastUuid));

                    player.unsafe().sendPacket(message.getPacket());
                }
            }

            // Recorded even when no player was on a listed server, so clear() always targets the
            // bar most recently in rotation.
            this.lastUuid = message.getPacket().getUuid();
        }
    }

    /**
     * Removes only the last bar sent, and does nothing before the first step.
     */
    public void clear(ProxiedPlayer player) {
        if (this.lastUuid == null)
            return;

        player.unsafe().sendPacket(BossBarMessage.getClearPacket(this.lastUuid));
    }

}
