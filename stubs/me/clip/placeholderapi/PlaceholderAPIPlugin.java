// Stand-in for the PlaceholderAPI plug-in: it keeps the registered expansions by identifier and
// fills %<identifier>_<params>% in a text through their onPlaceholderRequest.
package me.clip.placeholderapi;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import me.clip.placeholderapi.expansion.PlaceholderExpansion;

import org.bukkit.entity.Player;
import org.bukkit.plugin.java.JavaPlugin;

public class PlaceholderAPIPlugin extends JavaPlugin
{
    private static final Pattern PLACEHOLDER = Pattern.compile("%([^%_]+)_([^%]+)%");

    private final Map<String, PlaceholderExpansion> expansions = new HashMap<>();

    public boolean registerExpansion(PlaceholderExpansion expansion)
    {
        expansions.put(expansion.getIdentifier().toLowerCase(), expansion);
        return true;
    }

    // A placeholder that no expansion answers stays as it is.
    public String setPlaceholders(Player player, String text)
    {
        Matcher matcher = PLACEHOLDER.matcher(text);
        StringBuffer result = new StringBuffer();
        while (matcher.find())
        {
            PlaceholderExpansion expansion = expansions.get(matcher.group(1).toLowerCase());
            String value = expansion != null ? expansion.onPlaceholderRequest(player, matcher.group(2)) : null;
            matcher.appendReplacement(result, Matcher.quoteReplacement(value != null ? value : matcher.group()));
        }
        matcher.appendTail(result);
        return result.toString();
    }
}
