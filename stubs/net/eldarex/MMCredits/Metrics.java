// Stand-in for bStats' Metrics, in the package where Main calls it: the metrics service can't be
// reached here, so it sends nothing.
package net.eldarex.MMCredits;

import org.bukkit.plugin.java.JavaPlugin;

public class Metrics
{
    public Metrics(JavaPlugin plugin)
    {
    }
}
