/*
 * Registers the /lootbags admin command with three subcommands, all requiring gamemaster
 * permission. status reports the active configuration hash and whether the recycler is ready.
 * reload re-reads the configuration and shows the error text as a failure instead of throwing.
 * dump writes the active configuration JSON, its hash, recycler state and diagnostics, and bag
 * table sizes to a pretty-printed file.
 */
package hu.belnevik.lootbags;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;

import java.nio.file.Files;
import java.nio.file.Path;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.network.chat.Component;
import net.minecraft.server.permissions.Permissions;
import net.minecraftforge.event.RegisterCommandsEvent;
import net.minecraftforge.eventbus.api.listener.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * The static register method below is called when the command registration event fires.
 */
@Mod.EventBusSubscriber(modid = "lootbags")
final class ConfigCommands {
    @SubscribeEvent
    public static void register(RegisterCommandsEvent event) {
        // The permission requirement sits on the root literal, so every subcommand inherits it.
        event.getDispatcher().register(Commands.literal("lootbags")
            .requires(source -> source.permissions().hasPermission(Permissions.COMMANDS_GAMEMASTER))
            .then(Commands.literal("status").executes(drop -> {
                CommandSourceStack source = drop.getSource();
                // false keeps the status reply to the sender only.
                source.sendSuccess(() -> Component.translatable("lootbags.command.status",
                    NativeConfig.state().hash(),
                    RecycleEconomy.available() ? "ready" : "paused"), false);
                return 1;
            }))
            .then(Commands.literal("reload").executes(drop -> {
                CommandSourceStack source = drop.getSource();
                try {
                    NativeConfig.reload(source.getServer());
                    // true also announces a successful reload to other operators.
                    source.sendSuccess(() -> Component.translatable("lootbags.command.reloaded"), true);
                    return 1;
                } catch (Exception error) {
                    source.sendFailure(Component.translatable("lootbags.command.rejected", error.getMessage()));
                    // Returning 0 marks the command as failed; the error message goes only to the
                    // sender.
                    return 0;
                }
            }))
            .then(Commands.literal("dump").executes(drop -> {
                try {
                    // A relative path, so it resolves against the server's working directory;
                    // missing parent directories are created first.
                    Path path = Path.of("dumps/lootbags/configuration-and-status.json");
                    Files.createDirectories(path.getParent());
                    // A deep copy, so the added keys never change the live state's JSON.
                    JsonObject out = NativeConfig.state().json().deepCopy();
                    out.addProperty("configuration_sha256", NativeConfig.state().hash());
                    out.addProperty("recycler_ready", RecycleEconomy.available());
                    out.add("recycler_diagnostics", new Gson().toJsonTree(RecycleEconomy.diagnostics));
                    out.add("bag_table_sizes", new Gson().toJsonTree(LootCatalog.tableSizes()));
                    // The pretty-printed output ends with a newline, and any existing file is
                    // overwritten.
                    Files.writeString(path, new GsonBuilder().setPrettyPrinting().create().toJson(out) + "\n");
                    drop.getSource().sendSuccess(
                        () -> Component.translatable("lootbags.command.dumped", path.toString()), false);
                    return 1;
                } catch (Exception error) {
                    drop.getSource().sendFailure(Component.literal(error.getMessage()));
                    return 0;
                }
            })));
    }
}
