/*
 * Handles the staffjoins command and keeps the per-player opt-out set that the join and leave
 * listeners check through canSee before announcing staff to a player. A player with
 * staffjoins.command can send "toggle" to move their own UUID in or out of that set. Any other
 * argument count shows a help page, and console senders get only a one-line notice.
 */
package org.SpigotMC.JamesJ.Commands;

import java.util.concurrent.ConcurrentHashMap;

import net.md_5.bungee.api.CommandSender;
import net.md_5.bungee.api.chat.ClickEvent;
import net.md_5.bungee.api.chat.ComponentBuilder;
import net.md_5.bungee.api.chat.HoverEvent;
import net.md_5.bungee.api.chat.TextComponent;
import net.md_5.bungee.api.connection.ProxiedPlayer;
import net.md_5.bungee.api.plugin.Command;

import org.SpigotMC.JamesJ.Main;

public class StaffJoinsCommand
		extends Command {
	// UUIDs of players who have turned staff notifications off, read and changed from the proxy's
	// network threads
	private static ConcurrentHashMap<String, String> nosee = new ConcurrentHashMap<>();

	public StaffJoinsCommand(Main main) {
		// Registers the command as staffjoins with the aliases sj and staffjoin; the Main argument
		// is not kept.
		super("staffjoins", "", "sj", "staffjoin");
	}

	public void execute(CommandSender s, String[] args) {
		TextComponent text = new TextComponent();
		TextComponent header = new TextComponent();
		// The toggle is keyed on a player UUID, so non-players stop here before the cast.
		if (!(s instanceof ProxiedPlayer)) {
			text.setText("§eStaffJoins. Made by DevSam. Console cannot execute any other commands.");
			s.sendMessage(text);
			return;
		}
		ProxiedPlayer p = (ProxiedPlayer) s;

		// Only exactly one argument reaches the toggle path, and one argument other than toggle
		// sends nothing; zero, two or more arguments show the help page.
		if (args.length == 1) {
			if (args[0].equalsIgnoreCase("toggle")) {
				if (!p.hasPermission("staffjoins.command")) {
					text.setText(Main.Prefix + Main.NoPerm);
					text.setHoverEvent(new HoverEvent(HoverEvent.Action.SHOW_TEXT,
							new ComponentBuilder("§7You need the permission §cstaffjoins.command§7 to use this command! \n §7Speak to your Administator about this if you think its an error.").create()));
					p.sendMessage(text);
					return;
				}
				// A player absent from the map currently sees notifications, so they are added
				// (off); a player already present is removed (on). Only the keys matter, since
				// each value repeats its key.
				if (!canSee(p)) {
					nosee.remove(p.getUniqueId().toString());
					text.setText(Main.Prefix + Main.toggledon);
				} else {
					nosee.put(p.getUniqueId().toString(), p.getUniqueId().toString());
					text.setText(Main.Prefix + Main.toggledoff);
				}
				p.sendMessage(text);
			}
		} else {
			header.setText(Main.header);
			p.sendMessage(header);
			text.setText("§eStaffJoins§7 made by §aDevSam§7.");
			p.sendMessage(text);
			// The same component is reused for every line, so a hover or click event set here
			// stays on later lines until it is replaced.
			text.setText("§eWebsite: §7Hover");
			text.setHoverEvent(new HoverEvent(HoverEvent.Action.SHOW_TEXT,
					new ComponentBuilder("§7Click me to get the §alink§7.").create()));
			text.setClickEvent(new ClickEvent(ClickEvent.Action.OPEN_URL,
					"http://www.spigotmc.org/resources/staffjoins.447/"));
			p.sendMessage(text);
			text.setText("§eCommands:");
			p.sendMessage(text);
			text.setText("§a/sj toggle §7- Hover for Information.");
			text.setHoverEvent(new HoverEvent(HoverEvent.Action.SHOW_TEXT,
					new ComponentBuilder("§7Toggle whether you see Staff Announcements.").create()));
			text.setClickEvent(new ClickEvent(ClickEvent.Action.SUGGEST_COMMAND, "/sj toggle"));
			p.sendMessage(text);
		}
	}

	/**
	 * Returns true unless the player's UUID string is in the opt-out map, so players are opted in
	 * by default; the map is held only in memory by this class.
	 */
	public static boolean canSee(ProxiedPlayer p) {
		if (nosee.containsKey(p.getUniqueId().toString())) {
			return false;
		}
		return true;
	}
}
