/*
 * Stand-in for the BungeePerms plug-in, not the real one: it holds only what StaffJoins calls.
 */
package net.alpenblock.bungeeperms;

import java.io.File;
import java.io.IOException;

import net.md_5.bungee.api.plugin.Plugin;
import net.md_5.bungee.config.ConfigurationProvider;
import net.md_5.bungee.config.YamlConfiguration;

/**
 * The plug-in itself. When enabled it reads plugins/BungeePerms/permissions.yml.
 */
public class BungeePerms
		extends Plugin {
	private static BungeePerms instance;
	private PermissionsManager permissionsManager;

	public void onEnable() {
		instance = this;
		try {
			permissionsManager = new PermissionsManager(ConfigurationProvider.getProvider(YamlConfiguration.class)
					.load(new File(getDataFolder(), "permissions.yml")));
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}

	public static BungeePerms getInstance() {
		return instance;
	}

	public PermissionsManager getPermissionsManager() {
		return permissionsManager;
	}
}
