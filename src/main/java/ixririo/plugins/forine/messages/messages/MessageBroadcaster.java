package ixririo.plugins.forine.messages.messages;

import java.util.Iterator;
import java.util.List;
import java.util.function.Function;
import java.util.stream.Collectors;

import net.md_5.bungee.BungeeCord;
import net.md_5.bungee.api.config.ServerInfo;
import net.md_5.bungee.api.connection.ProxiedPlayer;
import net.md_5.bungee.api.connection.Server;
import net.md_5.bungee.config.Configuration;

import ixririo.plugins.forine.messages.ForineMessages;

/**
 * Time-tabling message broadcaster.
 */
public class MessageBroadcaster implements Runnable {

	/**
	 * Servers to which messages should be broadcasted.
	 */
	private List<ServerInfo> servers;

	/**
	 * All messages that should be broadcasted.
	 */
	private List<String> messages;

	/**
	 * Delay between messages, in seconds.
	 */
	private int delay;

	/**
	 * Iterator that is used to determine next message to be broadcasted.
	 */
	private Iterator<String> iterator;

	/**
	 * Flag that is set when broadcaster should stop.
	 */
	private boolean stopped;

	/**
	 * Creates new <code>MessageBroadcaster</code>, reading all options from config.
	 *
	 * @param config Config to read options from
	 */
	public MessageBroadcaster(Configuration config) {
		Function<String, ServerInfo> mapper = BungeeCord.getInstance()::getServerInfo;
		servers = config.getStringList("servers").stream().map(mapper).collect(Collectors.toList());
		messages = config.getStringList("messages");
		delay = config.getInt("delaySeconds");
		for (int i = 0; i < messages.size(); ++i) {
			messages.set(i, messages.get(i).replace("///", "\n").replace('&', '§'));
		}
		// Fields must be set before this call, because the loop starts on a scheduler thread as
		// soon as the object is constructed.
		BungeeCord.getInstance().getScheduler().runAsync(ForineMessages.getInstance(), this);
	}

	/**
	 * Sets the flag that stops broadcaster as soon as possible.
	 */
	public void stop() {
		// The flag is only checked after a full sleep and send, so one more message may still go
		// out.
		stopped = true;
	}

	@Override
	public void run() {
		while (!stopped) {
			try {
				// Sleeping comes first, so with delaySeconds = 30 the first message appears 30
				// seconds (30000 ms) after start.
				Thread.sleep(delay * 1000);
			} catch (InterruptedException e) {
				break;
			}
			// Restarting at the end cycles through the messages in order.
			if (iterator == null || !iterator.hasNext()) {
				iterator = messages.iterator();
			}
			// With no messages configured, the loop only sleeps.
			if (iterator.hasNext()) {
				String message = iterator.next();
				for (ProxiedPlayer player : BungeeCord.getInstance().getPlayers()) {
					Server server = player.getServer();
					// Players without a current server are skipped.
					if (server != null && servers.contains(server.getInfo())) {
						player.sendMessages(message);
					}
				}
			}
		}
	}

	/**
	 * Returns the list of servers where broadcaster sends messages.
	 *
	 * @return Servers
	 */
	public List<ServerInfo> getServers() {
		return servers;
	}

}
