package org.bukkit.inventory;

import java.util.EnumMap;
import java.util.HashMap;
import java.util.Map;

import org.bukkit.Material;

/**
 * Stand-in for Bukkit's PlayerInventory: how many of each item a player holds, in 36 slots of 64.
 */
public class PlayerInventory {
	private final Map<Material, Integer> items = new EnumMap<>(Material.class);

	public boolean containsAtLeast(ItemStack item, int amount) {
		return items.getOrDefault(item.type, 0) >= amount;
	}

	/** Adds what fits and returns what does not. */
	public HashMap<Integer, ItemStack> addItem(ItemStack item) {
		int slots = 36;
		for (int count : items.values()) {
			slots -= (count + 63) / 64;
		}
		int held = items.getOrDefault(item.type, 0);
		int fits = Math.min(item.amount, slots * 64 + (64 - held % 64) % 64);
		if (held + fits > 0) {
			items.put(item.type, held + fits);
		}
		HashMap<Integer, ItemStack> left = new HashMap<>();
		if (fits < item.amount) {
			left.put(0, new ItemStack(item.type, item.amount - fits));
		}
		return left;
	}

	/**
	 * This returns nothing, whereas Bukkit's removeItem returns a map of what it could not remove.
	 */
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
