/*
 * Registers the legacy trident projectile type under the futureminecraf namespace through a
 * deferred register and offers lookups for it and for the trident item. registerNative must be
 * called with the mod bus before registration runs, or PROJECTILE never resolves. item() looks the
 * item up by id on every call.
 */
package hu.belnevik.futurepreservation.trident;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.item.Item;
import net.minecraftforge.eventbus.api.bus.BusGroup;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

public final class FutureTridentNative {
    private FutureTridentNative() {}

    private static final DeferredRegister<EntityType<?>> ENTITIES =
            DeferredRegister.create(ForgeRegistries.ENTITY_TYPES, "futureminecraf");
    /**
     * The builder's resource key must repeat the registered name. Tracking range 4 and update
     * interval 1 make clients within four chunks receive the projectile's position every tick.
     */
    public static final RegistryObject<EntityType<LegacyTridentProjectile>> PROJECTILE =
            ENTITIES.register("entitybullettrident", () -> EntityType.Builder
                    .<LegacyTridentProjectile>of(LegacyTridentProjectile::new, MobCategory.MISC)
                    .sized(0.5f, 0.5f)
                    .clientTrackingRange(4)
                    .updateInterval(1)
                    .build(ResourceKey.create(Registries.ENTITY_TYPE,
                            Identifier.parse("futureminecraf:entitybullettrident"))));

    public static void registerNative(BusGroup modBus) { ENTITIES.register(modBus); }
    public static Item createItem(Item.Properties properties) { return new LegacyTridentItem(properties); }
    public static Item item() {
        return BuiltInRegistries.ITEM.getValue(Identifier.parse("futureminecraf:trident"));
    }
}
