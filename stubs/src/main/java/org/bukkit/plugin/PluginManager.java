package org.bukkit.plugin;

import org.bukkit.plugin.java.JavaPlugin;

/**
 * Stand-in for Bukkit's PluginManager.
 */
public class PluginManager {
	public void disablePlugin(JavaPlugin plugin) {
		// Bukkit also cancels the plugin's tasks and unregisters its listeners.
		plugin.setEnabled(false);
	}
}
