package org.SpigotMC.JamesJ.Events;

import net.alpenblock.bungeeperms.BungeePerms;
import net.alpenblock.bungeeperms.Group;
import net.alpenblock.bungeeperms.User;
import net.md_5.bungee.api.ProxyServer;
import net.md_5.bungee.api.chat.ComponentBuilder;
import net.md_5.bungee.api.chat.HoverEvent;
import net.md_5.bungee.api.chat.TextComponent;
import net.md_5.bungee.api.connection.ProxiedPlayer;
import net.md_5.bungee.api.event.PlayerDisconnectEvent;
import net.md_5.bungee.api.plugin.Listener;
import net.md_5.bungee.event.EventHandler;

import org.SpigotMC.JamesJ.Commands.StaffJoinsCommand;
import org.SpigotMC.JamesJ.Main;

/**
 * Mirror of StaffJoinEvent for PlayerDisconnectEvent, using the "left" message.
 */
public class StaffLeaveEvent
		implements Listener {
	@EventHandler
	public void onLeave(PlayerDisconnectEvent e) {
		ProxiedPlayer p = e.getPlayer();
		String groupname;
		if (Main.isBungeePerms) {
			groupname = "Default";
			// Finds the same last-group prefix as on join. An empty group list falls back to
			// "Default", as does a user unknown to BungeePerms (getUser returns null).
			User user = BungeePerms.getInstance().getPermissionsManager().getUser(p.getName());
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
				// The leaver needs staffjoins.send, and each receiver needs staffjoins.see and
				// must not have opted out.
				if (!p.hasPermission("staffjoins.send") || !pl.hasPermission("staffjoins.see")) {
					continue;
				}
				if (StaffJoinsCommand.canSee(pl)) {
					TextComponent t = new TextComponent();

					t.setText(Main.Prefix + prefix + p.getDisplayName() + " " + Main.left);

					// During a disconnect, getServer() is null if the player never reached a
					// backend server; such a leave has no hover.
					if (p.getServer() != null) {
						t.setHoverEvent(new HoverEvent(HoverEvent.Action.SHOW_TEXT, new ComponentBuilder("§a" + p.getDisplayName() + "§7 is connected to §a" + p.getServer().getInfo().getName()).create()));
					}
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
					// Same override order as on join: the last matching tier sets the text. With
					// no tier, the text stays empty and nothing is sent.
					if (p.hasPermission("staffjoins.admin")) {
						t.setText(Main.Prefix + admin + p.getDisplayName() + " " + Main.left);
					}
					if (p.hasPermission("staffjoins.owner")) {
						t.setText(Main.Prefix + owner + p.getDisplayName() + " " + Main.left);
					}
					if (p.hasPermission("staffjoins.mod")) {
						t.setText(Main.Prefix + mod + p.getDisplayName() + " " + Main.left);
					}
					if (p.hasPermission("staffjoins.helper")) {
						t.setText(Main.Prefix + helper + p.getDisplayName() + " " + Main.left);
					}
					if (p.hasPermission("staffjoins.youtuber")) {
						t.setText(Main.Prefix + yt + p.getDisplayName() + " " + Main.left);
					}
					if (p.hasPermission("staffjoins.builder")) {
						t.setText(Main.Prefix + build + p.getDisplayName() + " " + Main.left);
					}
					if (p.hasPermission("staffjoins.other")) {
						t.setText(Main.Prefix + random + p.getDisplayName() + " " + Main.left);
					}
					if (!t.getText().isEmpty()) {
						pl.sendMessage(t);
					}
				}
			}
		}
	}
}
