package org.bukkit.command;

/**
 * Stand-in for Bukkit's CommandSender. As it is, it is the server console, which prints what it is
 * sent and has every permission.
 */
public class CommandSender {
	public void sendMessage(String message) {
		System.out.println(message);
	}

	public boolean hasPermission(String permission) {
		return true;
	}
}
