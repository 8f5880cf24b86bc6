package org.bukkit;

/**
 * Stand-in for Bukkit's Material: a few of the items.
 */
public enum Material {
	DIAMOND, STONE, DIRT, IRON_INGOT;

	public static Material matchMaterial(String name) {
		for (Material material : values()) {
			if (material.name().equalsIgnoreCase(name)) {
				return material;
			}
		}
		return null;
	}
}
