/*
 * Registers a single-stack guide item and a guide menu type under the mod id, then connects the
 * registers, the progress listeners and the creative-tab entry when the mod is constructed. When
 * the item is used on the server, it counts the catalog entries whose flag is enabled and how many
 * of those are visible from the player's finished advancements. It stores that fraction on the
 * held stack and then opens the guide menu for that player.
 */
package hu.belnevik.legacyguide;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.List;
import java.util.Map;

import net.minecraft.core.component.DataComponents;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.SimpleMenuProvider;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.flag.FeatureFlags;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.item.CreativeModeTabs;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.component.CustomModelData;
import net.minecraft.world.level.Level;
import net.minecraftforge.event.BuildCreativeModeTabContentsEvent;
import net.minecraftforge.event.server.ServerStartedEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

/** Registers the guide book item and its menu. */
@Mod("legacy_tf_guide")
public final class GuideMod {
    public static final String ID = "legacy_tf_guide";
    public static final DeferredRegister<Item> ITEMS = DeferredRegister.create(ForgeRegistries.ITEMS, ID);
    public static final DeferredRegister<MenuType<?>> MENUS =
            DeferredRegister.create(ForgeRegistries.MENU_TYPES, ID);
    /**
     * The menu type builds GuideMenu instances through the constructor reference whenever the
     * client side needs one.
     */
    public static final RegistryObject<MenuType<GuideMenu>> MENU =
            MENUS.register("guide", () -> new MenuType<>(GuideMenu::new, FeatureFlags.DEFAULT_FLAGS));
    public static final RegistryObject<Item> GUIDE =
            ITEMS.register("twilight_guide", () -> new Item(new Item.Properties().setId(ITEMS.key("twilight_guide")).stacksTo(1)) {
                @Override
                public InteractionResult use(Level level, Player player, InteractionHand hand) {
                    // On the client the call returns at once, so counting, stamping the stack and
                    // opening the menu happen only in the server-side call.
                    if (!(player instanceof ServerPlayer serverPlayer)) return InteractionResult.SUCCESS;

                    int total = 0;
                    int totalDone = 0;
                    for (Map.Entry<String, JsonElement> entry : GuideCatalog.ENTRIES.entrySet()) {
                        JsonObject object = entry.getValue().getAsJsonObject();
                        // Entries whose flag is off are excluded from both counts, so they neither
                        // raise nor lower the fraction.
                        if (!GuideCatalog.flag(GuideCatalog.text(object, "flag"))) continue;

                        total++;
                        if (GuideCatalog.visible(object, key -> GuideProgress.done(serverPlayer, key))) totalDone++;
                    }
                    // For example, 82 enabled entries with 41 visible gives 0.5. When nothing is
                    // enabled the result is 0 rather than 0/0, which would be NaN.
                    float completion = total == 0 ? 0F : (float) totalDone / total;
                    // The fraction becomes the only float in the stack's custom model data and
                    // replaces any earlier value on every use.
                    serverPlayer.getItemInHand(hand).set(DataComponents.CUSTOM_MODEL_DATA,
                            new CustomModelData(List.of(completion), List.of(), List.of(), List.of()));
                    // The menu receives the server player itself, so it can query that player's
                    // progress.
                    serverPlayer.openMenu(new SimpleMenuProvider((containerId, inventory, ignored) ->
                            new GuideMenu(containerId, inventory, serverPlayer),
                            Component.translatable("container.legacy_tf_guide.book")));
                    return InteractionResult.SUCCESS;
                }
            });

    /**
     * The two deferred registers must be attached to the mod bus here, before registry events
     * fire, or the item and menu type never exist.
     */
    public GuideMod(FMLJavaModLoadingContext context) {
        GuideEggIcons.register();
        var bus = context.getModBusGroup();
        ITEMS.register(bus);
        MENUS.register(bus);
        GuideProgress.register();
        if (Boolean.getBoolean("hexxit26.legacy_preservation.qa")) {
            ServerStartedEvent.BUS.addListener(event -> GuideServerChecks.runServer(event.getServer()));
        }
        BuildCreativeModeTabContentsEvent.BUS.addListener(event -> {
            // Only the Tools and Utilities tab gets the guide.
            if (event.getTabKey() == CreativeModeTabs.TOOLS_AND_UTILITIES) event.accept(GUIDE);
        });
    }
}
