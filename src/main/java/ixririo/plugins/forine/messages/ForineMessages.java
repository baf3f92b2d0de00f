/*
 * Plugin entry point that loads the configuration and the titles table, builds the broadcasters
 * and keeps its own instance reachable statically for the other classes. Enabling stores the
 * instance and then runs load(). load() reads or creates config.yml, replaces the message
 * broadcaster, creates the boss-bar broadcaster once, opens the titles table and hands its bars to
 * the boss-bar broadcaster. A background task re-reads the table every two minutes and pushes the
 * fresh bars. The login listener and the reload command are registered last, after load() has
 * filled the fields they read.
 */
package ixririo.plugins.forine.messages;

import java.io.File;
import java.io.IOException;

import net.md_5.bungee.BungeeCord;
import net.md_5.bungee.api.connection.ProxiedPlayer;
import net.md_5.bungee.api.connection.Server;
import net.md_5.bungee.api.plugin.Plugin;
import net.md_5.bungee.config.Configuration;
import net.md_5.bungee.config.ConfigurationProvider;
import net.md_5.bungee.config.YamlConfiguration;
import net.md_5.bungee.protocol.packet.Chat;

import ixririo.plugins.forine.messages.bossbar.BossbarBroadcaster;
import ixririo.plugins.forine.messages.commands.ReloadCommand;
import ixririo.plugins.forine.messages.data.database.TitlesDatabase;
import ixririo.plugins.forine.messages.messages.MessageBroadcaster;
import ixririo.plugins.forine.sql.api.SQLConnectionAPI;

public class ForineMessages extends Plugin {

    /**
     * Set in onEnable before anything else runs, so getInstance() returns null until the plugin is
     * enabled.
     */
    private static ForineMessages instance;

    private MessageBroadcaster messageBroadcaster;
    private BossbarBroadcaster bossbarBroadcaster;

    @Override
    public synchronized void onEnable() {
        // Must come first, because load() constructs BossbarBroadcaster, which schedules itself
        // through getInstance().
        ForineMessages.instance = this;

        this.load();

        /*
        Reload titles every 2 minutes
         */
        BungeeCord.getInstance().getScheduler().runAsync(this, () -> {
            // Interrupting the task's thread ends the loop; otherwise it repeats for as long as
            // the thread runs.
            while (true) {
                try {
                    Thread.sleep(120_000L);
                } catch (InterruptedException ignored) {
                    return;
                }

                TitlesDatabase.reload();

                // The entry is still null if no row has been read yet, and in that case the bars
                // already held are left as they are.
                if (TitlesDatabase.getEntry() != null)
                    this.bossbarBroadcaster.setMessages(TitlesDatabase.getEntry().getBars());
            }
        });

        BungeeCord.getInstance().getPluginManager().registerListener(this, new LoginListener());
        BungeeCord.getInstance().getPluginManager().registerCommand(this, new ReloadCommand());
    }

    public void starActionBarTask() {
        BungeeCord.getInstance().getScheduler().runAsync(this, () -> {
            // Switches between 'c' and '6' every half second, so the colour prefix of the
            // action-bar text alternates.
            char code = 'c';

            while (true) {
                try {
                    Thread.sleep(500L);
                } catch (InterruptedException ignored) {
                    return;
                }

                for (ProxiedPlayer player : BungeeCord.getInstance().getPlayers()) {
                    Server server = player.getServer();

                    // Only players on a server listed by the message broadcaster get the packet,
                    // and players with a null server are skipped.
                    if (server != null && this.messageBroadcaster.getServers().contains(server.getInfo())) {
                        // Position byte 2 puts the JSON text in the action bar rather than in the
                        // chat box.
                        player.unsafe().sendPacket(
                                new Chat("{\"text\":\"" + "\u00A7" + code + "Сервер обновляется! " +
                                        "\u00A7fМиниигры будут доступны через несколько дней" + "\"}", (byte) 2));
                    }
                }

                if (code == 'c') {
                    code = '6';
                } else {
                    code = 'c';
                }
            }
        });
    }

    /**
     * Runs at enable and from the reload command, and is synchronized so that two loads cannot
     * interleave.
     */
    public synchronized void load() {
        Configuration config = this.loadConfig();

        if (this.messageBroadcaster != null)
            this.messageBroadcaster.stop();

        this.messageBroadcaster = new MessageBroadcaster(config.getSection("broadcast"));

        // Built only on the first load, so its server list keeps the values read then; later loads
        // only refresh its bars.
        if (this.bossbarBroadcaster == null)
            this.bossbarBroadcaster = new BossbarBroadcaster(config.getSection("broadcast"));

        // init also runs the first query, so the getEntry() call below already reflects the table.
        TitlesDatabase.init(SQLConnectionAPI.getConnection(this).toWrappedConnection());

        if (TitlesDatabase.getEntry() != null)
            this.bossbarBroadcaster.setMessages(TitlesDatabase.getEntry().getBars());
    }

    private Configuration loadConfig() {
        // mkdir creates only the last folder level, and a failure here aborts loading with an
        // unchecked exception.
        if (!this.getDataFolder().exists() && !this.getDataFolder().mkdir())
            throw new RuntimeException("Can't create data folder!");

        File file = new File(this.getDataFolder(), "config.yml");

        ConfigurationProvider provider = ConfigurationProvider.getProvider(YamlConfiguration.class);

        Configuration config;

        if (file.exists()) {
            try {
                config = provider.load(file);
            } catch (IOException e) {
                throw new RuntimeException(e);
            }
        } else {
            // With no file on disk, the config.yml bundled in the plugin jar is loaded and written
            // out. A failed save is only printed, and the loaded defaults are still used.
            config = provider.load(this.getResourceAsStream("config.yml"));

            try {
                provider.save(config, file);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        return config;
    }

    public MessageBroadcaster getMessageBroadcaster() {
        return this.messageBroadcaster;
    }

    public BossbarBroadcaster getBossbarBroadcaster() {
        return this.bossbarBroadcaster;
    }

    public static ForineMessages getInstance() {
        return ForineMessages.instance;
    }

}
