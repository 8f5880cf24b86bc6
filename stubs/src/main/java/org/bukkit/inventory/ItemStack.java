package org.bukkit.inventory;

import org.bukkit.Material;

/**
 * Stand-in for Bukkit's ItemStack: an amount of one item.
 */
public class ItemStack {
	final Material type;
	final int amount;

	public ItemStack(Material type) {
		this(type, 1);
	}

	public ItemStack(Material type, int amount) {
		this.type = type;
		this.amount = amount;
	}

	public int getAmount() {
		return amount;
	}
}
