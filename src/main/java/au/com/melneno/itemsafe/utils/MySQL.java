/*
 * Builds a jdbc:mysql URL from the host, port and database at construction, keeps the credentials,
 * and opens a connection through DriverManager only when openConnection is called.
 */
package au.com.melneno.itemsafe.utils;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;

import au.com.melneno.itemsafe.itemsafe;

/**
 * The plugin's connection to the MySQL database named in its config.yml.
 */
public class MySQL {
	itemsafe plugin;
	String url;
	String user;
	String password;
	Connection connection;

	public MySQL(itemsafe instance, String host, String port, String database, String user, String password) {
		plugin = instance;
		url = "jdbc:mysql://" + host + ":" + port + "/" + database;
		this.user = user;
		this.password = password;
	}

	public void openConnection() throws SQLException {
		connection = DriverManager.getConnection(url, user, password);
	}

	/**
	 * Null until openConnection has succeeded at least once.
	 */
	public Connection getConnection() {
		return connection;
	}
}
