package org.bukkit.inventory;

import java.util.EnumMap;
import java.util.Map;

import org.bukkit.Material;

/**
 * Stand-in for Bukkit's PlayerInventory: how many of each item a player holds.
 */
public class PlayerInventory {
	private final Map<Material, Integer> items = new EnumMap<>(Material.class);

	public boolean containsAtLeast(ItemStack item, int amount) {
		return items.getOrDefault(item.type, 0) >= amount;
	}

	public void addItem(ItemStack item) {
		items.merge(item.type, item.amount, Integer::sum);
	}

	public void removeItem(ItemStack item) {
		int left = items.getOrDefault(item.type, 0) - item.amount;
		if (left > 0) {
			items.put(item.type, left);
		} else {
			items.remove(item.type);
		}
	}

	@Override
	public String toString() {
		return items.toString();
	}
}
