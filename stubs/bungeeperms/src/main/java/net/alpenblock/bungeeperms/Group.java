/*
 * Stand-in for the BungeePerms plug-in, not the real one: it holds only what StaffJoins calls.
 */
package net.alpenblock.bungeeperms;

public class Group {
	private final String name;
	private final String prefix;

	public Group(String name, String prefix) {
		this.name = name;
		this.prefix = prefix;
	}

	public String getName() {
		return name;
	}

	public String getPrefix() {
		return prefix;
	}
}
