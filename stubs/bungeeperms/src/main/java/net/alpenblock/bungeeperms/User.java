/*
 * Stand-in for the BungeePerms plug-in, not the real one: it holds only what StaffJoins calls.
 */
package net.alpenblock.bungeeperms;

import java.util.List;

public class User {
	private final List<Group> groups;

	public User(List<Group> groups) {
		this.groups = groups;
	}

	/**
	 * In the order permissions.yml lists them.
	 */
	public List<Group> getGroups() {
		return groups;
	}
}
