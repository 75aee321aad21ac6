/*
 * Provides a Bukkit `/credit` command that reads and changes players' credit balances and creates
 * coupons through an MMAPI client. `onEnable` prepares a YAML config under `plugins/MMCredits` and
 * fills in default keys. It then calls `loadApiKey` and `loadLang`, which set the static API
 * client, the flags and the message fields that `onCommand` reads. The `reload` subcommand runs
 * the same two loads again. Each message is a config template: `&` is turned into `§` once at load
 * time, and placeholders such as `%jatekos%` and `%osszeg%` are replaced for each call.
 */
package net.eldarex.MMCredits;

import hu.infinityhosting.MineMarketAPI.Exceptions.NoResponseException;
import hu.infinityhosting.MineMarketAPI.Exceptions.ReachedCouponLimitException;
import hu.infinityhosting.MineMarketAPI.Exceptions.UnknownErrorException;
import hu.infinityhosting.MineMarketAPI.Exceptions.UnknownPlayerException;
import hu.infinityhosting.MineMarketAPI.MMAPI;

import java.io.File;
import java.io.IOException;

import org.bukkit.Bukkit;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.event.Listener;
import org.bukkit.plugin.java.JavaPlugin;

/**
 * Registered as its own listener in `onEnable`, though no event handlers are declared here.
 */
public class MMCredits extends JavaPlugin implements Listener {

	/**
	 * Read from the config by `loadApiKey` and passed straight to the `MMAPI` constructor.
	 */
	private static String apiKey, apiSecret;
	/**
	 * Set by `loadApiKey` from `getBoolean`, so they hold a value only after that call; `onEnable`
	 * and every exception handler read them.
	 */
	public static Boolean advancedDebug, placeholderSupport;

	/**
	 * Filled only by `loadLang`. Each value is the config text with colour codes converted and
	 * `Prefix` in front, except `langCreditUsage`, which gets `Author` appended instead.
	 */
	public String langKreditBalance, langKreditGiven, langKreditCoupon,
			langCreditsTaken, langKreditReload, langDevMsg, langNoRespone,
			langUnknownPlayer, langUnknownError, langNotNumber, langMaxCoupon,
			langGiveUsage, langTakeUsage, langTakeError, langCreditUsage,langBalanceUsage,langCouponUsage,langNoPermission;
	/**
	 * Already uses `§` codes, so it is concatenated as is and never passed through the `&`
	 * replacement.
	 */
	public String Prefix = "§6[MMCredits]: §r";
	public String Author = "\n§e---------------§6[MMCredits]§e---------------\n§fPlugin developer: example-dev";

	/**
	 * Reassigned on every load from a fresh read of the file, so edits to `config.yml` take effect
	 * on `reload` without a restart.
	 */
	static FileConfiguration config = new YamlConfiguration();
	File path;
	/**
	 * Static so the static `loadApiKey` can reach it; `onEnable` must set it before either load
	 * method runs.
	 */
	static File configFile;

	/**
	 * Replaced with a new client on every `loadApiKey` call, so a reload switches all later
	 * commands to the new key and secret.
	 */
	public static MMAPI api;

	public void onEnable() {

		// A relative path, resolved against the server's working directory; `mkdir` creates only
		// this last directory level.
		path = new File("plugins" + File.separator + "MMCredits");
		if (!path.exists()) {
			path.mkdir();
		}

		configFile = new File(path, "config.yml");
		// If the file does not exist yet, this yields an empty configuration, and the defaults
		// below then supply every key.
		config = YamlConfiguration.loadConfiguration(configFile);

		config.addDefault("api-key", "");
		config.addDefault("api-secret", "");
		config.addDefault("advanced debug", false);
		config.addDefault("placeholder support", false);
		config.addDefault("messages.kredit.balance","&aAktuális kredit egyenleged: &f%kredit%");
		config.addDefault("messages.kredit.given","&aSikeres kredit jóváírás &f%jatekos% &aszámára. (&f%osszeg% &aKredit)");
		config.addDefault("messages.kredit.coupon","&aSikeres kupon létrehozás &f%coupon% &aazonosítóval. (&f%osszeg% &aKredit)");
		config.addDefault("messages.kredit.take","&aSikeresen levontál &f%kredit% &akreditet &f%jatekos% &aegyenlegéről.");
		config.addDefault("messages.kredit.reload","&aA plugin adatai frissítve lettek.");
		config.addDefault("messages.kredit.devMessage","&f%kuldo% %osszeg% &9kreditet írt jóvá &f%jatekos% &9játékosnak. Megjegyzés: %indok%");
		config.addDefault("messages.error.norespone","&cNem érkezett válasz a kiszolgálótól.");
		config.addDefault("messages.error.unkownplayer","&cA játékos még nem regisztrált a MineMarket oldalon.");
		config.addDefault("messages.error.unknownerror","&cIsmeretlen hiba.");
		config.addDefault("messages.error.notnumber","&cA megadott összeg nem szám: &f%osszeg%");
		config.addDefault("messages.error.maxcoupon","&cA kuponok száma elérte a maximumot.");
		config.addDefault("messages.error.creditUsage","&e---------------&6[MMCredits]&e---------------\n/credit\n&f- balance (Játékos) &e| Egyenleg lekérdezése\n&f- give <Játékos> <Összeg> <Indok> &e| Kredit adása játékosnak\n&f- take <Játékos> <Összeg> &e| Kredit levonása játékostól\n&f- coupon <Összeg> &e| Kupon létrehozása\n&f- reload &e| Adatok újratöltése");
		config.addDefault("messages.error.giveUsage","&eHasználat: /credit give <Játékos> <Összeg> <Indoklás>");
		config.addDefault("messages.error.takeUsage","&eHasználat: /credit take <Játékos> <Összeg>");
		config.addDefault("messages.error.takeError","&cA játékos nem rendelkezik elegendő kredittel!");
		config.addDefault("messages.error.balanceUsage","&eHasználat: /credit balance <Játékos>");
		config.addDefault("messages.error.couponUsage","&eHasználat: /credit coupon <Összeg>");
		config.addDefault("messages.error.noPermission","&cNincs jogod ehhez a művelethez!");

		// With `copyDefaults` on, `save` writes each default whose key is missing, while keys the
		// user already set keep their values.
		config.options().copyDefaults(true);
		try {
			config.save(configFile);
		} catch (IOException ex) {
			// A failed save is only logged and enabling continues; the loads below read the file
			// from disk again.
			log("[MMCredits]: Hiba! A konfigurációs fájl mentése sikertelen volt.");
		}

		// Must run before the `placeholderSupport` check below, because it is what sets that flag;
		// `loadLang` depends on `configFile` having been set above.
		loadApiKey();
		loadLang();

		getServer().getPluginManager().registerEvents(this, this);

		// The hook is registered only when the config flag is on and a plugin named PlaceholderAPI
		// is loaded; otherwise it is skipped without a message.
		if(placeholderSupport == true){
			if (Bukkit.getPluginManager().getPlugin("PlaceholderAPI") != null) {
				log("[MMCredits]: PlaceholderAPI eszlelve, kapcsolodas...");
				PlaceholderHook placeholderHook = new PlaceholderHook(null);
				placeholderHook.register();
				log("[MMCredits]: PlaceholderAPI sikeresen inicializalva.");
			}
		}

		log("[MMCredits] A plugin sikeresen betoltodott.");

	}

	public void onDisable()
	{
		log("[MMCredits] A plugin leállt.");
	}

	/**
	 * Dispatches on `args[0]`. Permission checks apply only to `Player` senders, so the console
	 * passes every check, and `balance` has no permission check at all. A handled sub-command
	 * returns `true`; the refusals return `false`.
	 */
	public boolean onCommand(CommandSender sender, Command cmd, String label,String[] args) {

		if (cmd.getName().equalsIgnoreCase("credit")) {
			if (args.length < 1) {
				sender.sendMessage(langCreditUsage);
			} else if (args[0].equalsIgnoreCase("give")) {
				if(sender instanceof Player){
					Player player = (Player) sender;
					if(!player.hasPermission("mmcredits.give")){
						sender.sendMessage(langNoPermission);
						return false;
					}
				}
				// Needs exactly four tokens, e.g. `/credit give Steve 50 bonus`. Because arguments
				// are split on spaces, the reason must be a single word.
				if (args.length == 4) {
					try {
						// `parseInt` is evaluated before `addUserCredit` is invoked, so a
						// non-numeric amount reaches the `NumberFormatException` handler without
						// any API call.
						api.addUserCredit(args[1], Integer.parseInt(args[2]), args[3]);
						sender.sendMessage(langKreditGiven.replace("%jatekos%", args[1]).replace("%osszeg%",args[2]));
						// Reached only when `addUserCredit` returned without throwing, so the
						// notice goes out only for a completed grant.
						sendDevMsg(sender.getName(), args[2], args[1], args[3]);
					} catch (NumberFormatException e) {
						sender.sendMessage(langNotNumber.replace("%osszeg%", args[2]));
						if(advancedDebug == true){e.printStackTrace();}
					} catch (NoResponseException e) {
						sender.sendMessage(langNoRespone);
						if(advancedDebug == true){e.printStackTrace();}
					} catch (UnknownPlayerException e) {
						sender.sendMessage(langUnknownPlayer.replace("%jatekos%", args[1]));
						if(advancedDebug == true){e.printStackTrace();}
					} catch (UnknownErrorException e) {
						sender.sendMessage(langUnknownError);
						if(advancedDebug == true){e.printStackTrace();}
					}
				} else {
					sender.sendMessage(langGiveUsage);
				}
			} else if (args[0].equalsIgnoreCase("take")) {
				if(sender instanceof Player){
					Player player = (Player) sender;
					if(!player.hasPermission("mmcredits.take")){
						sender.sendMessage(langNoPermission);
						return false;
					}
				}
				if (args.length == 3) {
					// Offline players are not found on the server, so fall back to the given name
					Player targetPlayer = Bukkit.getServer().getPlayerExact(args[1]);
					// When an online player matches the given name, that player's exact name is
					// used for the API; otherwise the text is passed on unchanged.
					String target = targetPlayer != null ? targetPlayer.getName() : args[1];
					try {
						// The balance is fetched before the amount is parsed, so a non-numeric
						// amount still costs one API request.
						Integer credit = api.getUserCredit(target);
						Integer value = Integer.parseInt(args[2]);
						// a negative take would give credits to the target
						if (value < 0) {
							sender.sendMessage(langNotNumber.replace("%osszeg%", args[2]));
							return false;
						}
						// A deduction is allowed when it leaves zero or more: credit 50 and value
						// 50 gives 0 and proceeds, while credit 30 and value 50 gives -20 and
						// sends `langTakeError`.
						if (credit - value >= 0) {
							try {
								// The deduction is sent as a negative credit with a fixed reason
								// text; `value * -1` turns 50 into -50.
								api.addUserCredit(target, value * -1,"Kredit levonás.");
								sender.sendMessage(langCreditsTaken.replace("%kredit%", value.toString()).replace("%jatekos%", args[1]));
							} catch (Exception ex) {
								sender.sendMessage(langUnknownError);
							}
						} else {
							sender.sendMessage(langTakeError);
						}
					} catch (NumberFormatException e) {
						sender.sendMessage(langNotNumber.replace("%osszeg%", args[2]));
					} catch (Exception e) {
						sender.sendMessage(langUnknownError);
					}

				} else {
					sender.sendMessage(langTakeUsage);
				}
			} else if(args[0].equalsIgnoreCase("balance")) {
				// With a name given, any sender may look up any player's balance.
				if (args.length == 2) {
					// Offline players are not found on the server, so fall back to the given name
					Player targetPlayer = Bukkit.getServer().getPlayerExact(args[1]);
					String target = targetPlayer != null ? targetPlayer.getName() : args[1];
					try {
						sender.sendMessage(langKreditBalance.replace("%kredit%", Integer.toString(api.getUserCredit(target))));
					} catch (NoResponseException e) {
						sender.sendMessage(langNoRespone);
						if(advancedDebug == true){e.printStackTrace();}
					} catch (UnknownPlayerException e) {
						sender.sendMessage(langUnknownPlayer.replace("%jatekos%", args[1]));
						if(advancedDebug == true){e.printStackTrace();}
					} catch (UnknownErrorException e) {
						sender.sendMessage(langUnknownError);
						if(advancedDebug == true){e.printStackTrace();}
					}

				} else if (args.length == 1) {
					if (sender instanceof Player) {
						String target = sender.getName();
						try {
							sender.sendMessage(langKreditBalance.replace("%kredit%",Integer.toString(api.getUserCredit(target))));
						} catch (NoResponseException e) {
							sender.sendMessage(langNoRespone);
							if(advancedDebug == true){e.printStackTrace();}
						} catch (UnknownPlayerException e) {
							sender.sendMessage(langUnknownPlayer.replace("%jatekos%", target));
							if(advancedDebug == true){e.printStackTrace();}
						} catch (UnknownErrorException e) {
							sender.sendMessage(langUnknownError);
							if(advancedDebug == true){e.printStackTrace();}
						}
					} else {
						sender.sendMessage("[MMCredits]: A Console egyenlegét nem lehet lekérdezni..");
						return false;
					}
				} else {
					sender.sendMessage(langBalanceUsage);
				}
			} else if (args[0].equalsIgnoreCase("reload")) {
				if(sender instanceof Player){
					Player player = (Player) sender;
					if(!player.hasPermission("mmcredits.reload")){
						sender.sendMessage(langNoPermission);
						return false;
					}
				}
				// Re-reads the key, secret, flags and messages from disk. The PlaceholderAPI hook
				// is neither registered nor removed here.
				loadApiKey();
				loadLang();
				sender.sendMessage(langKreditReload);

			} else if(args[0].equalsIgnoreCase("coupon")) {
				if(sender instanceof Player){
					Player player = (Player) sender;
					if(!player.hasPermission("mmcredits.coupon")){
						sender.sendMessage(langNoPermission);
						return false;
					}
				}
				if (args.length == 2) {
					try{
						// The amount is parsed before `createCouponCode` runs; the returned code
						// fills `%coupon%`, and the raw argument text fills `%osszeg%`.
						sender.sendMessage(langKreditCoupon.replace("%coupon%", api.createCouponCode(Integer.parseInt(args[1]))).replace("%osszeg%", args[1]));
					} catch(NumberFormatException e) {
						sender.sendMessage(langNotNumber.replace("%osszeg%", args[1]));
						if(advancedDebug == true){e.printStackTrace();}
					} catch (NoResponseException e) {
						sender.sendMessage(langNoRespone);
						if(advancedDebug == true){e.printStackTrace();}
					} catch (ReachedCouponLimitException e) {
						sender.sendMessage(langMaxCoupon);
						if(advancedDebug == true){e.printStackTrace();}
					} catch (UnknownErrorException e) {
						sender.sendMessage(langUnknownError);
						if(advancedDebug == true){e.printStackTrace();}
					}
				} else {
					sender.sendMessage(langCouponUsage);
				}
			} else {
				sender.sendMessage(langCreditUsage);
			}
			return true;
		}
		return false;

	}

	/**
	 * Reloads the file and then rebuilds the static API client, so the key and secret in effect
	 * are always those on disk at the last call.
	 */
	private static void loadApiKey() {
		config = YamlConfiguration.loadConfiguration(configFile);

		apiKey = config.getString("api-key");
		apiSecret = config.getString("api-secret");
		advancedDebug = config.getBoolean("advanced debug");
		placeholderSupport = config.getBoolean("placeholder support");

		api = new MMAPI(apiKey, apiSecret);
	}

	/**
	 * Every `&` in a message becomes `§`, including an `&` meant as literal text, so each template
	 * is stored ready to send.
	 */
	public void loadLang(){
		config = YamlConfiguration.loadConfiguration(configFile);

	    langKreditBalance = Prefix + config.getString("messages.kredit.balance").replace("&", "§");
	    langKreditGiven = Prefix + config.getString("messages.kredit.given").replace("&", "§");
	    langKreditCoupon = Prefix + config.getString("messages.kredit.coupon").replace("&", "§");
	    langCreditsTaken = Prefix + config.getString("messages.kredit.take").replace("&", "§");
	    langKreditReload = Prefix + config.getString("messages.kredit.reload").replace("&", "§");
	    langDevMsg = Prefix + config.getString("messages.kredit.devMessage").replace("&", "§");

	    langNoRespone = Prefix + config.getString("messages.error.norespone").replace("&", "§");
	    langUnknownPlayer = Prefix + config.getString("messages.error.unkownplayer").replace("&", "§");
	    langUnknownError = Prefix + config.getString("messages.error.unknownerror").replace("&", "§");
	    langNotNumber = Prefix + config.getString("messages.error.notnumber").replace("&", "§");
	    langMaxCoupon = Prefix + config.getString("messages.error.maxcoupon").replace("&", "§");
	    langCreditUsage = config.getString("messages.error.creditUsage").replace("&", "§")+Author;
	    langGiveUsage = Prefix + config.getString("messages.error.giveUsage").replace("&", "§");
	    langTakeUsage = Prefix + config.getString("messages.error.takeUsage").replace("&", "§");
	    langTakeError = Prefix + config.getString("messages.error.takeError").replace("&", "§");
	    langBalanceUsage = Prefix + config.getString("messages.error.balanceUsage").replace("&", "§");
	    langCouponUsage = Prefix + config.getString("messages.error.couponUsage").replace("&", "§");
	    langNoPermission = Prefix + config.getString("messages.error.noPermission").replace("&", "§");
	}

	/**
	 * Sends the template to the console and to every online player holding `mmcredits.devmsg`,
	 * building the text separately for each target with the sender, amount, player and reason.
	 */
	public void sendDevMsg(String from, String amount, String to, String reason) {
		log(langDevMsg.replace("%kuldo%", from).replace("%osszeg%", amount).replace("%jatekos%", to).replace("%indok%", reason));
		for(Player player : Bukkit.getServer().getOnlinePlayers()){
			if(player.hasPermission("mmcredits.devmsg")){
				player.sendMessage(langDevMsg.replace("%kuldo%", from).replace("%osszeg%", amount).replace("%jatekos%", to).replace("%indok%", reason));
			}
		}
	}

	/**
	 * Goes through the console sender rather than a logger, so `§` colour codes in the message are
	 * handled by the console.
	 */
	public void log(String message)
	{
		Bukkit.getServer().getConsoleSender().sendMessage(message);
	}

}
