// Stand-in for PlaceholderAPI's PlaceholderExpansion: the members that PlaceholderHook overrides,
// and register, which hands the expansion to the PlaceholderAPI plug-in.
package me.clip.placeholderapi.expansion;

import me.clip.placeholderapi.PlaceholderAPIPlugin;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;

public abstract class PlaceholderExpansion
{
    public abstract String getIdentifier();

    public abstract String getPlugin();

    public abstract String getAuthor();

    public abstract String getVersion();

    public String onPlaceholderRequest(Player player, String params)
    {
        return null;
    }

    public boolean register()
    {
        return ((PlaceholderAPIPlugin) Bukkit.getPluginManager().getPlugin("PlaceholderAPI")).registerExpansion(this);
    }
}
