/*
 * Registers the powerstone tracker item, with its enchantment glint forced on, and its entity
 * type. The entity is a 0.25 block misc entity, tracked within 4 chunks, updated every 10 ticks
 * and sent velocity updates. register only guards against a second bootstrap. Any call to it first
 * initialises this class, and that runs both static registrations.
 */
package hu.belnevik.abyssal.forge;

import java.util.Objects;

import net.minecraft.core.component.DataComponents;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.item.Item;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;
import net.minecraftforge.registries.RegistryObject;

public final class NativePowerstoneTracker {
    public static final RegistryObject<Item> ITEM = NativeAbyssalPort.ITEMS.register("powerstonetracker", () -> new NativePowerstoneTrackerItem(new Item.Properties().setId(NativeAbyssalPort.ITEMS.key("powerstonetracker")).component(DataComponents.ENCHANTMENT_GLINT_OVERRIDE, true)));
    public static final RegistryObject<EntityType<NativePowerstoneTrackerEntity>> TYPE = NativeAbyssalPort.ENTITY_TYPES.register("powerstonetracker", () -> EntityType.Builder.<NativePowerstoneTrackerEntity>of(NativePowerstoneTrackerEntity::new, MobCategory.MISC).sized(0.25F, 0.25F).clientTrackingRange(4).updateInterval(10).setShouldReceiveVelocityUpdates(true).build(NativeAbyssalPort.ENTITY_TYPES.key("powerstonetracker")));
    /**
     * Set once by register and never cleared.
     */
    private static boolean registered;

    /**
     * synchronized, so two concurrent calls cannot both see the flag as false. A null context
     * throws before the flag is touched.
     */
    public static synchronized void register(final FMLJavaModLoadingContext context) {
        Objects.requireNonNull(context);
        if (registered) throw new IllegalStateException("Powerstone tracker bootstrap repeated");
        registered = true;
    }
    private NativePowerstoneTracker() { }
}
