/*
 * Handles a credit command whose first argument picks a subcommand (balance, pay, coupon, give,
 * take or reload) by case-insensitive match against names held on the plugin. Each branch calls
 * the plugin's API to read or adjust a player's credit, or to create a coupon, and answers the
 * sender with language strings from the plugin. Each API exception maps to one error message, so
 * failures never leave the handler. Names, messages and the API are read from the shared plugin
 * object on every call, so a reload affects the next command.
 */
package net.eldarex.MMCredits.Command;

import hu.infinityhosting.MineMarketAPI.Exceptions.NoResponseException;
import hu.infinityhosting.MineMarketAPI.Exceptions.ReachedCouponLimitException;
import hu.infinityhosting.MineMarketAPI.Exceptions.UnknownErrorException;
import hu.infinityhosting.MineMarketAPI.Exceptions.UnknownPlayerException;

import net.eldarex.MMCredits.Main;

import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;

/**
 * Bukkit command executor; one instance serves every sender, and it keeps no state of its own
 * besides the plugin reference.
 */
public class CreditCommand
  implements CommandExecutor
{
  /**
   * Source of the API client, the subcommand names and all message strings; its fields are read
   * fresh on each command, never cached here.
   */
  private final Main plugin;

  public CreditCommand(Main plugin)
  {
    this.plugin = plugin;
  }

  /**
   * Dispatches on args[0] and checks the argument count per branch. Every return is false, which
   * Bukkit answers by also showing the command's usage text.
   */
  public boolean onCommand(CommandSender sender, Command cmd, String label, String[] args)
  {
    // With no arguments, each help line is sent with '&' turned into the '§' colour prefix and the
    // placeholders filled with the current subcommand names.
    if (args.length < 1) {
      for (String line : this.plugin.LANG_USAGE_HELP) {
        sender.sendMessage(line.replace("&", "§").replace("%command%", this.plugin.COMMAND_NAME).replace("%cmd_balance%", this.plugin.COMMAND_SUB_BALANCE).replace("%cmd_pay%", this.plugin.COMMAND_SUB_PAY).replace("%cmd_coupon%", this.plugin.COMMAND_SUB_COUPON).replace("%cmd_give%", this.plugin.COMMAND_SUB_GIVE).replace("%cmd_take%", this.plugin.COMMAND_SUB_TAKE).replace("%cmd_reload%", this.plugin.COMMAND_SUB_RELOAD));
      }
      return false;
    }

    // With a name, that player's credit is shown; with none, the sender's own name is looked up,
    // so a console sender is queried under its console name.
    if (args[0].equalsIgnoreCase(this.plugin.COMMAND_SUB_BALANCE)) {
      if (args.length == 2) {
        String Target = args[1];
        try {
          sender.sendMessage(this.plugin.LANG_INFO_BALANCE.replace("%player%", Target).replace("%balance%", Integer.toString(this.plugin.API.getUserCredit(Target))));
        } catch (NoResponseException e) {
          sender.sendMessage(this.plugin.LANG_ERROR_NORESPONSE);
        } catch (UnknownPlayerException e) {
          sender.sendMessage(this.plugin.LANG_ERROR_UNKNOWNPLAYER);
        } catch (UnknownErrorException e) {
          sender.sendMessage(this.plugin.LANG_ERROR_UNKNOWNERROR);
        }
      } else if (args.length == 1) {
        String Target = sender.getName();
        try {
          sender.sendMessage(this.plugin.LANG_INFO_BALANCE.replace("%player%", Target).replace("%balance%", Integer.toString(this.plugin.API.getUserCredit(Target))));
        } catch (NoResponseException e) {
          sender.sendMessage(this.plugin.LANG_ERROR_NORESPONSE);
        } catch (UnknownPlayerException e) {
          sender.sendMessage(this.plugin.LANG_ERROR_UNKNOWNPLAYER);
        } catch (UnknownErrorException e) {
          sender.sendMessage(this.plugin.LANG_ERROR_UNKNOWNERROR);
        }
      } else {
        // With too many arguments, the balance usage is sent.
        sender.sendMessage(this.plugin.LANG_USAGE_BALANCE);
      }
    }
    else if (args[0].equalsIgnoreCase(this.plugin.COMMAND_SUB_PAY)) {
      if (args.length == 3) {
        // Parse failure and a negative value both end the command before any API call is made;
        // zero passes and runs a transfer of nothing.
        Integer Amount = 0;
        try {
          Amount = Integer.parseInt(args[2]);
        } catch (NumberFormatException e) {
          sender.sendMessage(this.plugin.LANG_ERROR_NOTNUMBER.replace("%amount%", args[2]));
          return false;
        }
        // a negative transfer would take credits from the target
        if (Amount < 0) {
          sender.sendMessage(this.plugin.LANG_ERROR_NOTNUMBER.replace("%amount%", args[2]));
          return false;
        }

        try
        {
          // The sender's balance must cover the amount: with 50 credits, paying 30 leaves 20 and
          // proceeds, while paying 60 gives -10 and is refused.
          if (this.plugin.API.getUserCredit(sender.getName()) - Amount >= 0) {
            // The sender is debited first. The inner block then confirms the target exists via
            // getUserCredit and credits them, and any failure there refunds the sender with a
            // cancel comment.
            this.plugin.API.addUserCredit(sender.getName(), Amount * -1, "In-Game Credit Transfer to " + args[1]);
            try {
              this.plugin.API.getUserCredit(args[1]);
              this.plugin.API.addUserCredit(args[1], Amount, "In-Game Credit Transfer from " + sender.getName());
              // The confirmation echoes the raw argument text, so an amount typed as "007" is
              // shown as 007.
              sender.sendMessage(this.plugin.LANG_INFO_PAID.replace("%player%", args[1]).replace("%amount%", args[2]));
            } catch (NoResponseException e) {
              sender.sendMessage(this.plugin.LANG_ERROR_NORESPONSE);
              this.plugin.API.addUserCredit(sender.getName(), Amount, "In-Game Credit Transfer Cancelled to " + args[1]);
            } catch (UnknownPlayerException e) {
              sender.sendMessage(this.plugin.LANG_ERROR_UNKNOWNPLAYER);
              this.plugin.API.addUserCredit(sender.getName(), Amount, "In-Game Credit Transfer Cancelled to " + args[1]);
            } catch (UnknownErrorException e) {
              sender.sendMessage(this.plugin.LANG_ERROR_UNKNOWNERROR);
              this.plugin.API.addUserCredit(sender.getName(), Amount, "In-Game Credit Transfer Cancelled to " + args[1]);
            }
          } else {
            sender.sendMessage(this.plugin.LANG_ERROR_TAKEBALANCE);
          }
        } catch (NoResponseException e) {
          sender.sendMessage(this.plugin.LANG_ERROR_NORESPONSE);
        } catch (UnknownPlayerException e) {
          sender.sendMessage(this.plugin.LANG_ERROR_UNKNOWNPLAYER);
        } catch (UnknownErrorException e) {
          sender.sendMessage(this.plugin.LANG_ERROR_UNKNOWNERROR);
        }
      } else {
        sender.sendMessage(this.plugin.LANG_USAGE_PAY);
      }
    }
    else if (args[0].equalsIgnoreCase(this.plugin.COMMAND_SUB_COUPON)) {
      // Coupon, give, take and reload each require their own permission node and stop with the
      // permission message without calling the API.
      if (!sender.hasPermission("mmcredits.coupon")) {
        sender.sendMessage(this.plugin.LANG_ERROR_PERMISSION);
        return false;
      }
      if (args.length == 2)
        try {
          // The amount is parsed before the API is called, so a non-number sends the not-number
          // message and creates no coupon; on success the returned code fills %coupon%.
          sender.sendMessage(this.plugin.LANG_INFO_COUPON.replace("%coupon%", this.plugin.API.createCouponCode(Integer.parseInt(args[1]))).replace("%amount%", args[1]));
        } catch (NumberFormatException e) {
          sender.sendMessage(this.plugin.LANG_ERROR_NOTNUMBER.replace("%amount%", args[1]));
        } catch (ReachedCouponLimitException e) {
          sender.sendMessage(this.plugin.LANG_ERROR_MAXCOUPON);
        } catch (NoResponseException e) {
          sender.sendMessage(this.plugin.LANG_ERROR_NORESPONSE);
        } catch (UnknownErrorException e) {
          sender.sendMessage(this.plugin.LANG_ERROR_UNKNOWNERROR);
        }
      else
        sender.sendMessage(this.plugin.LANG_USAGE_COUPON);
    }
    else if (args[0].equalsIgnoreCase(this.plugin.COMMAND_SUB_GIVE)) {
      if (!sender.hasPermission("mmcredits.give")) {
        sender.sendMessage(this.plugin.LANG_ERROR_PERMISSION);
        return false;
      }
      // Words from index 3 onward become the transaction comment, each followed by a space: "give
      // Steve 10 event prize" records "event prize ". With exactly three arguments the default
      // comment is used.
      if (args.length >= 3) {
        String Comment = "";
        if (args.length >= 4) {
          for (int i = 3; i < args.length; i++)
            Comment = Comment + args[i] + " ";
        }
        else {
          Comment = "In-Game Crediting";
        }
        try {
          // The lookup is used only to confirm the player exists; an unknown name throws here,
          // before any credit is added.
          this.plugin.API.getUserCredit(args[1]);
          this.plugin.API.addUserCredit(args[1], Integer.parseInt(args[2]), Comment);
          sender.sendMessage(this.plugin.LANG_INFO_GIVE.replace("%player%", args[1]).replace("%amount%", args[2]));
        } catch (NumberFormatException e) {
          sender.sendMessage(this.plugin.LANG_ERROR_NOTNUMBER.replace("%amount%", args[2]));
        } catch (NoResponseException e) {
          sender.sendMessage(this.plugin.LANG_ERROR_NORESPONSE);
        } catch (UnknownPlayerException e) {
          sender.sendMessage(this.plugin.LANG_ERROR_UNKNOWNPLAYER);
        } catch (UnknownErrorException e) {
          sender.sendMessage(this.plugin.LANG_ERROR_UNKNOWNERROR);
        }
      } else {
        sender.sendMessage(this.plugin.LANG_USAGE_GIVE);
      }
    }
    else if (args[0].equalsIgnoreCase(this.plugin.COMMAND_SUB_TAKE)) {
      if (!sender.hasPermission("mmcredits.take")) {
        sender.sendMessage(this.plugin.LANG_ERROR_PERMISSION);
        return false;
      }
      if (args.length == 3)
        try {
          // The target's credit is read before the amount is parsed, so an unknown player is
          // reported even when the amount is also invalid.
          Integer credit = this.plugin.API.getUserCredit(args[1]);
          Integer value = Integer.parseInt(args[2]);
          // a negative take would give credits to the target
          if (value < 0) {
            sender.sendMessage(this.plugin.LANG_ERROR_NOTNUMBER.replace("%amount%", args[2]));
            return false;
          }
          // The take must not push the balance below zero: with 100 credits, taking 40 proceeds,
          // taking 150 sends the balance error.
          if (credit - value >= 0)
          {
            try
            {
              // A second existence lookup, followed by the debit as a negative addition.
              this.plugin.API.getUserCredit(args[1]);

              this.plugin.API.addUserCredit(args[1], value * -1, "In-Game Crediting");

              // The amount is printed from the parsed value, so "007" appears as 7, unlike pay and
              // give, which echo the raw text.
              sender.sendMessage(this.plugin.LANG_INFO_TAKE.replace("%amount%", value.toString()).replace("%player%", args[1]));
            } catch (UnknownPlayerException e) {
              sender.sendMessage(this.plugin.LANG_ERROR_UNKNOWNPLAYER);
            } catch (UnknownErrorException e) {
              sender.sendMessage(this.plugin.LANG_ERROR_UNKNOWNERROR);
            } catch (NoResponseException e) {
              sender.sendMessage(this.plugin.LANG_ERROR_NORESPONSE);
            }
          }
          else sender.sendMessage(this.plugin.LANG_ERROR_TAKEBALANCE); 
        }
        catch (NumberFormatException e)
        {
          sender.sendMessage(this.plugin.LANG_ERROR_NOTNUMBER.replace("%amount%", args[2]));
        } catch (UnknownPlayerException e) {
          sender.sendMessage(this.plugin.LANG_ERROR_UNKNOWNPLAYER);
        } catch (UnknownErrorException e) {
          sender.sendMessage(this.plugin.LANG_ERROR_UNKNOWNERROR);
        } catch (NoResponseException e) {
          sender.sendMessage(this.plugin.LANG_ERROR_NORESPONSE);
        }
      else
        sender.sendMessage(this.plugin.LANG_USAGE_TAKE);
    }
    else if (args[0].equalsIgnoreCase(this.plugin.COMMAND_SUB_RELOAD)) {
      if (!sender.hasPermission("mmcredits.reload")) {
        sender.sendMessage(this.plugin.LANG_ERROR_PERMISSION);
        return false;
      }
      // The config is reread and then the language strings reloaded; because this handler reads
      // plugin fields on each call, new subcommand names and messages apply to the next command.
      this.plugin.reloadConfig();
      this.plugin.loadLanguage();
      sender.sendMessage(this.plugin.LANG_INFO_RELOAD);
    }
    else {
      // An unrecognised subcommand gets the same coloured help text as an empty command.
      for (String line : this.plugin.LANG_USAGE_HELP) {
        sender.sendMessage(line.replace("&", "§").replace("%command%", this.plugin.COMMAND_NAME).replace("%cmd_balance%", this.plugin.COMMAND_SUB_BALANCE).replace("%cmd_pay%", this.plugin.COMMAND_SUB_PAY).replace("%cmd_coupon%", this.plugin.COMMAND_SUB_COUPON).replace("%cmd_give%", this.plugin.COMMAND_SUB_GIVE).replace("%cmd_take%", this.plugin.COMMAND_SUB_TAKE).replace("%cmd_reload%", this.plugin.COMMAND_SUB_RELOAD));
      }
      return false;
    }

    // Handled subcommands also end here with false.
    return false;
  }
}
