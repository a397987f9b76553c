/*
 * Stand-in for the BungeePerms plug-in, not the real one: it holds only what StaffJoins calls.
 */
package net.alpenblock.bungeeperms;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.md_5.bungee.config.Configuration;

/**
 * The groups and users of permissions.yml: groups.NAME.prefix, and users.NAME as a list of group
 * names.
 */
public class PermissionsManager {
	private final Map<String, Group> groups = new HashMap<>();
	private final Map<String, User> users = new HashMap<>();

	public PermissionsManager(Configuration cfg) {
		Configuration g = cfg.getSection("groups");
		for (String name : g.getKeys()) {
			groups.put(name, new Group(name, g.getString(name + ".prefix")));
		}
		Configuration u = cfg.getSection("users");
		for (String name : u.getKeys()) {
			List<Group> list = new ArrayList<>();
			for (String group : u.getStringList(name)) {
				list.add(groups.get(group));
			}
			users.put(name, new User(list));
		}
	}

	/**
	 * Null for a name that permissions.yml does not hold.
	 */
	public User getUser(String name) {
		return users.get(name);
	}

	public Group getGroup(String name) {
		return groups.get(name);
	}
}
