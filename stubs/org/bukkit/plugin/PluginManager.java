// Stand-in for the Bukkit API's PluginManager, with the members that the plug-in calls.
package org.bukkit.plugin;

import org.bukkit.event.Listener;

public interface PluginManager
{
    void registerEvents(Listener listener, Plugin plugin);

    Plugin getPlugin(String name);

    void disablePlugin(Plugin plugin);
}
