/*
 * Registers the mod's items and recipe serializers, sets up a client-to-server channel for bash
 * requests, and hooks the combat and creative-tab events. One shield item per ShieldRules.PROFILES
 * entry is queued on ITEMS during class initialisation. That happens before the constructor
 * attaches the deferred registers to the mod bus. Incoming bash packets are handed to
 * ShieldCombat.bash on the server main thread, and living attack events go to
 * ShieldCombat.attacked.
 */
package hu.belnevik.spartanshields;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.world.item.CreativeModeTabs;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.crafting.RecipeSerializer;
import net.minecraftforge.event.BuildCreativeModeTabContentsEvent;
import net.minecraftforge.event.entity.living.LivingAttackEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;
import net.minecraftforge.network.ChannelBuilder;
import net.minecraftforge.network.NetworkDirection;
import net.minecraftforge.network.SimpleChannel;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.RegistryObject;

/** Registry, networking and event hooks of the mod. */
@Mod(SpartanShields.ID)
public final class SpartanShields {
  public static final String ID = "spartanshields";
  public static final DeferredRegister<Item> ITEMS = DeferredRegister.create(Registries.ITEM, ID);
  public static final DeferredRegister<RecipeSerializer<?>> RECIPES = DeferredRegister
    .create(Registries.RECIPE_SERIALIZER, ID);
  /**
   * Serializer for the damage-gated upgrade recipe, built from the wrapper's own map and stream
   * codecs.
   */
  public static final RegistryObject<RecipeSerializer<ShieldUpgradeRecipe>> UPGRADE = RECIPES
    .register("undamaged_upgrade", () -> new RecipeSerializer<>(ShieldUpgradeRecipe.CODEC,
      ShieldUpgradeRecipe.STREAM_CODEC));
  public static final RegistryObject<RecipeSerializer<ShieldBannerRecipe>> BANNERS = RECIPES
    .register("shield_banner", () -> new RecipeSerializer<>(ShieldBannerRecipe.CODEC,
      ShieldBannerRecipe.STREAM_CODEC));
  /**
   * Keyed by profile id. Insertion order follows PROFILES, which fixes the order in which shields
   * are added to the combat tab.
   */
  public static final Map<String, RegistryObject<NativeShield>> SHIELDS = new LinkedHashMap<>();
  public static Identifier id(final String path) { return Identifier.fromNamespaceAndPath(ID, path); }
  public static SimpleChannel channel;

  static {
    // Before construction, each item's properties get the registry key from ITEMS.key, using the
    // same id the entry is registered under.
    for (final var shield : ShieldRules.PROFILES) SHIELDS.put(shield.id(), ITEMS.register(shield.id(),
        () -> new NativeShield(shield, new Item.Properties().setId(ITEMS.key(shield.id())))));
  }

  public SpartanShields(final FMLJavaModLoadingContext context) {
    ITEMS.register(context.getModBusGroup());
    RECIPES.register(context.getModBusGroup());
    // The static field is only assigned here, so it stays null until the mod object is
    // constructed.
    channel = ChannelBuilder.named(id("bash")).networkProtocolVersion(1).simpleChannel();
    channel.messageBuilder(BashInput.class, NetworkDirection.PLAY_TO_SERVER)
      .encoder((packet, buffer) -> BashInput.CODEC.encode(buffer, packet))
      .decoder(BashInput.CODEC::decode)
      .consumerMainThread((packet, handler) -> {
        // A packet with no sending player is ignored.
        if (handler.getSender() != null)
          ShieldCombat.bash(handler.getSender(), packet);
      }).add();
    // Called only after the single bash message type has been added.
    channel.build();
    // Listens at priority value 0.
    LivingAttackEvent.BUS.addListener((byte) 0, ShieldCombat::attacked);
    BuildCreativeModeTabContentsEvent.BUS.addListener(event -> {
      if (event.getTabKey() == CreativeModeTabs.COMBAT) {
        SHIELDS.values().forEach(event::accept);
      }
    });
  }
}
