/*
 * Bukkit entry point for the plugin. On enable it writes the default config and reloads it, and
 * registers one itemcommands executor under the command names. It then reads MySQL settings from
 * the host, port, database, user and password keys, opens the connection and creates the itemsafe
 * table if absent. On disable it closes that connection.
 */
package au.com.melneno.itemsafe;

import au.com.melneno.itemsafe.utils.MySQL;

import java.sql.SQLException;
import java.sql.Statement;

import org.bukkit.plugin.java.JavaPlugin;

/**
 * Plugin for simply storing players items in a MySQL Database.
 */
public final class itemsafe extends JavaPlugin {
	/**
	 * Built when the plugin object is constructed; it reads sql only when a command runs, which is
	 * after onEnable has set it.
	 */
	itemcommands itemcmd = new itemcommands(this);

    public MySQL sql;
	
	@Override
	public void onEnable() {
		saveDefaultConfig();
        // Reloading makes getConfig see the defaults just written to disk.
        reloadConfig();
        
        getCommand("itemsafe").setExecutor(itemcmd);
		getCommand("itemsafe add").setExecutor(itemcmd);
		getCommand("itemsafe remove").setExecutor(itemcmd);
		
		String sqlhost = this.getConfig().getString("host");
		String sqlport = this.getConfig().getString("port");
		String sqldb = this.getConfig().getString("database");
		String sqluser = this.getConfig().getString("user");
		String sqlpw = this.getConfig().getString("password");



        sql = new MySQL(this, sqlhost, sqlport, sqldb, sqluser, sqlpw);
        try {
            sql.openConnection();
            Statement createtables = sql.getConnection().createStatement();
            // Only itemid is a key, so the same player and item can have several rows;
            // itemcommands reads the last matching one.
            createtables.executeUpdate("CREATE TABLE IF NOT EXISTS itemsafe(playername varchar(255) NOT NULL, item varchar(255) NOT NULL, quantity int(255) NOT NULL, itemid int(255) NOT NULL AUTO_INCREMENT, PRIMARY KEY (`itemid`))");

        } catch (SQLException e) {
            getLogger().severe("Failed to connect MySQL!");
            getServer().getPluginManager().disablePlugin(this);
        }
		
		
		
        getLogger().info("Successfully loaded!");
	}
	@Override
	public void onDisable() {
        getLogger().info("Successfully UNloaded!");
		try {
			// The close is skipped when no connection is present.
			if (sql.getConnection() != null) {
				sql.getConnection().close();
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}
	

}
