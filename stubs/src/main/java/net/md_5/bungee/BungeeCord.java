/*
 * Plain stand-in for the BungeeCord proxy (bungeecord-proxy, which Maven Central does not serve). It has no network:
 * its backend servers are names, its players come and go by console lines, and each player prints what reaches it.
 * It enables the plug-ins in its plugins folder through the real PluginManager of bungeecord-api, and its scheduler
 * runs their tasks on threads. Members that neither the plug-in nor the console call throw
 * UnsupportedOperationException.
 */
package net.md_5.bungee;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.reflect.Proxy;
import java.net.InetSocketAddress;
import java.net.SocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.logging.Logger;

import net.md_5.bungee.api.CommandSender;
import net.md_5.bungee.api.ProxyConfig;
import net.md_5.bungee.api.ProxyServer;
import net.md_5.bungee.api.ReconnectHandler;
import net.md_5.bungee.api.Title;
import net.md_5.bungee.api.chat.BaseComponent;
import net.md_5.bungee.api.config.ConfigurationAdapter;
import net.md_5.bungee.api.config.ServerInfo;
import net.md_5.bungee.api.connection.Connection;
import net.md_5.bungee.api.connection.ProxiedPlayer;
import net.md_5.bungee.api.connection.Server;
import net.md_5.bungee.api.event.PostLoginEvent;
import net.md_5.bungee.api.event.ServerConnectedEvent;
import net.md_5.bungee.api.plugin.PluginManager;
import net.md_5.bungee.api.scheduler.ScheduledTask;
import net.md_5.bungee.api.scheduler.TaskScheduler;

public class BungeeCord extends ProxyServer {

    private final Logger logger = Logger.getLogger("BungeeCord");
    private final PluginManager pluginManager = new PluginManager(this);
    private final Map<String, ServerInfo> servers = new LinkedHashMap<>();
    private final Map<String, ProxiedPlayer> players = new ConcurrentHashMap<>();
    private final ExecutorService threads = Executors.newCachedThreadPool();
    /**
     * Every scheduled task shares this one timer thread, so a delayed task waits while another
     * runs; the real BungeeCord scheduler runs each task on a thread of the plug-in's executor.
     */
    private final ScheduledExecutorService timer = Executors.newSingleThreadScheduledExecutor();
    private final TaskScheduler scheduler = new StandIn("scheduler")
            .with("runAsync", (self, args) -> this.task(this.threads.submit((Runnable) args[1])))
            .with("schedule", (self, args) -> this.task(this.timer.schedule((Runnable) args[1], (long) args[2], (TimeUnit) args[3])))
            .as(TaskScheduler.class);
    private final CommandSender console = new StandIn("CONSOLE").with("hasPermission", (self, args) -> true).as(CommandSender.class);
    private final ProxyConfig config = new StandIn("config").with("isLogCommands", (self, args) -> true).as(ProxyConfig.class);
    private final File pluginsFolder;

    public BungeeCord(File pluginsFolder, String... servers) {
        this.pluginsFolder = pluginsFolder;

        for (String name : servers)
            this.servers.put(name, new StandIn(name).as(ServerInfo.class));

        ProxyServer.setInstance(this);

        // Plug-ins are loaded and enabled in the constructor; the real proxy does this in start().
        this.pluginManager.detectPlugins(pluginsFolder);
        this.pluginManager.loadPlugins();
        this.pluginManager.enablePlugins();
    }

    /**
     * Starts the proxy on the plug-ins in plugins/ of the working folder, with the backend servers named by the
     * arguments, and runs the console lines of standard input until "end".
     */
    public static void main(String[] args) throws IOException {
        BungeeCord proxy = new BungeeCord(new File("plugins"), args);
        BufferedReader input = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));

        for (String line = input.readLine(); line != null && !line.equals("end"); line = input.readLine())
            proxy.console(line);

        proxy.stop();
    }

    /**
     * Runs one console line: "join <player> <server>", "quit <player>", "as <player> <command line>",
     * or a command line of the console's own.
     */
    public void console(String line) {
        String[] words = line.split(" ", 3);

        switch (words[0]) {
            case "join":
                ProxiedPlayer player = this.players.get(words[1]);

                if (player == null) {
                    Connection.Unsafe unsafe = new StandIn(words[1]).as(Connection.Unsafe.class);
                    player = new StandIn(words[1])
                            .with("isConnected", (self, args) -> this.players.containsValue(self))
                            .with("hasPermission", (self, args) -> false)
                            .with("getServer", (self, args) -> null)
                            .with("unsafe", (self, args) -> unsafe)
                            .as(ProxiedPlayer.class);
                    this.players.put(words[1], player);
                    this.pluginManager.callEvent(new PostLoginEvent(player));
                }

                Server server = new StandIn(words[2]).with("getInfo", (self, args) -> this.servers.get(words[2])).as(Server.class);

                this.pluginManager.callEvent(new ServerConnectedEvent(player, server));
                ((StandIn) Proxy.getInvocationHandler(player)).with("getServer", (self, args) -> server);
                break;
            case "quit":
                this.players.remove(words[1]);
                break;
            default:
                CommandSender sender = words[0].equals("as") ? this.players.get(words[1]) : this.console;
                String command = words[0].equals("as") ? words[2] : line;

                if (!this.pluginManager.dispatchCommand(sender, command))
                    sender.sendMessage("Unknown command: " + command);
        }
    }

    private ScheduledTask task(Future<?> future) {
        return new StandIn("task").with("cancel", (self, args) -> future.cancel(true)).as(ScheduledTask.class);
    }

    @Override public Logger getLogger() { return this.logger; }
    @Override public PluginManager getPluginManager() { return this.pluginManager; }
    @Override public TaskScheduler getScheduler() { return this.scheduler; }
    @Override public File getPluginsFolder() { return this.pluginsFolder; }
    @Override public Collection<ProxiedPlayer> getPlayers() { return this.players.values(); }
    @Override public ServerInfo getServerInfo(String name) { return this.servers.get(name); }
    @Override public CommandSender getConsole() { return this.console; }
    @Override public ProxyConfig getConfig() { return this.config; }
    /**
     * Always empty here; the real proxy returns the disabled_commands list from its config.
     */
    @Override public Collection<String> getDisabledCommands() { return Collections.emptyList(); }
    /**
     * Exits the JVM at once without disabling plug-ins; the real stop() disconnects players and
     * calls each plug-in's onDisable before exiting.
     */
    @Override public void stop() { System.exit(0); }

    private static <T> T unsupported() {
        throw new UnsupportedOperationException();
    }

    @Override public String getName() { return unsupported(); }
    @Override public String getVersion() { return unsupported(); }
    @Override public String getTranslation(String name, Object... args) { return unsupported(); }
    @Override public ProxiedPlayer getPlayer(String name) { return unsupported(); }
    @Override public ProxiedPlayer getPlayer(UUID uuid) { return unsupported(); }
    @Override public Map<String, ServerInfo> getServers() { return unsupported(); }
    @Override public ConfigurationAdapter getConfigurationAdapter() { return unsupported(); }
    @Override public void setConfigurationAdapter(ConfigurationAdapter adapter) { unsupported(); }
    @Override public ReconnectHandler getReconnectHandler() { return unsupported(); }
    @Override public void setReconnectHandler(ReconnectHandler handler) { unsupported(); }
    @Override public void stop(String reason) { unsupported(); }
    @Override public void registerChannel(String channel) { unsupported(); }
    @Override public void unregisterChannel(String channel) { unsupported(); }
    @Override public Collection<String> getChannels() { return unsupported(); }
    @Override public String getGameVersion() { return unsupported(); }
    @Override public int getProtocolVersion() { return unsupported(); }
    @Override public ServerInfo constructServerInfo(String name, InetSocketAddress address, String motd, boolean restricted) { return unsupported(); }
    @Override public ServerInfo constructServerInfo(String name, SocketAddress address, String motd, boolean restricted) { return unsupported(); }
    @Override public int getOnlineCount() { return unsupported(); }
    @Override public void broadcast(String message) { unsupported(); }
    @Override public void broadcast(BaseComponent... message) { unsupported(); }
    @Override public void broadcast(BaseComponent message) { unsupported(); }
    @Override public Collection<ProxiedPlayer> matchPlayer(String name) { return unsupported(); }
    @Override public Title createTitle() { return unsupported(); }

}
