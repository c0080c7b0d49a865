/*
 * Mod entry point that builds a Forge config spec from settings read out of recipehandler.cfg,
 * registers it, and refreshes RecipeChoices.settings from it on every load and reload. It also
 * sets up networking and commands, furnace tracking at server start and at login, per-player
 * cleanup at logout, and client setup on the client only.
 */
package hu.belnevik.qol.recipes;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.common.ForgeConfigSpec;
import net.minecraftforge.event.RegisterCommandsEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.event.server.ServerAboutToStartEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.config.ModConfig;
import net.minecraftforge.fml.event.config.ModConfigEvent;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;
import net.minecraftforge.fml.loading.FMLEnvironment;
import net.minecraftforge.fml.loading.FMLPaths;

@Mod("recipehandler")
public final class Yarcf {
    /**
     * Declared before SPEC because static fields initialise in order and spec() fills this map.
     * Insertion order keeps the keys in the order the settings listed them.
     */
    private static final Map<String, ForgeConfigSpec.ConfigValue<?>> VALUES = new LinkedHashMap<>();
    public static final ForgeConfigSpec SPEC = spec();

    @SuppressWarnings({"rawtypes", "unchecked"})
    private static ForgeConfigSpec spec() {
        final YarcfSettings settings;
        try {
            settings = YarcfSettings.readLegacy(FMLPaths.CONFIGDIR.get().resolve("recipehandler.cfg"));
        } catch (final Exception e) {
            throw new IllegalStateException("Invalid original recipehandler.cfg", e);
        }

        // Published at once, so RecipeChoices has settings before the first config load event.
        RecipeChoices.settings = settings;
        final var builder = new ForgeConfigSpec.Builder();
        builder.push("recipehandler");
        for (final var value : settings.values().entrySet()) {
            final ForgeConfigSpec.ConfigValue<?> config;
            // Booleans and integers become scalar entries with their value as the default.
            // Anything else becomes a string list defaulting to settings.blacklist(), with each
            // element checked to be a String.
            if (value.getValue() instanceof Boolean bool) {
                config = builder.define(value.getKey(), bool);
            } else if (value.getValue() instanceof Integer integer) {
                config = builder.define(value.getKey(), integer);
            } else {
                config = builder.defineList(value.getKey(), settings.blacklist(), String.class::isInstance);
            }
            VALUES.put(value.getKey(), config);
        }
        builder.pop();
        return builder.build();
    }

    public Yarcf(final FMLJavaModLoadingContext context) {
        context.registerConfig(ModConfig.Type.COMMON, SPEC, "recipehandler-common.toml");
        // The initial load and every reload both rebuild the settings.
        ModConfigEvent.Loading.getBus(context.getModBusGroup()).addListener(e -> load());
        ModConfigEvent.Reloading.getBus(context.getModBusGroup()).addListener(e -> load());
        YarcfNetwork.register();
        RegisterCommandsEvent.BUS.addListener(e -> YarcfCommands.registerServer(e.getDispatcher()));
        ServerAboutToStartEvent.BUS.addListener(e -> FurnaceTracking.begin(e.getServer()));
        PlayerEvent.PlayerLoggedInEvent.BUS.addListener(e -> {
            if (e.getEntity() instanceof ServerPlayer player) FurnaceTracking.login(player);
        });
        PlayerEvent.PlayerLoggedOutEvent.BUS.addListener(e -> {
            if (e.getEntity() instanceof ServerPlayer player) {
                RecipeChoices.forget(player);
                FurnaceTracking.forget(player);
            }
        });
        if (FMLEnvironment.dist == Dist.CLIENT) YarcfClient.register();
    }

    /**
     * Reads each config value in spec order and replaces RecipeChoices.settings with a new
     * YarcfSettings instead of changing the old one.
     */
    private static void load() {
        final var values = new LinkedHashMap<String, Object>();
        VALUES.forEach((key, value) -> values.put(key, value.get()));
        RecipeChoices.settings = YarcfSettings.fromValues(values);
    }
}
