/*
 * Runs the itemsafe command, moving items between a player's inventory and rows of the itemsafe
 * table, where each row holds a player name, an item and a quantity. A player acts on their own
 * inventory, or, with itemsafe.admin, on an online player named in the fourth argument. The
 * console must name a player and only changes the stored count, never an inventory. onCommand
 * checks the arguments, reads the stored amount with getitemamount, and then either inserts or
 * updates a row on add, or deletes or subtracts on remove. All queries go through the plugin's sql
 * field.
 */
package au.com.melneno.itemsafe;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;

public class itemcommands implements CommandExecutor {
	/**
	 * Gives access to the plugin's sql field, which supplies the connection for every query below.
	 */
	itemsafe plugin;

	public itemcommands(itemsafe instance) {
		plugin = instance;
	}

	/**
	 * Returns false only when a player sends a command not named itemsafe; every other path
	 * replies with a message and returns true.
	 */
	public boolean onCommand(CommandSender sender, Command cmd, String CommandLabel, String[] args) {
		if (sender instanceof Player) {
			Player player = (Player) sender;
			if (cmd.getName().equalsIgnoreCase("itemsafe")) {
				// The player form takes two to four arguments: action, item, then an optional
				// quantity and an optional player name.
				if (args.length < 2) {
					player.sendMessage("Usage: /itemsafe <add/remove> <item> {quantity} {name}");
					return true;
				} else {
					if (args.length > 4) {
						player.sendMessage("Usage: /itemsafe <add/remove> <item> {quantity} {name}");
						return true;
					} else {
						Material itemtype = Material.matchMaterial(args[1]);
						// The quantity is 1 when left out; a non-number becomes 0, so "/itemsafe
						// add stone abc" fails the check below.
						int intquantity = 1;
						if (args.length > 2) {
							try {
								intquantity = Integer.parseInt(args[2]);
							} catch (NumberFormatException e) {
								intquantity = 0;
							}
						}
						// Players cannot give a quantity below 1, one that is not a number, or an
						// unknown item.
						if (intquantity < 1 || itemtype == null) {
							player.sendMessage("Usage: /itemsafe <add/remove> <item> {quantity} {name}");
							return true;
						}
						// The inventory and stored rows used are those of playerrec, but the
						// permissions checked are always those of the sender.
						Player playerrec = player;
						if (args.length > 3) {
							if (player.hasPermission("itemsafe.admin")) {
								playerrec = Bukkit.getPlayer(args[3]);
								if (playerrec == null) {
									player.sendMessage("Player Offline");
									return true;
								}
							} else {
								player.sendMessage("Access denied");
								return true;
							}

						}

						// The stored amount is read once, before either branch; 0 is taken to mean
						// that no row exists yet.
						int returnamount = getitemamount(playerrec, itemtype);
						if (args[0].equalsIgnoreCase("add")) {
							if (player.hasPermission("itemsafe.add")) {
								ItemStack stack = new ItemStack(itemtype);
								// containsAtLeast counts across all matching stacks, so a quantity
								// of 100 can be met by two stacks of 64.
								if (playerrec.getInventory().containsAtLeast(stack, intquantity)) {
									boolean stored;
									// With no row yet, a new one is inserted; otherwise the
									// quantity is added to the existing row.
									if (returnamount == 0) {
										stored = additemrow(playerrec, itemtype, intquantity);
									} else {
										stored = additemtoplayer(playerrec, itemtype, intquantity);
									}
									// The items leave the inventory only once they are stored.
									if (!stored) {
										player.sendMessage("Failed to store " + itemtype + "s");
										return true;
									}
									ItemStack stack2 = new ItemStack(itemtype, intquantity);
									playerrec.getInventory().removeItem(stack2);
									playerrec.sendMessage("Added " + itemtype + "s");
								} else {
									playerrec.sendMessage("Not Enough " + itemtype + "s");
								}
							} else {
								player.sendMessage("Access denied");
							}

							return true;
						} else if (args[0].equalsIgnoreCase("remove")) {
							if (player.hasPermission("itemsafe.remove")) {
								if (returnamount == 0) {
									player.sendMessage("No " + itemtype + "s");
								} else {
									// If a request would leave less than 1, the row is deleted and
									// the quantity given out is clamped to what was stored. With 5
									// stored, a request for 3 subtracts and gives 3, while a
									// request for 5 or 8 deletes the row and gives 5.
									if (returnamount - intquantity < 1) {
										deleteitemrow(playerrec, itemtype);
										intquantity = returnamount;
										player.sendMessage("Dels");
									} else {
										removeitemfromplayer(playerrec, itemtype, intquantity);
										player.sendMessage("Rems");
									}
									ItemStack itemstack = new ItemStack(itemtype, intquantity);
									// What does not fit in the inventory goes back into storage.
									for (ItemStack left : playerrec.getInventory().addItem(itemstack).values()) {
										if (getitemamount(playerrec, itemtype) == 0) {
											additemrow(playerrec, itemtype, left.getAmount());
										} else {
											additemtoplayer(playerrec, itemtype, left.getAmount());
										}
									}
									player.sendMessage("Removed " + itemtype + "s");
								}
							} else {
								player.sendMessage("Access denied");
							}
							return true;
						}

						else {
							player.sendMessage("Usage: /itemsafe <add/remove> <item> {quantity} {name}");
							return true;
						}

					}
				}
			}
		} else {

			if (cmd.getName().equalsIgnoreCase("itemsafe")) {
				// The console has no inventory of its own, so it must name a player and give
				// exactly four arguments.
				if (args.length < 4) {
					Bukkit.getConsoleSender().sendMessage("Usage: /itemsafe <add/remove> <item> {quantity} {name}");
					return true;
				} else {
					if (args.length > 4) {
						Bukkit.getConsoleSender().sendMessage("Usage: /itemsafe <add/remove> <item> {quantity} {name}");
						return true;
					} else {
						Material itemtype = Material.matchMaterial(args[1]);
						// There is no default quantity here. A non-number clears itemtype, so the
						// single null check below catches both an unknown item and a bad quantity.
						int intquantity = 0;
						try {
							intquantity = Integer.parseInt(args[2]);
						} catch (NumberFormatException e) {
							itemtype = null;
						}
						// An unknown item or a quantity that is not a number gets the usage line.
						if (itemtype == null) {
							Bukkit.getConsoleSender().sendMessage("Usage: /itemsafe <add/remove> <item> {quantity} {name}");
							return true;
						}
						Player playerrec = Bukkit.getPlayer(args[3]);
						if (playerrec == null) {

							Bukkit.getConsoleSender().sendMessage("Player Offline");
							return true;
						}
						int returnamount = getitemamount(playerrec, itemtype);
						// A console add only raises the stored count; nothing is taken from any
						// inventory.
						if (args[0].equalsIgnoreCase("add")) {
							boolean stored;
							if (returnamount == 0) {
								stored = additemrow(playerrec, itemtype, intquantity);
							} else {
								stored = additemtoplayer(playerrec, itemtype, intquantity);
							}
							if (!stored) {
								Bukkit.getConsoleSender().sendMessage("Failed to store " + itemtype + "s");
								return true;
							}
							playerrec.sendMessage("Added " + itemtype + "s");
							return true;
						} else if (args[0].equalsIgnoreCase("remove")) {
							// A console remove follows the same delete-or-subtract rule as the
							// player branch, but no items are handed out.
							if (returnamount == 0) {
								Bukkit.getConsoleSender().sendMessage("No " + itemtype + "s");
							} else {
								if (returnamount - intquantity < 1) {
									deleteitemrow(playerrec, itemtype);
									intquantity = returnamount;
									Bukkit.getConsoleSender().sendMessage("Dels");
								} else {
									removeitemfromplayer(playerrec, itemtype, intquantity);
									Bukkit.getConsoleSender().sendMessage("Rems");
								}
								Bukkit.getConsoleSender().sendMessage("Removed " + itemtype + "s");
							}
							return true;
						}

						else {
							Bukkit.getConsoleSender()
									.sendMessage("Usage: /itemsafe <add/remove> <item> {quantity} {name}");
							return true;
						}

					}
				}
			} else {
				return true;
			}
		}
		return false;

	}

	/**
	 * Returns the stored quantity for the player's name and item, or 0 when no row matches or the
	 * query throws. Every method here stores and matches the item by the Material's string form.
	 */
	public int getitemamount(Player name, Material item) {
		try {
			String strname = name.getName();

			Connection connection = plugin.sql.getConnection();
			PreparedStatement statement = connection
					.prepareStatement("SELECT * FROM itemsafe WHERE playername = ? AND item = ?;");
			statement.setString(1, strname);
			statement.setString(2, String.valueOf(item));
			ResultSet res = statement.executeQuery();

			if (!res.next()) {
				statement.close();
				return 0;
			} 
			// The last matching row holds the amount
			res.last();
			int itemamount = res.getInt("quantity");
			statement.close();
			return itemamount;

		} catch (SQLException e) {
			e.printStackTrace();
		}
		return 0;
	}

	/**
	 * Returns true whenever the update runs without an SQLException, even if no row matched,
	 * because the update count is ignored.
	 */
	public boolean additemtoplayer(Player name, Material item, int quantity) {
		try {
			String strname = name.getName();

			Connection connection = plugin.sql.getConnection();
			PreparedStatement statement = connection.prepareStatement(
					"UPDATE itemsafe SET quantity = quantity + " + quantity + " WHERE playername = ? AND item = ?;");
			statement.setString(1, strname);
			statement.setString(2, String.valueOf(item));
			statement.executeUpdate();
			statement.close();
			plugin.getLogger().info("Added " + quantity + " Item to" + strname + ".");
			return true;
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * A failure is only printed; the caller gets no result and replies as if the subtraction
	 * happened.
	 */
	public void removeitemfromplayer(Player name, Material item, int quantity) {
		try {
			String strname = name.getName();

			Connection connection = plugin.sql.getConnection();
			PreparedStatement statement = connection.prepareStatement(
					"UPDATE itemsafe SET quantity = quantity - " + quantity + " WHERE playername = ? AND item = ?;");
			statement.setString(1, strname);
			statement.setString(2, String.valueOf(item));
			statement.executeUpdate();
			statement.close();
			plugin.getLogger().info("Removed " + quantity + " " + item + " from" + strname + ".");
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Inserts a new row, whose itemid the table fills in; returns false only on an SQLException.
	 */
	public boolean additemrow(Player name, Material item, int quantity) {
		try {
			String strname = name.getName();

			Connection connection = plugin.sql.getConnection();
			PreparedStatement statement = connection.prepareStatement(
					"INSERT INTO itemsafe (`playername`, `item`, `quantity`) VALUES (?, ?, '" + quantity + "');");
			statement.setString(1, strname);
			statement.setString(2, String.valueOf(item));
			statement.executeUpdate();
			statement.close();
			plugin.getLogger().info("Added row " + quantity + " Item to" + strname + ".");
			return true;
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * Removes every row that matches the name and item, not just one.
	 */
	public void deleteitemrow(Player name, Material item) {
		try {
			String strname = name.getName();

			Connection connection = plugin.sql.getConnection();
			PreparedStatement statement = connection
					.prepareStatement("DELETE FROM itemsafe WHERE playername = ? AND item = ?;");
			statement.setString(1, strname);
			statement.setString(2, String.valueOf(item));

			statement.executeUpdate();
			statement.close();
			plugin.getLogger().info("Deleted Row");
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

}
