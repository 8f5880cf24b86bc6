package org.bukkit;

import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

/**
 * Stand-in for Bukkit's static access to the running server.
 */
public final class Bukkit {
	static Server server;

	public static Player getPlayer(String name) {
		return server.players.get(name);
	}

	public static CommandSender getConsoleSender() {
		return server.console;
	}
}
