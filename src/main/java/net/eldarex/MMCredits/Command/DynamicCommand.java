package net.eldarex.MMCredits.Command;

import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;

// A command whose name is chosen at run time; Main registers it in the server's command map under
// the name that config.yml gives, and each call goes to its executor.
public class DynamicCommand extends Command
{
    private CommandExecutor executor;

    public DynamicCommand(String name)
    {
        super(name);
    }

    public void setExecutor(CommandExecutor executor)
    {
        this.executor = executor;
    }

    @Override
    public boolean execute(CommandSender sender, String commandLabel, String[] args)
    {
        return executor.onCommand(sender, this, commandLabel, args);
    }
}
