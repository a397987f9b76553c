package org.SpigotMC.JamesJ.Events;

import net.alpenblock.bungeeperms.BungeePerms;
import net.alpenblock.bungeeperms.Group;
import net.alpenblock.bungeeperms.User;
import net.md_5.bungee.api.ProxyServer;
import net.md_5.bungee.api.chat.ComponentBuilder;
import net.md_5.bungee.api.chat.HoverEvent;
import net.md_5.bungee.api.chat.TextComponent;
import net.md_5.bungee.api.connection.ProxiedPlayer;
import net.md_5.bungee.api.event.PostLoginEvent;
import net.md_5.bungee.api.plugin.Listener;
import net.md_5.bungee.event.EventHandler;

import org.SpigotMC.JamesJ.Commands.StaffJoinsCommand;
import org.SpigotMC.JamesJ.Main;

/**
 * Announces a player's arrival on the proxy to every online player who holds staffjoins.see and
 * has not toggled notices off.
 */
public class StaffJoinEvent
		implements Listener {
	@EventHandler
	public void onJoin(PostLoginEvent e) {
		ProxiedPlayer p = e.getPlayer();
		String groupname;
		if (Main.isBungeePerms) {
			groupname = "Default";
			User user = BungeePerms.getInstance().getPermissionsManager().getUser(p.getName());
			// Takes the group whose index equals size minus 1. With no groups, or for a player
			// unknown to BungeePerms (getUser returns null), "Default" is used, and getGroup is
			// expected to find it.
			int i = 0;
			// use the user's last group
			if (user != null) {
				for (Group g : user.getGroups()) {
					if (i == user.getGroups().size() - 1) {
						groupname = g.getName();
						break;
					}
					i++;
				}
			}
			String prefix = BungeePerms.getInstance().getPermissionsManager().getGroup(groupname).getPrefix();
			for (ProxiedPlayer pl : ProxyServer.getInstance().getPlayers()) {
				// In BungeePerms mode the joiner also needs staffjoins.send. The tier mode below
				// has no such check.
				if (!p.hasPermission("staffjoins.send") || !pl.hasPermission("staffjoins.see")) {
					continue;
				}
				if (StaffJoinsCommand.canSee(pl)) {
					TextComponent t = new TextComponent();

					t.setText(Main.Prefix + prefix + p.getDisplayName() + " " + Main.joined);

					// getServer() is still null at PostLoginEvent, so the hover names the server
					// the player is being connected to.
					t.setHoverEvent(new HoverEvent(HoverEvent.Action.SHOW_TEXT, new ComponentBuilder("§a" + p.getDisplayName() + "§7 is connected to §a" + e.getTarget().getName()).create()));
					pl.sendMessage(t);
				}
			}
		} else {
			String admin = Main.admin;
			String owner = Main.owner;
			String mod = Main.mod;
			String helper = Main.helper;
			String yt = Main.youtuber;
			String random = Main.random;
			String build = Main.builder;
			for (ProxiedPlayer pl : ProxyServer.getInstance().getPlayers()) {
				if (pl.hasPermission("staffjoins.see")) {
					if (!StaffJoinsCommand.canSee(pl)) {
						continue;
					}
					TextComponent t = new TextComponent();
					// These checks do not stop at the first match. The last tier granted wins, in
					// this order: admin, owner, mod, helper, youtuber, builder, other. A joiner
					// with none of them leaves the text empty and is not announced.
					if (p.hasPermission("staffjoins.admin")) {
						t.setText(Main.Prefix + admin + p.getDisplayName() + " " + Main.joined);
					}
					if (p.hasPermission("staffjoins.owner")) {
						t.setText(Main.Prefix + owner + p.getDisplayName() + " " + Main.joined);
					}
					if (p.hasPermission("staffjoins.mod")) {
						t.setText(Main.Prefix + mod + p.getDisplayName() + " " + Main.joined);
					}
					if (p.hasPermission("staffjoins.helper")) {
						t.setText(Main.Prefix + helper + p.getDisplayName() + " " + Main.joined);
					}
					if (p.hasPermission("staffjoins.youtuber")) {
						t.setText(Main.Prefix + yt + p.getDisplayName() + " " + Main.joined);
					}
					if (p.hasPermission("staffjoins.builder")) {
						t.setText(Main.Prefix + build + p.getDisplayName() + " " + Main.joined);
					}
					if (p.hasPermission("staffjoins.other")) {
						t.setText(Main.Prefix + random + p.getDisplayName() + " " + Main.joined);
					}
					if (!t.getText().isEmpty()) {
						pl.sendMessage(t);
					}
				}
			}
		}
	}
}
