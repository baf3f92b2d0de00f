/*
 * Handles player logins and server switches: it sets the tab-list text, shows a title sequence of
 * up to three steps and removes boss bars, all from the current titles entry. On each server
 * connect, a player on a server listed by the message broadcaster gets the titles once. The first
 * title comes after eight seconds, and each later valid one comes 3.4 seconds after the one
 * before. A player on any other server has the last boss bar removed. The showed set limits the
 * sequence to one run, and it is pruned of disconnected players on every connect, so a player who
 * reconnects sees the titles again.
 */
package ixririo.plugins.forine.messages;

import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import net.md_5.bungee.BungeeCord;
import net.md_5.bungee.api.chat.TextComponent;
import net.md_5.bungee.api.connection.ProxiedPlayer;
import net.md_5.bungee.api.event.PostLoginEvent;
import net.md_5.bungee.api.event.ServerConnectedEvent;
import net.md_5.bungee.api.plugin.Listener;
import net.md_5.bungee.event.EventHandler;

import ixririo.plugins.forine.messages.data.database.TitlesDatabase;
import ixririo.plugins.forine.messages.titles.TitleMessage;

public class LoginListener implements Listener {

    /**
     * Holds players for whom the sequence was started, and also those skipped because no titles
     * were loaded, since the add happens before that check.
     */
    private final Set<ProxiedPlayer> showed = new HashSet<>();

    @EventHandler
    public void onServerConnected(ServerConnectedEvent e) {
        this.showed.removeIf(p -> !p.isConnected());

        // The server list is read from the message broadcaster, not from the boss-bar broadcaster.
        boolean bossbarShow = ForineMessages.getInstance().getMessageBroadcaster().getServers().contains(e.getServer().getInfo());

        if (bossbarShow) {
            // add returns false for a player already in the set, so moving between listed servers
            // does not replay the titles.
            if (this.showed.add(e.getPlayer())) {
                ProxiedPlayer player = e.getPlayer();

                if (TitlesDatabase.getEntry() == null) {
                    System.err.println("Can't show titles to " + player.getName() + ", titles not loaded");

                    return;
                }

                // The three titles are read before the async task starts, so a reload during the
                // delay does not change what this player sees.
                TitleMessage first = TitlesDatabase.getEntry().getTitle1();
                TitleMessage second = TitlesDatabase.getEntry().getTitle2();
                TitleMessage third = TitlesDatabase.getEntry().getTitle3();

                BungeeCord.getInstance().getScheduler().runAsync(ForineMessages.getInstance(), () -> {
                    try {
                        // An interrupt only prints the trace, and the titles are then sent at
                        // once.
                        Thread.sleep(8000L);
                    } catch (InterruptedException e1) {
                        e1.printStackTrace();
                    }

                    // The chain is built from last to first. An invalid step runs the next one at
                    // once without waiting, so if only the first and third titles are valid, the
                    // third follows the first after a single 3.4-second delay.
                    Runnable showThird = () -> {
                        if (third.isValid())
                            third.send(player);
                    };

                    Runnable showSecond = () -> {
                        if (second.isValid()) {
                            second.send(player);

                            this.schedule(showThird);
                        } else {
                            showThird.run();
                        }
                    };

                    if (first.isValid()) {
                        first.send(player);

                        this.schedule(showSecond);
                    } else {
                        showSecond.run();
                    }
                });
            }
        } else {
            ForineMessages.getInstance().getBossbarBroadcaster().clear(e.getPlayer());
        }
    }

    @EventHandler
    public void onLogin(PostLoginEvent e) {
        ProxiedPlayer player = e.getPlayer();

        if (TitlesDatabase.getEntry() == null) {
            System.err.println("Can't show titles to " + player.getName() + ", titles not loaded");

            return;
        }

        String header = TitlesDatabase.getEntry().getHeader();
        String footer = TitlesDatabase.getEntry().getFooter();

        // Both parts must be present; a row with only a header or only a footer sets no tab text.
        if (header == null || footer == null)
            return;

        player.setTabHeader(new TextComponent(header), new TextComponent(footer));
    }

    private void schedule(Runnable task) {
        BungeeCord.getInstance().getScheduler().schedule(ForineMessages.getInstance(), task, 3400L, TimeUnit.MILLISECONDS);
    }

}
