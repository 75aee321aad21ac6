/*
 * Boots the credits plugin: it checks the saved config's version, starts an update check, then
 * loads settings, the MMAPI client and message texts into public fields that other classes read
 * from this instance. Each loader disables the plugin on failure, but onEnable runs all three
 * before checking isEnabled and stopping. If all succeed, it registers the configured command
 * through the server's command map, and it hooks PlaceholderAPI only when that is enabled in
 * config and installed. A join listener tells operators about a newer version once the update
 * callback has set the update fields.
 */
package net.eldarex.MMCredits;

import hu.infinityhosting.MineMarketAPI.MMAPI;

import java.io.File;
import java.lang.reflect.Field;
import java.util.List;
import java.util.logging.Logger;

import net.eldarex.MMCredits.Command.CreditCommand;
import net.eldarex.MMCredits.Command.DynamicCommand;
import net.md_5.bungee.api.chat.ClickEvent;
import net.md_5.bungee.api.chat.TextComponent;

import org.bukkit.Bukkit;
import org.bukkit.command.CommandMap;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.plugin.java.JavaPlugin;

public class Main extends JavaPlugin implements Listener
{
    public Main plugin;

    /**
     * Client built by loadAPI and used by PlaceholderHook for balance lookups; it stays null if
     * construction threw.
     */
    public MMAPI API;

    public String API_KEY;
    public String API_SECRET;

    /**
     * Read from commands.main; becomes the label of the command registered in onEnable.
     */
    public String COMMAND_NAME;
    public String COMMAND_DESC;

    public String COMMAND_SUB_BALANCE;
    public String COMMAND_SUB_PAY;
    public String COMMAND_SUB_COUPON;
    public String COMMAND_SUB_GIVE;
    public String COMMAND_SUB_TAKE;
    public String COMMAND_SUB_RELOAD;

    public boolean DEBUG_MODE;
    public boolean PLACEHOLDER_MODE;

    /**
     * Each message field below holds Prefix plus the configured text, with every '&' turned into
     * '§'.
     */
    public String LANG_INFO_BALANCE;
    public String LANG_INFO_GIVE;
    public String LANG_INFO_TAKE;
    public String LANG_INFO_PAID;
    public String LANG_INFO_COUPON;
    public String LANG_INFO_RELOAD;
    public String LANG_INFO_ADMIN;

    public String LANG_USAGE_BALANCE;
    public String LANG_USAGE_PAY;
    public String LANG_USAGE_COUPON;
    public String LANG_USAGE_GIVE;
    public String LANG_USAGE_TAKE;
    /**
     * Stored as read, with no prefix and no colour conversion; a missing key gives an empty list
     * rather than an error.
     */
    public List<String> LANG_USAGE_HELP;

    public String LANG_ERROR_NORESPONSE;
    public String LANG_ERROR_UNKNOWNPLAYER;
    public String LANG_ERROR_UNKNOWNERROR;
    public String LANG_ERROR_NOTNUMBER;
    public String LANG_ERROR_MAXCOUPON;
    public String LANG_ERROR_PERMISSION;
    public String LANG_ERROR_TAKEBALANCE;


    /**
     * Stays false until the update callback reports FOUND_NEW; onPlayerJoin reads it.
     */
    public boolean UPDATE_AVAILABLE = false;
    public String UPDATE_VERSION;

    /**
     * This is the server's shared logger, so every message carries its own "[MMCredits]" tag.
     */
    public Logger logger = Bukkit.getLogger();
    public String Prefix = "§6[MMCredits]: §r";


    @Override


    public void onEnable()
    {
        logger.info("[MMCredits] MMCredits is starting...");

        // Must run before the first getConfig call, so an outdated file is replaced before its
        // values are read.
        CheckConfigVersion();

        getServer().getPluginManager().registerEvents(this, this);

        {
            logger.info("[MMCredits] Checking for updates...");

            // The handler only logs and sets the two update fields; LATEST and UNAVAILABLE leave
            // UPDATE_AVAILABLE false.
            UpdateCheck.of(this)
                    .resourceId(22805)
                    .handleResponse((versionResponse, version) -> {
                        switch (versionResponse)
                        {
                            case LATEST:
                                logger.info("[MMCredits] You are on the latest version of the plugin.");
                                break;

                            case FOUND_NEW:
                                logger.info("[MMCredits] New version of the plugin was found: " + version);
                                UPDATE_AVAILABLE = true;
                                UPDATE_VERSION = version;
                                break;

                            case UNAVAILABLE:
                                logger.info("[MMCredits] Unable to perform an update check.");
                                break;

                            default:
                                break;
                        }
                    })
                    .check();

        }

        // Order matters: loadAPI and loadLanguage read the config that loadConfig depends on, and
        // any of the three may disable the plugin, which this isEnabled check then catches.
        loadConfig();
        loadAPI();
        loadLanguage();
        if (!isEnabled())
        {
            return;
        }


        CommandMap cm;

        try {
            // Reads the server's non-public commandMap field so a command whose name comes from
            // config can be registered at runtime; any reflection failure disables the plugin.
            Field f = Bukkit.getServer().getClass().getDeclaredField("commandMap");
            f.setAccessible(true);
            cm = (CommandMap) f.get(Bukkit.getServer());
        } catch (Exception e) {
            logger.warning("[MMCredits] Failed to register the command!");
            e.printStackTrace();
            Bukkit.getPluginManager().disablePlugin(this);
            return;
        }

        DynamicCommand dc = new DynamicCommand(COMMAND_NAME);

        dc.setDescription(COMMAND_DESC);
        // An empty fallback prefix is passed to register; the executor that handles the command is
        // attached after this call.
        cm.register("", dc);
        dc.setExecutor(new CreditCommand(this));


        // Both conditions are needed: the config flag alone does not register the hook if
        // PlaceholderAPI is absent.
        if (PLACEHOLDER_MODE && Bukkit.getPluginManager().getPlugin("PlaceholderAPI") != null)
        {
            logger.info("[MMCredits] PlaceholderAPI found, connecting...");
            new PlaceholderHook(this).register();
            logger.info("[MMCredits] PlaceholderAPI successfully initialized.");
        }
        new Metrics(this);
        logger.info("[MMCredits] The plugin was enabled.");
    }
    public void onDisable()
    {

        logger.info("[MMCredits] Configuration saved.");

    }

    /**
     * A config with no version key reads as 0, so it is treated as outdated like any value other
     * than 922, and the user's edited settings are discarded.
     */
    public void CheckConfigVersion()
    {

        File file = new File(this.getDataFolder(), "config.yml");

        if (file.exists())
        {
            final YamlConfiguration config = YamlConfiguration.loadConfiguration(file);
            int ConfigVersion = config.getInt("version");

            if (ConfigVersion != 922)
            {
                // The delete must come first because saveDefaultConfig does not overwrite an
                // existing file.
                file.delete();
                logger.warning("[MMCredits] Deleting outdated configuration file...");
                logger.warning("[MMCredits] Generating new configuration file... Please edit your configuration settings again.");
                saveDefaultConfig();
            }
        } else
        {
            saveDefaultConfig(); //makes config file
        }
    }

    @EventHandler


    public void onPlayerJoin(PlayerJoinEvent event)
    {
        Player player = event.getPlayer();

        if (player.isOp() && UPDATE_AVAILABLE)
        {
            player.sendMessage("");
            player.sendMessage("§6[MMCredits]§7 New plugin update available on SpigotMC.");
            // A chat component with an OPEN_URL click event makes the line clickable, which a
            // plain sendMessage string cannot do.
            TextComponent text = new TextComponent("§6[MMCredits]§7 Download: Click here to open SpigotMC.org");
            text.setClickEvent(new ClickEvent(ClickEvent.Action.OPEN_URL, "https://www.spigotmc.org/resources/mmcredits-minemarket-credits-hu.22805/"));
            player.sendMessage(text);
            player.sendMessage("");
        }
    }


    /**
     * Credentials come straight from config; if the MMAPI constructor throws, the plugin is
     * disabled and API stays unset.
     */
    public void loadAPI()
    {
        API_KEY = this.getConfig().getString("api-key");
        API_SECRET = this.getConfig().getString("api-secret");

        try {
            API = new MMAPI(API_KEY, API_SECRET);
        } catch (Exception e) {
            logger.warning("[MMCredits] Couldn't initialize MineMarket API. Plugin is disabling...");
            Bukkit.getServer().getPluginManager().disablePlugin(this);
            // Returning here skips the success log; onEnable still goes on to loadLanguage, then
            // stops before command setup.
            return;
        }
        logger.info("[MMCredits] MineMarket API successfully initialized.");

    }

    /**
     * Missing boolean keys read as false and missing string keys as null, so this block rarely
     * throws.
     */
    public void loadConfig()
    {
        try {


            PLACEHOLDER_MODE = this.getConfig().getBoolean("placeholder-support");
            DEBUG_MODE = this.getConfig().getBoolean("advanced-debug");

            COMMAND_NAME = this.getConfig().getString("commands.main");
            COMMAND_DESC = this.getConfig().getString("commands.description");

            COMMAND_SUB_BALANCE = this.getConfig().getString("commands.sub-commands.balance");
            COMMAND_SUB_PAY = this.getConfig().getString("commands.sub-commands.pay");
            COMMAND_SUB_COUPON = this.getConfig().getString("commands.sub-commands.coupon");
            COMMAND_SUB_GIVE = this.getConfig().getString("commands.sub-commands.give");
            COMMAND_SUB_TAKE = this.getConfig().getString("commands.sub-commands.take");
            COMMAND_SUB_RELOAD = this.getConfig().getString("commands.sub-commands.reload");
        }catch (Exception e){
            logger.warning("[MMCredits] Couldn't load configuration. Disabling plugin...");
            // Disabling does not stop onEnable at once: it continues with loadAPI and loadLanguage
            // after this returns, then stops before command setup.
            Bukkit.getServer().getPluginManager().disablePlugin(this);
        }
    }

    /**
     * A missing message key makes getString return null, so the following replace throws; the
     * catch then disables the plugin. For example, "&aDone" becomes "§6[MMCredits]: §r§aDone", and
     * any literal '&' in a message is converted too.
     */
    public void loadLanguage()
    {
        try {


            LANG_INFO_BALANCE = Prefix + this.getConfig().getString("messages.info.balance").replace("&","§");
            LANG_INFO_GIVE = Prefix +this.getConfig().getString("messages.info.creditGiven").replace("&","§");
            LANG_INFO_TAKE = Prefix + this.getConfig().getString("messages.info.creditTaken").replace("&","§");
            LANG_INFO_PAID = Prefix + this.getConfig().getString("messages.info.creditPaid").replace("&","§");
            LANG_INFO_COUPON = Prefix + this.getConfig().getString("messages.info.couponCreated").replace("&","§");
            LANG_INFO_RELOAD = Prefix +this.getConfig().getString("messages.info.pluginReload").replace("&","§");
            LANG_INFO_ADMIN = Prefix + this.getConfig().getString("messages.info.adminMessage").replace("&","§");


            LANG_USAGE_BALANCE = Prefix +this.getConfig().getString("messages.usage.balance").replace("&","§");
            LANG_USAGE_PAY = Prefix + this.getConfig().getString("messages.usage.creditPay").replace("&","§");
            LANG_USAGE_COUPON = Prefix +this.getConfig().getString("messages.usage.coupon").replace("&","§");
            LANG_USAGE_GIVE = Prefix +this.getConfig().getString("messages.usage.creditGive").replace("&","§");
            LANG_USAGE_TAKE = Prefix +this.getConfig().getString("messages.usage.creditTake").replace("&","§");
            LANG_USAGE_HELP = this.getConfig().getStringList("messages.usage.help");

            LANG_ERROR_NORESPONSE  = Prefix +this.getConfig().getString("messages.error.noResponse").replace("&","§");
            LANG_ERROR_UNKNOWNPLAYER  = Prefix +this.getConfig().getString("messages.error.unknownPlayer").replace("&","§");
            LANG_ERROR_UNKNOWNERROR  = Prefix +this.getConfig().getString("messages.error.unknownError").replace("&","§");
            LANG_ERROR_NOTNUMBER = Prefix +this.getConfig().getString("messages.error.notNumber").replace("&","§");
            LANG_ERROR_MAXCOUPON = Prefix +this.getConfig().getString("messages.error.maximumCouponNumber").replace("&","§");
            LANG_ERROR_PERMISSION = Prefix + this.getConfig().getString("messages.error.noPermission").replace("&","§");
            LANG_ERROR_TAKEBALANCE = Prefix + this.getConfig().getString("messages.error.notEnoughCredits").replace("&","§");


            logger.info("[MMCredits] Language Configuration loaded.");

        }catch (Exception e){
            logger.warning("[MMCredits] Couldn't load language configuration. Disabling plugin...");
            Bukkit.getServer().getPluginManager().disablePlugin(this);
        }
    }
}
