/*
 * Loads the plugin's YAML config into static fields that the command and both listeners read, then
 * registers that command and those listeners with the proxy. On first start it writes a default
 * config.yml into the data folder before reading it. Every message string goes through color-code
 * translation, so "&9[STAFF]" is stored as "§9[STAFF]". The config must load before any join,
 * leave or command is handled; if loading throws, the fields stay null and registration still goes
 * ahead.
 */
package org.SpigotMC.JamesJ;

import java.io.File;
import java.io.IOException;

import net.md_5.bungee.api.ChatColor;
import net.md_5.bungee.api.plugin.Plugin;
import net.md_5.bungee.config.Configuration;
import net.md_5.bungee.config.ConfigurationProvider;
import net.md_5.bungee.config.YamlConfiguration;

import org.SpigotMC.JamesJ.Commands.StaffJoinsCommand;
import org.SpigotMC.JamesJ.Events.StaffJoinEvent;
import org.SpigotMC.JamesJ.Events.StaffLeaveEvent;

public class Main
		extends Plugin {
	public static String Prefix;
	public static String NoPerm;

	/**
	 * Chooses the listeners' mode: true takes the prefix of the joiner's last BungeePerms group,
	 * and false picks a rank prefix from the staffjoins.* tier permissions.
	 */
	public static boolean isBungeePerms;

	/**
	 * Rank prefixes are used only in tier mode, where random belongs to staffjoins.other.
	 */
	public static String builder;
	public static String helper;
	public static String youtuber;
	public static String mod;
	public static String admin;
	public static String owner;
	public static String random;
	public static String header;
	/**
	 * Appended after the player's display name and a space in join and leave announcements.
	 */
	public static String joined;
	public static String left;
	public static String toggledon;
	public static String toggledoff;
	/**
	 * One YAML provider is shared for creating, saving and reading config.yml.
	 */
	public static ConfigurationProvider cp = ConfigurationProvider.getProvider(YamlConfiguration.class);
	/**
	 * The enabled plugin, set when onEnable starts.
	 */
	private static Main instance;

	public void onEnable() {
		instance = this;
		getLogger().info("Plugin is enabling....");

		// The folder must exist before createNewFile, which otherwise fails with an IOException.
		loadDirectory();
		try {
			loadConfigFile();
			getLogger().info("Config successfully enabled!");
		} catch (IOException e) {
			getLogger().severe("An error has occured. Please report this to DevSam!");
			e.printStackTrace();
			getLogger().severe("An error has occured. Please report this to DevSam!");
		}

		// getInstance already returns this, because instance is set first in onEnable.
		getProxy().getPluginManager().registerCommand(this, new StaffJoinsCommand(getInstance()));
		getProxy().getPluginManager().registerListener(this, new StaffJoinEvent());
		getProxy().getPluginManager().registerListener(this, new StaffLeaveEvent());

		// Runs after the config load so that isBungeePerms is set; it only warns, and in that mode
		// the listeners still call BungeePerms.
		if (isBungeePerms && getProxy().getPluginManager().getPlugin("BungeePerms") == null) {
			getLogger().warning("=======================[*]+[*]=======================");
			getLogger().warning("You have BungeePerms enabled, but you don't have the plugin in your plugins folder! Please install BungeePerms or disable BungeePerms in /plugins/StaffJoins/config.yml !");
			getLogger().warning("=======================[*]+[*]=======================");
		}

		getLogger().info("Enabled.");
	}

	public static Main getInstance() {
		return instance;
	}

	public void loadDirectory() {
		if (!getDataFolder().exists()) {
			// mkdir creates one level only, so the parent folder must already exist.
			getDataFolder().mkdir();
		}
	}

	public void loadConfigFile()
			throws IOException {
		File file = new File(getDataFolder(), "config.yml");
		// Defaults are written only when the file is missing; an existing file is read as it is,
		// even if some keys are absent.
		if (!file.exists()) {
			try {
				file.createNewFile();
				// The new empty file is loaded so the defaults can be set on it and saved back.
				Configuration cfg = cp.load(file);

				cfg.set("Settings.useBungeePerms", false);

				cfg.set("Language.Prefix", "&9[STAFF]");
				cfg.set("Language.NoPerms", "&cYou're not permitted to execute this command!");

				cfg.set("Ranks.YouTube", "&6[YT]");
				cfg.set("Ranks.BuildTeam", "&3[Builder]");
				cfg.set("Ranks.Helper", "&8[HELPER]");
				cfg.set("Ranks.Moderator", "&2[MOD]");
				cfg.set("Ranks.Admin", "&c[ADMIN]");
				cfg.set("Ranks.Owner", "&4[OWNER]");
				cfg.set("Ranks.Random", "&e[Use_Me_For_Another_Rank]");

				cfg.set("Messages.Header", "&6&m--------------&8[&aStaffJoins&8]&6&m--------------");
				cfg.set("Messages.ToggledOn", "&7You have toggled notifications &aon&7.");
				cfg.set("Messages.ToggledOff", "&7You have toggled notifications &coff&7.");
				cfg.set("Messages.Joined", "&7has joined.");
				cfg.set("Messages.Left", "&7has left.");

				cp.save(cfg, file);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		Configuration cfg = cp.load(file);

		// A missing key reads as false, which selects tier mode.
		isBungeePerms = cfg.getBoolean("Settings.useBungeePerms");

		// Turns & codes into section-sign codes, so "&c[ADMIN]" becomes "§c[ADMIN]" and can be
		// sent unchanged.
		Prefix = ChatColor.translateAlternateColorCodes('&', cfg.getString("Language.Prefix"));
		NoPerm = ChatColor.translateAlternateColorCodes('&', cfg.getString("Language.NoPerms"));

		youtuber = ChatColor.translateAlternateColorCodes('&', cfg.getString("Ranks.YouTube"));
		builder = ChatColor.translateAlternateColorCodes('&', cfg.getString("Ranks.BuildTeam"));
		helper = ChatColor.translateAlternateColorCodes('&', cfg.getString("Ranks.Helper"));
		mod = ChatColor.translateAlternateColorCodes('&', cfg.getString("Ranks.Moderator"));
		admin = ChatColor.translateAlternateColorCodes('&', cfg.getString("Ranks.Admin"));
		owner = ChatColor.translateAlternateColorCodes('&', cfg.getString("Ranks.Owner"));
		random = ChatColor.translateAlternateColorCodes('&', cfg.getString("Ranks.Random"));

		header = ChatColor.translateAlternateColorCodes('&', cfg.getString("Messages.Header"));
		toggledon = ChatColor.translateAlternateColorCodes('&', cfg.getString("Messages.ToggledOn"));
		toggledoff = ChatColor.translateAlternateColorCodes('&', cfg.getString("Messages.ToggledOff"));
		joined = ChatColor.translateAlternateColorCodes('&', cfg.getString("Messages.Joined"));
		left = ChatColor.translateAlternateColorCodes('&', cfg.getString("Messages.Left"));
	}
}
