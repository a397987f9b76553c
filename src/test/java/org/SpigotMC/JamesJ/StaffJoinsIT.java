package org.SpigotMC.JamesJ;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.TimeUnit;
import java.util.regex.Pattern;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Runs the stand-in proxy with the built jars in a fresh server folder, on typed lines as a user
 * would, and reads what it prints.
 */
public class StaffJoinsIT {
	private static final String PERMISSIONS = "groups:\n  Default:\n    prefix: '[Guest] '\n  mod:\n    prefix: '[Mod] '\n"
			+ "  admin:\n    prefix: '[Admin] '\nusers:\n  V: []\n  Bob: [mod, admin]\n  Carl: []\n  Dan: [admin]\n";
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();
	private File dir;

	@Before
	public void serverFolder()
			throws Exception {
		dir = tmp.getRoot();
		new File(dir, "plugins").mkdir();
		Files.copy(new File("target/StaffJoins.jar").toPath(), new File(dir, "plugins/StaffJoins.jar").toPath());
	}

	private String run(String... lines)
			throws Exception {
		File out = new File(dir, "out.txt");
		Process proxy = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-jar",
				new File("stubs/bungeecord/target/bungeecord-standin.jar").getAbsolutePath())
				.directory(dir).redirectErrorStream(true).redirectOutput(out).start();
		try (Writer in = new OutputStreamWriter(proxy.getOutputStream(), StandardCharsets.UTF_8)) {
			for (String line : lines) {
				in.write(line + "\n");
			}
		}
		if (!proxy.waitFor(60, TimeUnit.SECONDS)) {
			proxy.destroyForcibly();
			fail("the proxy did not stop");
		}
		return read(out);
	}

	private static String read(File file)
			throws Exception {
		return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
	}

	/**
	 * Edits config.yml, which a first run writes with its defaults.
	 */
	private File config(String from, String to)
			throws Exception {
		File file = new File(dir, "plugins/StaffJoins/config.yml");
		if (!file.exists()) {
			run();
		}
		Files.write(file.toPath(), read(file).replace(from, to).getBytes(StandardCharsets.UTF_8));
		return file;
	}

	private void bungeePerms()
			throws Exception {
		config("useBungeePerms: false", "useBungeePerms: true");
		Files.copy(new File("stubs/bungeeperms/target/BungeePerms.jar").toPath(), new File(dir, "plugins/BungeePerms.jar").toPath());
		new File(dir, "plugins/BungeePerms").mkdir();
		Files.write(new File(dir, "plugins/BungeePerms/permissions.yml").toPath(), PERMISSIONS.getBytes(StandardCharsets.UTF_8));
	}

	private static int count(String out, String text) {
		return out.split(Pattern.quote(text), -1).length - 1;
	}

	@Test
	public void enableWritesDefaultConfigAndRegistersCommandWithAliases()
			throws Exception {
		String out = run("staffjoins", "sj", "staffjoin");
		assertTrue(out.contains("[StaffJoins] Config successfully enabled!"));
		assertTrue(out.contains("[StaffJoins] Enabled."));
		assertEquals(3, count(out, "CONSOLE <- "));
		String cfg = read(new File(dir, "plugins/StaffJoins/config.yml"));
		for (String key : new String[]{"useBungeePerms: false", "Prefix: '&9[STAFF]'", "NoPerms:", "YouTube:", "BuildTeam:", "Helper:",
				"Moderator:", "Admin:", "Owner:", "Random:", "Header:", "ToggledOn:", "ToggledOff:", "Joined:", "Left:"}) {
			assertTrue(key, cfg.contains(key));
		}
	}

	@Test
	public void editedConfigIsReadAsItStandsAndNotRewritten()
			throws Exception {
		config("'&9[STAFF]'", "'&a(Staff) '");
		File file = config("'&2[MOD]'", "'{Mod} '");
		String edited = read(file);
		String out = run("join V staffjoins.see", "join Bob staffjoins.mod");
		assertTrue(out.contains("V <- {\"text\":\"§a(Staff) {Mod} Bob §7has joined.\"}"));
		assertEquals(edited, read(file));
	}

	@Test
	public void bungeePermsWarningOnlyWhenThePluginIsMissing()
			throws Exception {
		String warning = "You have BungeePerms enabled, but you don't have the plugin in your plugins folder!";
		config("useBungeePerms: false", "useBungeePerms: true");
		assertTrue(run().contains(warning));
		bungeePerms();
		assertFalse(run().contains(warning));
	}

	@Test
	public void consoleGetsOnlyTheCreditLine()
			throws Exception {
		assertTrue(run("sj toggle").contains("CONSOLE <- {\"text\":\"§eStaffJoins. Made by DevSam. Console cannot execute any other commands.\"}"));
	}

	@Test
	public void helpForNoArgumentOrTwoAndNothingForAnUnknownOne()
			throws Exception {
		String out = run("join A", "chat A /sj", "chat A /sj foo", "chat A /sj a b");
		assertEquals(2, count(out, "A <- {\"text\":\"§6§m--------------§8[§aStaffJoins§8]§6§m--------------\"}"));
		assertEquals(2, count(out, "{\"action\":\"open_url\",\"value\":\"http://www.spigotmc.org/resources/staffjoins.447/\"},"
				+ "\"hoverEvent\":{\"action\":\"show_text\",\"value\":[{\"text\":\"§7Click me to get the §alink§7.\"}]},\"text\":\"§eWebsite: §7Hover\"}"));
		assertEquals(2, count(out, "{\"action\":\"suggest_command\",\"value\":\"/sj toggle\"},\"hoverEvent\":{\"action\":\"show_text\","
				+ "\"value\":[{\"text\":\"§7Toggle whether you see Staff Announcements.\"}]},\"text\":\"§a/sj toggle §7- Hover for Information.\"}"));
	}

	@Test
	public void toggleNeedsPermissionAndStopsNoticesUntilToggledBack()
			throws Exception {
		String out = run("join A staffjoins.see", "join B staffjoins.see staffjoins.command", "chat A /sj toggle", "chat B /sj toggle",
				"join C staffjoins.mod", "chat B /sj toggle", "quit C");
		assertTrue(out.contains("\"text\":\"§9[STAFF]§cYou\\u0027re not permitted to execute this command!\"}"));
		assertTrue(out.contains("B <- {\"text\":\"§9[STAFF]§7You have toggled notifications §coff§7.\"}"));
		assertTrue(out.contains("A <- {\"text\":\"§9[STAFF]§2[MOD]C §7has joined.\"}"));
		assertFalse(out.contains("B <- {\"text\":\"§9[STAFF]§2[MOD]C §7has joined.\"}"));
		assertTrue(out.contains("B <- {\"text\":\"§9[STAFF]§7You have toggled notifications §aon§7.\"}"));
		assertTrue(out.contains("B <- {\"text\":\"§9[STAFF]§2[MOD]C §7has left.\"}"));
	}

	@Test
	public void joinNoticeTakesTheLastTierAndReachesOnlyViewers()
			throws Exception {
		String out = run("join V staffjoins.see", "join N", "join J staffjoins.builder staffjoins.admin staffjoins.owner", "join Z");
		assertTrue(out.contains("V <- {\"text\":\"§9[STAFF]§3[Builder]J §7has joined.\"}"));
		assertFalse(out.contains("V <- {\"text\":\"\"}"));
		assertFalse(out.contains("N <- "));
	}

	@Test
	public void leaveNoticeTakesTheLastTier()
			throws Exception {
		String out = run("join V staffjoins.see", "join J staffjoins.other staffjoins.youtuber", "quit J", "quit V");
		assertTrue(out.contains("V <- {\"text\":\"§9[STAFF]§e[Use_Me_For_Another_Rank]J §7has left.\"}"));
		assertFalse(out.contains("V <- {\"text\":\"\"}"));
	}

	@Test
	public void bungeePermsJoinUsesLastGroupPrefixForSendersOnly()
			throws Exception {
		bungeePerms();
		String out = run("join V staffjoins.see", "join Bob staffjoins.send", "join Carl staffjoins.send", "join Dan", "join Eve staffjoins.send");
		assertTrue(out.contains("V <- {\"hoverEvent\":{\"action\":\"show_text\",\"value\":[{\"text\":\"§aBob§7 is connected to §alobby\"}]},"
				+ "\"text\":\"§9[STAFF][Admin] Bob §7has joined.\"}"));
		assertTrue(out.contains("\"text\":\"§9[STAFF][Guest] Carl §7has joined.\"}"));
		assertFalse(out.contains("Dan §7has joined."));
		assertTrue(out.contains("\"text\":\"§9[STAFF][Guest] Eve §7has joined.\"}"));
	}

	@Test
	public void bungeePermsLeaveNamesTheServer()
			throws Exception {
		bungeePerms();
		String out = run("join V staffjoins.see", "join Bob staffjoins.send", "quit Bob", "join Eve staffjoins.send", "quit Eve");
		assertTrue(out.contains("V <- {\"hoverEvent\":{\"action\":\"show_text\",\"value\":[{\"text\":\"§aBob§7 is connected to §alobby\"}]},"
				+ "\"text\":\"§9[STAFF][Admin] Bob §7has left.\"}"));
		assertTrue(out.contains("\"text\":\"§9[STAFF][Guest] Eve §7has left.\"}"));
	}
}
