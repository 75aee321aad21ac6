/*
 * Exposes each player's credit balance to PlaceholderAPI under the "mmcredits" identifier. Main
 * registers it only when placeholder support is on and PlaceholderAPI is present. Every request
 * makes a fresh MMAPI lookup through the plugin's shared client, with no caching.
 */
package net.eldarex.MMCredits;

import hu.infinityhosting.MineMarketAPI.Exceptions.NoResponseException;
import hu.infinityhosting.MineMarketAPI.Exceptions.UnknownErrorException;
import hu.infinityhosting.MineMarketAPI.Exceptions.UnknownPlayerException;

import me.clip.placeholderapi.expansion.PlaceholderExpansion;

import org.bukkit.entity.Player;

public class PlaceholderHook extends PlaceholderExpansion
{
    private final Main plugin;

    public PlaceholderHook(Main plugin)
    {
        this.plugin = plugin;
    }

    @Override
    public String getIdentifier() {
        // PlaceholderAPI uses this as the placeholder prefix, so the balance appears as
        // %mmcredits_balance%.
        return "mmcredits";
    }

    @Override
    public String getPlugin()
    {
        return null;
    }

    @Override
    public String getAuthor()
    {
        return "mmdev";
    }

    @Override
    public String getVersion()
    {
        return plugin.getDescription().getVersion();
    }


    /**
     * Matches "balance" without regard to case and returns an empty string when there is no
     * player. Because every API failure is returned as "0", a failed lookup looks the same as an
     * empty balance.
     */
    public String onPlaceholderRequest(Player player, String identifier)
    {

        if (player == null)
        {
            return "";
        }

        if(identifier.equalsIgnoreCase("balance"))
        {
            try {
                // The lookup is by player name, not UUID, and runs each time the placeholder is
                // resolved.
                Integer amount = plugin.API.getUserCredit(player.getName());
                return Integer.toString(amount);
            } catch (NoResponseException e) {
                return "0";
            } catch (UnknownPlayerException e) {
                return "0";
            } catch (UnknownErrorException e) {
                return "0";
            }


        }



        return null;
    }
}
