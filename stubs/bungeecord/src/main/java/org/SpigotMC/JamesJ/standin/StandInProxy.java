/*
 * Stand-in for the BungeeCord proxy, not the real one: no network and no Minecraft clients. It
 * loads plugins/ with the API's own PluginManager and plays the console and the players from lines
 * typed on standard input.
 */
package org.SpigotMC.JamesJ.standin;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileDescriptor;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.net.InetSocketAddress;
import java.net.SocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;
import java.util.logging.SimpleFormatter;

import net.md_5.bungee.api.CommandSender;
import net.md_5.bungee.api.ProxyConfig;
import net.md_5.bungee.api.ProxyServer;
import net.md_5.bungee.api.ReconnectHandler;
import net.md_5.bungee.api.Title;
import net.md_5.bungee.api.chat.BaseComponent;
import net.md_5.bungee.api.chat.TextComponent;
import net.md_5.bungee.api.config.ConfigurationAdapter;
import net.md_5.bungee.api.config.ServerInfo;
import net.md_5.bungee.api.connection.ProxiedPlayer;
import net.md_5.bungee.api.connection.Server;
import net.md_5.bungee.api.event.PlayerDisconnectEvent;
import net.md_5.bungee.api.event.PostLoginEvent;
import net.md_5.bungee.api.plugin.PluginManager;
import net.md_5.bungee.api.scheduler.TaskScheduler;
import net.md_5.bungee.chat.ComponentSerializer;

/**
 * Reads lines until standard input ends: "join NAME [PERMISSION...]", "quit NAME",
 * "chat NAME /COMMAND [ARGS]", or else a console command. Every message that a player or the
 * console receives is printed as "NAME <- " and the component's JSON.
 */
public class StandInProxy
		extends ProxyServer {
	private final Logger logger = Logger.getLogger("StandInProxy");
	private final PluginManager pluginManager;
	private final Map<String, ProxiedPlayer> players = new LinkedHashMap<>();
	private final ServerInfo lobby = stand(ServerInfo.class, (o, m, a) -> m.getName().equals("getName") ? "lobby" : null);
	private final CommandSender console = stand(CommandSender.class, new Player("CONSOLE", null));
	private final ProxyConfig config = stand(ProxyConfig.class, (o, m, a) -> m.getName().equals("isLogCommands") ? false : null);

	public StandInProxy() {
		logger.setUseParentHandlers(false);
		logger.addHandler(new Handler() {
			public void publish(LogRecord r) {
				System.out.println(r.getLevel() + ": " + new SimpleFormatter().formatMessage(r));
				if (r.getThrown() != null) {
					r.getThrown().printStackTrace(System.out);
				}
			}

			public void flush() {
			}

			public void close() {
			}
		});
		pluginManager = new PluginManager(this);
	}

	public static void main(String[] args)
			throws IOException {
		System.setOut(new PrintStream(new FileOutputStream(FileDescriptor.out), true, "UTF-8"));
		StandInProxy proxy = new StandInProxy();
		ProxyServer.setInstance(proxy);
		proxy.getPluginsFolder().mkdir();
		proxy.pluginManager.detectPlugins(proxy.getPluginsFolder());
		proxy.pluginManager.loadPlugins();
		proxy.pluginManager.enablePlugins();
		BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
		for (String line; (line = in.readLine()) != null;) {
			proxy.type(line);
		}
		proxy.stop();
	}

	private void type(String line) {
		String[] words = line.split(" ");
		if (words[0].equals("join")) {
			Player player = new Player(words[1], new HashSet<>(Arrays.asList(words).subList(2, words.length)));
			ProxiedPlayer p = stand(ProxiedPlayer.class, player);
			players.put(words[1], p);
			// As on a real proxy, the player reaches its server only once PostLoginEvent is done.
			pluginManager.callEvent(new PostLoginEvent(p, lobby, (event, error) -> player.server = stand(Server.class,
					(o, m, a) -> m.getName().equals("getInfo") ? event.getTarget() : null)));
		} else if (words[0].equals("quit")) {
			pluginManager.callEvent(new PlayerDisconnectEvent(players.get(words[1])));
			players.remove(words[1]);
		} else if (words[0].equals("chat")) {
			String text = line.substring(line.indexOf(' ', 5) + 1);
			if (text.startsWith("/")) {
				pluginManager.dispatchCommand(players.get(words[1]), text.substring(1));
			}
		} else if (!pluginManager.dispatchCommand(console, line)) {
			logger.info("Command not found");
		}
	}

	@SuppressWarnings("unchecked")
	private static <T> T stand(Class<T> type, InvocationHandler answers) {
		return (T) Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type}, answers);
	}

	/**
	 * Answers a player's calls, or the console's when permissions is null: it holds them all.
	 */
	private static class Player
			implements InvocationHandler {
		private final String name;
		private final Set<String> permissions;
		private Server server;

		Player(String name, Set<String> permissions) {
			this.name = name;
			this.permissions = permissions;
		}

		public Object invoke(Object proxy, Method m, Object[] a) {
			switch (m.getName()) {
				case "getName":
				case "getDisplayName":
				case "toString":
					return name;
				case "getUniqueId":
					return UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
				case "hasPermission":
					return permissions == null || permissions.contains(a[0]);
				case "getServer":
					return server;
				case "sendMessage":
					Object message = a[a.length - 1];
					if (message instanceof String) {
						message = TextComponent.fromLegacy((String) message);
					}
					System.out.println(name + " <- " + (message instanceof BaseComponent
							? ComponentSerializer.toString((BaseComponent) message)
							: ComponentSerializer.toString((BaseComponent[]) message)));
					return null;
				default:
					// Any player or console method not listed above throws here, where a real
					// BungeeCord player or console answers it.
					throw new UnsupportedOperationException(m.getName());
			}
		}
	}

	public String getName() {
		return "StandInProxy";
	}

	public String getVersion() {
		return "stand-in";
	}

	public String getTranslation(String name, Object... args) {
		// Returns the key unchanged, whereas BungeeCord formats the message that the key names in
		// its translation bundle with the arguments.
		return name;
	}

	public Logger getLogger() {
		return logger;
	}

	public Collection<ProxiedPlayer> getPlayers() {
		return players.values();
	}

	public ProxiedPlayer getPlayer(String name) {
		return players.get(name);
	}

	public ProxiedPlayer getPlayer(UUID uuid) {
		// Always null in this stub, unlike BungeeCord, which looks the connected player up by
		// unique id.
		return null;
	}

	public Map<String, ServerInfo> getServers() {
		return Collections.singletonMap("lobby", lobby);
	}

	public ServerInfo getServerInfo(String name) {
		return getServers().get(name);
	}

	public PluginManager getPluginManager() {
		return pluginManager;
	}

	public ConfigurationAdapter getConfigurationAdapter() {
		return null;
	}

	public void setConfigurationAdapter(ConfigurationAdapter adapter) {
	}

	public ReconnectHandler getReconnectHandler() {
		return null;
	}

	public void setReconnectHandler(ReconnectHandler handler) {
	}

	public void stop() {
		// Exits the JVM at once, without disabling plugins first as BungeeCord's stop does, so
		// plugins' onDisable never runs here.
		System.exit(0);
	}

	public void stop(String reason) {
		stop();
	}

	public void registerChannel(String channel) {
	}

	public void unregisterChannel(String channel) {
	}

	public Collection<String> getChannels() {
		return Collections.emptyList();
	}

	public String getGameVersion() {
		return null;
	}

	public int getProtocolVersion() {
		return 0;
	}

	public ServerInfo constructServerInfo(String name, InetSocketAddress address, String motd, boolean restricted) {
		return null;
	}

	public ServerInfo constructServerInfo(String name, SocketAddress address, String motd, boolean restricted) {
		return null;
	}

	public CommandSender getConsole() {
		return console;
	}

	public File getPluginsFolder() {
		return new File("plugins");
	}

	public TaskScheduler getScheduler() {
		// Null in this stub, unlike BungeeCord's task scheduler, so a plugin that schedules a task
		// gets a NullPointerException.
		return null;
	}

	public int getOnlineCount() {
		return players.size();
	}

	/**
	 * The three broadcast methods send nothing here, unlike BungeeCord, which sends the message to
	 * every connected player.
	 */
	public void broadcast(String message) {
	}

	public void broadcast(BaseComponent... message) {
	}

	public void broadcast(BaseComponent message) {
	}

	public Collection<String> getDisabledCommands() {
		return Collections.emptyList();
	}

	public ProxyConfig getConfig() {
		return config;
	}

	public Collection<ProxiedPlayer> matchPlayer(String match) {
		// Null here, unlike BungeeCord, which returns the players whose names match.
		return null;
	}

	public Title createTitle() {
		return null;
	}

	public Unsafe unsafe() {
		return null;
	}
}
