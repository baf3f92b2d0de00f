/*
 * Registers the reload-messages command, which re-runs the plugin's load() and confirms for
 * senders with forine.admin. Other senders get a red no-permission reply.
 */
package ixririo.plugins.forine.messages.commands;

import net.md_5.bungee.api.CommandSender;
import net.md_5.bungee.api.plugin.Command;

import ixririo.plugins.forine.messages.ForineMessages;

public class ReloadCommand extends Command {

    public ReloadCommand() {
        super("reload-messages");
    }

    @Override
    public void execute(CommandSender sender, String[] args) {
        if (!sender.hasPermission("forine.admin")) {
            sender.sendMessage("§cНет прав");

            return;
        }

        ForineMessages.getInstance().load();

        sender.sendMessage("§aПлагин перезагружен");
    }

}
