/*
 * Mod entry point that declares the items, the projectile entity type and a creative tab through
 * Forge deferred registers. Static fields queue the two hammer and two cannon entries when the
 * class loads. The constructor then attaches the registers to the mod bus, and the suppliers run
 * later, during registration. A RegistryObject can only be resolved after that, so the tab
 * contents and the projectile type are read through get() inside lambdas or at run time.
 */
package hu.belnevik.dungeontactics;

import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.ToolMaterial;
import net.minecraft.world.item.component.Weapon;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.RegistryObject;

@Mod(DungeonTacticsWeapons.ID)
public final class DungeonTacticsWeapons {
    /**
     * Namespace for every registry key here and for the hammer_glass block tag.
     */
    public static final String ID = "dungeontactics";

    public static final DeferredRegister<Item> ITEMS = DeferredRegister.create(Registries.ITEM, ID);
    public static final DeferredRegister<EntityType<?>> ENTITIES =
            DeferredRegister.create(Registries.ENTITY_TYPE, ID);
    public static final DeferredRegister<CreativeModeTab> TABS =
            DeferredRegister.create(Registries.CREATIVE_MODE_TAB, ID);

    public static final RegistryObject<Item> SMASH = hammer("master_hammer_smash", false);
    public static final RegistryObject<Item> LEAP = hammer("master_hammer_leap", true);
    public static final RegistryObject<Item> BACKFIRE = cannon("backfire_cannon", false);
    public static final RegistryObject<Item> COIN = cannon("coin_cannon", true);

    /**
     * Quarter-block hitbox, tracked by clients within 4 chunks and updated every 10 ticks; the key
     * given to build matches the registered name.
     */
    public static final RegistryObject<EntityType<GoldNuggetProjectile>> GOLD =
            ENTITIES.register("gold_nugget", () -> EntityType.Builder.<GoldNuggetProjectile>of(
                            GoldNuggetProjectile::new,
                            MobCategory.MISC
                    )
                    .sized(0.25F, 0.25F)
                    .clientTrackingRange(4)
                    .updateInterval(10)
                    .build(ResourceKey.create(Registries.ENTITY_TYPE, id("gold_nugget"))));

    public static Identifier id(String path) {
        return Identifier.fromNamespaceAndPath(ID, path);
    }

    /**
     * Each item's properties carry its registry key before the Item is built, under the same name
     * it is registered with.
     */
    private static Item.Properties properties(String path) {
        return new Item.Properties().setId(ResourceKey.create(Registries.ITEM, id(path)));
    }

    private static RegistryObject<Item> hammer(String id, boolean leap) {
        // Hammers use diamond tool stats with 12 extra attack damage and the shared speed
        // modifier; the Weapon component costs 1 durability per hit and disables a struck shield
        // for 5 seconds.
        return ITEMS.register(id, () -> new MasterHammer(
                properties(id).sword(ToolMaterial.DIAMOND,
                                12.0F,
                                LegacyWeaponRules.HAMMER_SPEED)
                        .component(DataComponents.WEAPON, new Weapon(1, 5.0F)),
                leap
        ));
    }

    private static RegistryObject<Item> cannon(String id, boolean coin) {
        // Cannons share CANNON_DURABILITY and are repaired with bottles of experience.
        return ITEMS.register(id, () -> new Cannon(
                properties(id).durability(LegacyWeaponRules.CANNON_DURABILITY)
                        .repairable(Items.EXPERIENCE_BOTTLE),
                coin
        ));
    }

    public DungeonTacticsWeapons(FMLJavaModLoadingContext context) {
        ITEMS.register(context.getModBusGroup());
        ENTITIES.register(context.getModBusGroup());
        // The tab has to be queued before TABS is attached to the bus in the constructor's last
        // line.
        TABS.register("weapons", () -> CreativeModeTab.builder()
                .title(Component.translatable("itemGroup.dungeontactics.weapons"))
                .icon(() -> SMASH.get().getDefaultInstance())
                .displayItems((parameters, output) -> {
                    output.accept(SMASH.get());
                    output.accept(LEAP.get());
                    output.accept(BACKFIRE.get());
                    output.accept(COIN.get());
                })
                .build());
        TABS.register(context.getModBusGroup());
    }
}
