package org.bukkit;

import java.io.File;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.Scanner;

import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.yaml.snakeyaml.Yaml;

/**
 * Stand-in for a Bukkit server: it loads the plug-in that the plugin.yml on its classpath names,
 * enables it, and runs the lines typed at its console until "stop".
 */
public class Server {
	final Map<String, Player> players = new HashMap<>();
	final CommandSender console = new CommandSender();
	private final PluginManager pluginManager = new PluginManager();
	private final File pluginFolder;
	private JavaPlugin plugin;

	public Server(File pluginFolder) {
		this.pluginFolder = pluginFolder;
		Bukkit.server = this;
	}

	public PluginManager getPluginManager() {
		return pluginManager;
	}

	public JavaPlugin load() throws Exception {
		Map<String, Object> description = new Yaml().load(getClass().getClassLoader().getResourceAsStream("plugin.yml"));
		plugin = (JavaPlugin) Class.forName((String) description.get("main")).getDeclaredConstructor().newInstance();
		plugin.init(this, description, new File(pluginFolder, (String) description.get("name")));
		plugin.setEnabled(true);
		return plugin;
	}

	/**
	 * Runs one console line: "give <player> <item> <amount>", "perm <player> <permission>",
	 * "inv <player>", "<player> /<command> <args>" typed by that player, or else a command typed at
	 * the console. A player named here is online from then on.
	 */
	public void run(String line) {
		String[] words = line.trim().split(" +");
		try {
			if (words[0].equals("give")) {
				player(words[1]).getInventory().addItem(new ItemStack(Material.matchMaterial(words[2]), Integer.parseInt(words[3])));
			} else if (words[0].equals("perm")) {
				player(words[1]).permissions.add(words[2]);
			} else if (words[0].equals("inv")) {
				System.out.println(words[1] + " has " + player(words[1]).getInventory());
			} else if (words.length > 1 && words[1].startsWith("/")) {
				dispatch(player(words[0]), line.substring(line.indexOf('/') + 1));
			} else {
				dispatch(console, line);
			}
		} catch (Exception e) {
			System.out.println(e);
		}
	}

	private Player player(String name) {
		return players.computeIfAbsent(name, Player::new);
	}

	private void dispatch(CommandSender sender, String text) {
		String[] words = text.trim().split(" +");
		Command command = plugin.isEnabled() ? plugin.getCommand(words[0]) : null;
		if (command == null) {
			System.out.println("Unknown command: " + words[0]);
		} else {
			command.execute(sender, words[0], Arrays.copyOfRange(words, 1, words.length));
		}
	}

	public void stop() {
		pluginManager.disablePlugin(plugin);
	}

	public static void main(String[] args) throws Exception {
		Server server = new Server(new File("plugins"));
		server.load();
		Scanner in = new Scanner(System.in);
		while (in.hasNextLine()) {
			String line = in.nextLine();
			if (line.equals("stop")) {
				break;
			}
			server.run(line);
		}
		server.stop();
	}
}
