// Stand-in for Minecraft's Commands: the server's command dispatcher with the vanilla commands the
// stand-in server offers (help, list, stop, gamemode); mods add theirs through Forge's RegisterCommandsEvent.
package net.minecraft.commands;

import java.util.stream.Collectors;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.builder.RequiredArgumentBuilder;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.tree.CommandNode;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.permissions.Permissions;
import net.minecraftforge.event.RegisterCommandsEvent;

public class Commands {
    private final CommandDispatcher<CommandSourceStack> dispatcher = new CommandDispatcher<>();

    public Commands() {
        // Lists only the names of usable commands, yet the return counts every registered command;
        // Minecraft lists each usable command's usage and returns the number it listed.
        dispatcher.register(literal("help").executes(context -> {
            for (CommandNode<CommandSourceStack> node : dispatcher.getRoot().getChildren()) {
                if (node.canUse(context.getSource())) context.getSource().sendSuccess(() -> Component.literal("/" + node.getName()), false);
            }
            return dispatcher.getRoot().getChildren().size();
        }));
        dispatcher.register(literal("list").executes(context -> {
            var players = context.getSource().getServer().getPlayerList().getPlayers();
            String names = players.stream().map(p -> p.getGameProfile().name()).collect(Collectors.joining(", "));
            context.getSource().sendSuccess(() -> Component.literal("There are " + players.size() + " players online: " + names), false);
            return players.size();
        }));
        dispatcher.register(literal("stop")
                .requires(source -> source.permissions().hasPermission(Permissions.COMMANDS_OWNER))
                .executes(context -> {
                    context.getSource().sendSuccess(() -> Component.literal("Stopping the server"), true);
                    context.getSource().getServer().halt(false);
                    return 1;
                }));
        dispatcher.register(literal("gamemode")
                .requires(source -> source.permissions().hasPermission(Permissions.COMMANDS_GAMEMASTER))
                .then(argument("gamemode", com.mojang.brigadier.arguments.StringArgumentType.word())
                        .executes(context -> gameMode(context, context.getSource().getPlayerOrException()))
                        .then(argument("target", com.mojang.brigadier.arguments.StringArgumentType.word()).executes(context -> gameMode(context,
                                context.getSource().getServer().getPlayerList().getPlayerByName(com.mojang.brigadier.arguments.StringArgumentType.getString(context, "target")))))));
        RegisterCommandsEvent.BUS.post(new RegisterCommandsEvent(dispatcher));
    }

    /** Sets the player's game mode by its name (survival, creative, adventure, spectator). */
    private static int gameMode(com.mojang.brigadier.context.CommandContext<CommandSourceStack> context, ServerPlayer player) {
        String name = com.mojang.brigadier.arguments.StringArgumentType.getString(context, "gamemode");
        for (net.minecraft.world.level.GameType type : net.minecraft.world.level.GameType.values()) {
            if (player == null || !type.getName().equals(name)) continue;
            player.setGameMode(type);
            context.getSource().sendSuccess(() -> Component.literal("Set " + player.getGameProfile().name() + "'s game mode to " + name), true);
            return 1;
        }
        context.getSource().sendFailure(Component.literal("No player or game mode: " + name));
        return 0;
    }

    public static LiteralArgumentBuilder<CommandSourceStack> literal(String name) {
        return LiteralArgumentBuilder.literal(name);
    }

    public static <T> RequiredArgumentBuilder<CommandSourceStack, T> argument(String name, ArgumentType<T> type) {
        return RequiredArgumentBuilder.argument(name, type);
    }

    public CommandDispatcher<CommandSourceStack> getDispatcher() {
        return dispatcher;
    }

    /** Runs a command line (a leading '/' is dropped); errors go to the source as failures. Returns the result count. */
    public int performPrefixedCommand(CommandSourceStack source, String command) {
        String line = command.startsWith("/") ? command.substring(1) : command;
        try {
            return dispatcher.execute(line, source);
        } catch (CommandSyntaxException e) {
            // Sends only the exception text, while Minecraft's failure message also shows where in
            // the input parsing stopped.
            source.sendFailure(Component.literal(e.getMessage()));
        } catch (RuntimeException e) {
            source.sendFailure(Component.literal("An unexpected error occurred trying to execute that command: " + e));
            if (!(source.getEntity() instanceof ServerPlayer)) e.printStackTrace();
        }
        return 0;
    }
}
