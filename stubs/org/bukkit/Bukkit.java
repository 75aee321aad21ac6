// Stand-in for the Bukkit API's Bukkit class: the static way to the one running server.
package org.bukkit;

import java.util.logging.Logger;

import org.bukkit.plugin.PluginManager;

public final class Bukkit
{
    private static Server server;

    public static void setServer(Server server)
    {
        Bukkit.server = server;
    }

    public static Server getServer()
    {
        return server;
    }

    public static Logger getLogger()
    {
        return server.getLogger();
    }

    public static PluginManager getPluginManager()
    {
        return server.getPluginManager();
    }
}
