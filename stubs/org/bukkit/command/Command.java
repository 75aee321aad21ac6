// Stand-in for the Bukkit API's Command: a named command that the server's command map dispatches.
package org.bukkit.command;

public abstract class Command
{
    private final String name;
    private String description = "";

    protected Command(String name)
    {
        this.name = name;
    }

    public String getName()
    {
        return name;
    }

    public Command setDescription(String description)
    {
        this.description = description;
        return this;
    }

    public abstract boolean execute(CommandSender sender, String commandLabel, String[] args);
}
