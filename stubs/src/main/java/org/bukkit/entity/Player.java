package org.bukkit.entity;

import java.util.HashSet;
import java.util.Set;

import org.bukkit.command.CommandSender;
import org.bukkit.inventory.PlayerInventory;

/**
 * Stand-in for Bukkit's Player: a name, the permissions granted to it and an inventory.
 */
public class Player extends CommandSender {
	private final String name;
	private final PlayerInventory inventory = new PlayerInventory();
	public final Set<String> permissions = new HashSet<>();

	public Player(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	public PlayerInventory getInventory() {
		return inventory;
	}

	@Override
	public void sendMessage(String message) {
		System.out.println("[" + name + "] " + message);
	}

	@Override
	public boolean hasPermission(String permission) {
		// Only granted names count here; Bukkit also applies operator status and permission
		// defaults.
		return permissions.contains(permission);
	}
}
