// Stand-in for the Bukkit API's Player, with the members that the plug-in calls.
package org.bukkit.entity;

import net.md_5.bungee.api.chat.BaseComponent;

import org.bukkit.command.CommandSender;

public interface Player extends CommandSender
{
    boolean isOp();

    void sendMessage(BaseComponent component);
}
