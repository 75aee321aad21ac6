// The stand-in game server, the program's start here: it does the host's part for the plug-in and
// no more. It reads plugin.yml from the class path, creates and enables the main class it names,
// then runs console lines from standard input (join, as, papi parse, stop, or a console command).
// The working directory is the server folder.
package server;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileDescriptor;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import me.clip.placeholderapi.PlaceholderAPIPlugin;

import net.md_5.bungee.api.chat.BaseComponent;
import net.md_5.bungee.api.chat.ClickEvent;

import org.bukkit.Bukkit;
import org.bukkit.Server;
import org.bukkit.command.Command;
import org.bukkit.command.CommandMap;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginDescriptionFile;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;

/**
 * Plays both the Bukkit server and its plugin manager, yet fires only one event, the player join
 * that the join console line builds.
 */
public class StandInServer implements Server, PluginManager
{
    private final Map<String, Command> commands = new HashMap<>();
    // Plug-ins reach this field by reflection, as on a real server.
    private final CommandMap commandMap = (fallbackPrefix, command) -> {
        // Unlike Bukkit's command map, this one registers no aliases, so a command is found only
        // by its name or by prefix:name.
        commands.put(fallbackPrefix.toLowerCase() + ":" + command.getName().toLowerCase(), command);
        return commands.putIfAbsent(command.getName().toLowerCase(), command) == null;
    };
    private final Map<String, Plugin> plugins = new LinkedHashMap<>();
    private final Map<Method, Listener> handlers = new LinkedHashMap<>();
    private final Map<String, OnlinePlayer> players = new LinkedHashMap<>();
    private final Logger logger = Logger.getAnonymousLogger();
    private final Sender console = new Sender("CONSOLE");
    private final File folder;
    private final PrintStream out;

    public StandInServer(File folder, PrintStream out)
    {
        this.folder = folder;
        this.out = out;
        logger.setUseParentHandlers(false);
        logger.addHandler(new Handler()
        {
            public void publish(LogRecord record)
            {
                out.println("[" + record.getLevel() + "] " + record.getMessage());
            }

            public void flush()
            {
            }

            public void close()
            {
            }
        });
        plugins.put("PlaceholderAPI", new PlaceholderAPIPlugin());
        Bukkit.setServer(this);
    }

    public static void main(String[] args) throws Exception
    {
        StandInServer server = new StandInServer(new File("."), new PrintStream(new FileOutputStream(FileDescriptor.out), true, "UTF-8"));
        server.start();
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line = in.readLine(); line != null && !line.trim().equals("stop"); line = in.readLine())
        {
            if (!line.trim().isEmpty())
            {
                server.command(line.trim());
            }
        }
        server.stop();
    }

    // Loads the plug-in that plugin.yml names, with its data folder plugins/<name>/, and enables it.
    public Plugin start() throws Exception
    {
        PluginDescriptionFile description;
        try (InputStream in = getClass().getClassLoader().getResourceAsStream("plugin.yml")) {
            description = new PluginDescriptionFile(in);
        }
        JavaPlugin plugin = (JavaPlugin) Class.forName(description.getMain()).getDeclaredConstructor().newInstance();
        plugin.init(description, new File(folder, "plugins" + File.separator + description.getName()));
        plugins.put(description.getName(), plugin);
        // Bukkit calls onLoad before it enables a plug-in; this stub never calls it.
        plugin.setEnabled(true);
        plugin.onEnable();
        return plugin;
    }

    public void stop()
    {
        for (Plugin plugin : plugins.values())
        {
            disablePlugin(plugin);
        }
    }

    public void command(String line) throws Exception
    {
        String[] words = line.split(" ");
        if (words[0].equals("join") && words.length > 1)
        {
            OnlinePlayer player = new OnlinePlayer(words[1], words.length > 2 && words[2].equals("op"));
            players.put(player.getName(), player);
            PlayerJoinEvent event = new PlayerJoinEvent(player);
            for (Map.Entry<Method, Listener> handler : handlers.entrySet())
            {
                if (handler.getKey().getParameterTypes()[0].isInstance(event))
                {
                    handler.getKey().invoke(handler.getValue(), event);
                }
            }
        } else if (words[0].equals("as") && words.length > 2)
        {
            if (online(words[1]))
            {
                dispatch(players.get(words[1]), line.split(" ", 3)[2]);
            }
        } else if (words.length > 3 && words[0].equals("papi") && words[1].equals("parse"))
        {
            if (online(words[2]))
            {
                out.println(((PlaceholderAPIPlugin) plugins.get("PlaceholderAPI")).setPlaceholders(players.get(words[2]), line.split(" ", 4)[3]));
            }
        } else
        {
            dispatch(console, line);
        }
    }

    private boolean online(String name)
    {
        if (!players.containsKey(name))
        {
            out.println(name + " is not online.");
        }
        return players.containsKey(name);
    }

    private void dispatch(CommandSender sender, String line)
    {
        String[] words = line.replaceFirst("^/", "").split(" ");
        Command command = commands.get(words[0].toLowerCase());
        if (command == null)
        {
            sender.sendMessage("Unknown command. Type \"/help\" for help.");
            return;
        }
        command.execute(sender, words[0], Arrays.copyOfRange(words, 1, words.length));
    }

    public PluginManager getPluginManager()
    {
        return this;
    }

    // The online player with this name, in any case.
    public Player getPlayerExact(String name)
    {
        for (OnlinePlayer player : players.values())
        {
            if (player.getName().equalsIgnoreCase(name))
            {
                return player;
            }
        }
        return null;
    }

    public Collection<? extends Player> getOnlinePlayers()
    {
        return players.values();
    }

    public CommandSender getConsoleSender()
    {
        return console;
    }

    public Logger getLogger()
    {
        return logger;
    }

    public void registerEvents(Listener listener, Plugin plugin)
    {
        for (Method method : listener.getClass().getMethods())
        {
            if (method.isAnnotationPresent(EventHandler.class))
            {
                // Unlike Bukkit, handlers here run in registration order, and event priority is
                // disregarded.
                handlers.put(method, listener);
            }
        }
    }

    public Plugin getPlugin(String name)
    {
        return plugins.get(name);
    }

    public void disablePlugin(Plugin plugin)
    {
        // Unlike Bukkit, disabling here leaves the plug-in's listeners registered and cancels no
        // tasks.
        if (((JavaPlugin) plugin).isEnabled())
        {
            ((JavaPlugin) plugin).setEnabled(false);
            plugin.onDisable();
        }
    }

    // The console: it holds every permission, and what it is sent prints as it is.
    private class Sender implements CommandSender
    {
        private final String name;

        Sender(String name)
        {
            this.name = name;
        }

        public void sendMessage(String message)
        {
            out.println(message);
        }

        public String getName()
        {
            return name;
        }

        public boolean hasPermission(String permission)
        {
            return true;
        }
    }

    // A player: operators hold every permission, other players none; what a player is sent prints
    // as [<name>] <message>, a text component as its text and the URL that a click opens.
    private class OnlinePlayer extends Sender implements Player
    {
        private final boolean op;

        OnlinePlayer(String name, boolean op)
        {
            super(name);
            this.op = op;
        }

        public void sendMessage(String message)
        {
            out.println("[" + getName() + "] " + message);
        }

        public void sendMessage(BaseComponent component)
        {
            ClickEvent click = component.getClickEvent();
            sendMessage(component.toPlainText() + (click != null ? " <" + click.getValue() + ">" : ""));
        }

        public boolean hasPermission(String permission)
        {
            // In Bukkit, a player who is not an operator still holds the permissions whose default
            // is true; here such a player holds none.
            return op;
        }

        public boolean isOp()
        {
            return op;
        }
    }
}
