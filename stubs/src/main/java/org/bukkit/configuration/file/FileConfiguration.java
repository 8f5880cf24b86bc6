package org.bukkit.configuration.file;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Map;

import org.yaml.snakeyaml.Yaml;

/**
 * Stand-in for Bukkit's FileConfiguration: the keys of a YAML file.
 */
public class FileConfiguration {
	private final Map<String, Object> values;

	public FileConfiguration(File file) throws IOException {
		try (InputStream in = new FileInputStream(file)) {
			values = new Yaml().load(in);
		}
	}

	public String getString(String key) {
		// Only top-level keys are found here; Bukkit also resolves dotted paths into nested
		// sections.
		Object value = values.get(key);
		return value == null ? null : value.toString();
	}
}
