/*
 * Integration tests that load the itemsafe plug-in into a Server in a fresh temporary folder, type
 * console and player lines at it, and check both the printed text and the rows of the itemsafe
 * table. Standard output is redirected into a buffer before each test, so run can return exactly
 * what one batch of lines printed. Tests that touch the database call enable first, which empties
 * the table and keeps the plug-in's own connection for querying.
 */
package au.com.melneno.itemsafe;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.List;

import org.bukkit.Server;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Drives the plug-in through the stand-in server's console, against the MariaDB that .ci/run starts.
 */
class itemsafeTest {
	@TempDir
	File folder;
	ByteArrayOutputStream out = new ByteArrayOutputStream();
	Server server;
	Connection connection;

	@BeforeEach
	void start() throws Exception {
		// Autoflush keeps out up to date after every println from the plug-in and the Server.
		System.setOut(new PrintStream(out, true));
		// Constructing a Server also makes it the one Bukkit's static methods use, so each test
		// starts with no players or permissions.
		server = new Server(folder);
	}

	void enable() throws Exception {
		// This shares the plug-in's own connection, so closing it later also cuts the plug-in off
		// from the database.
		connection = ((itemsafe) server.load()).sql.getConnection();
		// The table outlives each TempDir, so without this, rows from earlier tests would break
		// the rows assertions.
		connection.createStatement().executeUpdate("DELETE FROM itemsafe");
	}

	/** Runs the console lines and returns what they printed. */
	String run(String... lines) {
		// After the reset, the returned text holds only these lines' output, while out.toString()
		// elsewhere sees everything printed since the last reset.
		out.reset();
		for (String line : lines) {
			server.run(line);
		}
		return out.toString();
	}

	/** The stored quantities of each row for this player and item. */
	List<Integer> rows(String player, String item) throws Exception {
		PreparedStatement query = connection.prepareStatement("SELECT quantity FROM itemsafe WHERE playername = ? AND item = ?");
		query.setString(1, player);
		query.setString(2, item);
		ResultSet result = query.executeQuery();
		List<Integer> rows = new ArrayList<>();
		// Each matching row adds one entry, so a result of [5] also shows that repeated adds
		// merged into a single row.
		while (result.next()) {
			rows.add(result.getInt(1));
		}
		return rows;
	}

	@Test
	void enablingWritesConfigAndOpensTheTable() throws Exception {
		enable();
		assertTrue(new File(folder, "itemsafe/config.yml").exists());
		assertTrue(out.toString().contains("INFO [itemsafe] Successfully loaded!"));
		// The console's messages print with no name prefix, so the bare usage line is the whole
		// output.
		assertEquals("Usage: /itemsafe <add/remove> <item> {quantity} {name}\n", run("itemsafe"));
	}

	@Test
	void unreachableDatabaseDisablesThePlugin() throws Exception {
		new File(folder, "itemsafe").mkdirs();
		// With port 1 the database can't be reached, so the assertion expects the failure to be
		// logged and the plug-in to disable itself.
		Files.writeString(new File(folder, "itemsafe/config.yml").toPath(), "host: localhost\nport: 1\ndatabase: itemsafe\nuser: itemsafe\npassword: itemsafe\n");
		server.load();
		assertTrue(out.toString().contains("SEVERE [itemsafe] Failed to connect MySQL!\nINFO [itemsafe] Successfully UNloaded!"));
		// Server.dispatch looks up commands only while the plug-in is enabled, so a disabled
		// plug-in shows up as an unknown command.
		assertEquals("Unknown command: itemsafe\n", run("itemsafe add diamond 1 Steve"));
	}

	@Test
	void playerAddsItems() throws Exception {
		enable();
		// Adding 4 and then one more (no quantity, upper-case name) leaves Steve 5 in hand and 5
		// stored.
		String said = run("give Steve diamond 10", "perm Steve itemsafe.add", "Steve /itemsafe add diamond 4", "Steve /itemsafe add DIAMOND", "inv Steve");
		assertTrue(said.contains("[Steve] Added DIAMONDs"));
		assertTrue(said.contains("Steve has {DIAMOND=5}"));
		assertEquals(List.of(5), rows("Steve", "DIAMOND"));
		// This brings the row to 2147483645, so Steve's add of 5 would pass the int range; neither
		// that add nor the one after the close may take his diamonds, so 5 remain.
		run("itemsafe add diamond 2147483640 Steve", "Steve /itemsafe add diamond 5");
		connection.close();
		assertTrue(run("Steve /itemsafe add diamond 5", "inv Steve").contains("Steve has {DIAMOND=5}"));
	}

	@Test
	void playerRemovesItems() throws Exception {
		enable();
		run("give Steve stone 5", "perm Steve itemsafe.add", "perm Steve itemsafe.remove", "Steve /itemsafe add stone 5");
		assertTrue(run("Steve /itemsafe remove stone 2").contains("[Steve] Removed STONEs"));
		assertEquals(List.of(3), rows("Steve", "STONE"));
		// Asking for 8 with 3 stored hands back the 3 (2 in hand + 3 = 5) and deletes the row.
		run("Steve /itemsafe remove stone 8", "inv Steve");
		assertTrue(out.toString().contains("Steve has {STONE=5}"));
		assertEquals(List.of(), rows("Steve", "STONE"));
		// 2304 dirt is 36 × 64 and fills every slot, so the 2 stone can't be returned and the row
		// must stay at 5.
		run("Steve /itemsafe add stone 5", "give Steve dirt 2304", "Steve /itemsafe remove stone 2");
		assertEquals(List.of(5), rows("Steve", "STONE"));
	}

	@Test
	void adminActsForAnotherPlayer() throws Exception {
		enable();
		run("give Alex dirt 3", "perm Steve itemsafe.admin", "perm Steve itemsafe.add", "Steve /itemsafe add dirt 3 Alex", "inv Alex");
		// The confirmation carries Alex's prefix, so it is sent to the target player rather than
		// to Steve.
		assertTrue(out.toString().contains("[Alex] Added DIRTs\nAlex has {}"));
		assertEquals(List.of(3), rows("Alex", "DIRT"));
		assertEquals(List.of(), rows("Steve", "DIRT"));
	}

	@Test
	void consoleCreditsAndDebitsStoredItems() throws Exception {
		enable();
		// The console adds 10 while Steve holds only 2, so console adds credit the row without
		// taking items.
		run("give Steve diamond 2", "itemsafe add diamond 5 Steve", "itemsafe add diamond 5 Steve");
		assertEquals(List.of(10), rows("Steve", "DIAMOND"));
		// Steve still holds 2, so a console remove debits the row without handing items out.
		assertTrue(run("itemsafe remove diamond 4 Steve", "inv Steve").contains("Removed DIAMONDs\nSteve has {DIAMOND=2}"));
		assertEquals(List.of(6), rows("Steve", "DIAMOND"));
		// 6 + 2147483647 is beyond the int range, so the add is refused and the row stays at 6.
		assertEquals("Failed to store DIAMONDs\n", run("itemsafe add diamond 2147483647 Steve"));
		run("itemsafe remove diamond 6 Steve");
		assertEquals(List.of(), rows("Steve", "DIAMOND"));
	}

	@Test
	void refusals() throws Exception {
		enable();
		run("give Steve diamond 2", "perm Steve itemsafe.add", "perm Steve itemsafe.remove");
		assertEquals("[Steve] Not Enough DIAMONDs\n", run("Steve /itemsafe add diamond 3"));
		assertEquals("[Steve] No DIAMONDs\n", run("Steve /itemsafe remove diamond"));
		assertEquals("[Alex] Access denied\n", run("Alex /itemsafe add diamond"));
		assertEquals("[Alex] Access denied\n", run("Alex /itemsafe remove diamond"));
		assertEquals("[Alex] Access denied\n", run("Alex /itemsafe add diamond 1 Steve"));
		// Nobody has never appeared in a line, so Server has no such player and the admin is told
		// they are offline.
		assertEquals("[Steve] Player Offline\n", run("perm Steve itemsafe.admin", "Steve /itemsafe add diamond 1 Nobody"));
		assertEquals("Player Offline\n", run("itemsafe add diamond 1 Nobody"));
		assertEquals(List.of(), rows("Steve", "DIAMOND"));
	}

	@Test
	void usageLines() throws Exception {
		enable();
		String usage = "Usage: /itemsafe <add/remove> <item> {quantity} {name}\n";
		// Too few words, an extra word, a zero quantity and an unknown action each get the usage
		// line.
		for (String line : new String[] {"Steve /itemsafe add", "Steve /itemsafe add diamond 1 Steve x", "Steve /itemsafe add diamond 0", "Steve /itemsafe take diamond"}) {
			assertEquals("[Steve] " + usage, run(line), line);
		}
		assertEquals(usage, run("itemsafe add diamond 1"));
	}
}
