package org.bukkit.plugin.java;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import org.bukkit.Server;
import org.bukkit.command.Command;
import org.bukkit.configuration.file.FileConfiguration;

/**
 * Stand-in for Bukkit's JavaPlugin: what the server gives a plug-in that it loads.
 */
public abstract class JavaPlugin {
	private Server server;
	private File dataFolder;
	private final Map<String, Command> commands = new HashMap<>();
	private FileConfiguration config;
	private final Logger logger = Logger.getAnonymousLogger();
	private boolean enabled;

	/**
	 * Called by the server once it has created the plug-in: its plugin.yml and its data folder.
	 */
	@SuppressWarnings("unchecked")
	public final void init(Server server, Map<String, Object> description, File dataFolder) {
		this.server = server;
		this.dataFolder = dataFolder;
		for (String name : ((Map<String, Object>) description.get("commands")).keySet()) {
			commands.put(name, new Command(name));
		}
		String prefix = "[" + description.get("name") + "] ";
		logger.setUseParentHandlers(false);
		logger.addHandler(new Handler() {
			public void publish(LogRecord record) {
				System.out.println(record.getLevel() + " " + prefix + record.getMessage());
			}

			public void flush() {
			}

			public void close() {
			}
		});
	}

	public void onEnable() {
	}

	public void onDisable() {
	}

	public final boolean isEnabled() {
		return enabled;
	}

	public final void setEnabled(boolean enabled) {
		if (this.enabled != enabled) {
			this.enabled = enabled;
			if (enabled) {
				onEnable();
			} else {
				onDisable();
			}
		}
	}

	public Command getCommand(String name) {
		return commands.get(name);
	}

	public Server getServer() {
		return server;
	}

	public Logger getLogger() {
		return logger;
	}

	public FileConfiguration getConfig() {
		// This is null until reloadConfig runs, whereas Bukkit's getConfig loads the file itself
		// on first use.
		return config;
	}

	/**
	 * Copies the bundled config.yml into the data folder, only where it is missing there.
	 */
	public void saveDefaultConfig() {
		File file = new File(dataFolder, "config.yml");
		try {
			if (!file.exists()) {
				dataFolder.mkdirs();
				Files.copy(getClass().getClassLoader().getResourceAsStream("config.yml"), file.toPath());
			}
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	public void reloadConfig() {
		try {
			// A missing or unreadable file throws here, whereas Bukkit logs the error, keeps an
			// empty configuration and falls back to the bundled defaults.
			config = new FileConfiguration(new File(dataFolder, "config.yml"));
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}
}
