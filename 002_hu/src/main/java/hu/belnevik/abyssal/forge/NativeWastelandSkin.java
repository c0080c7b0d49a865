/*
 * Adds a drain staff item and four plain items to the mod's item register, and ties four rendings
 * to those items once common setup runs. Calling register with the mod context subscribes a
 * common-setup listener, which queues installRendings as deferred setup work. Each rending's match
 * test combines the helpers at the end of the class: a dimension check by identifier, a carrier or
 * type check, and a boss exclusion. Two static flags keep the bootstrap and the install to one run
 * each.
 */
package hu.belnevik.abyssal.forge;

import com.welvadex.abyssalcraft.api.entity.EntityUtil;
import com.welvadex.abyssalcraft.api.entity.IOmotholEntity;
import com.welvadex.abyssalcraft.api.rending.Rending;
import com.welvadex.abyssalcraft.api.rending.RendingRegistry;

import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.tags.TagKey;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.boss.enderdragon.EnderDragon;
import net.minecraft.world.entity.boss.wither.WitherBoss;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.enchantment.Enchantable;
import net.minecraftforge.fml.event.lifecycle.FMLCommonSetupEvent;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;
import net.minecraftforge.registries.RegistryObject;

/**
 * Registers the drain staff, the wasteland essences and skin, and installs the
 * essence and shadow rendings during common setup.
 */
public final class NativeWastelandSkin {
    private NativeWastelandSkin() {}

    /**
     * The staff stacks to one and carries an enchantable component with value 5; its item id comes
     * from the same register key it is registered under.
     */
    public static final RegistryObject<Item> STAFF = NativeAbyssalPort.ITEMS.register(
            "drainstaff", () -> new NativeDrainStaff(new Item.Properties()
                    .setId(NativeAbyssalPort.ITEMS.key("drainstaff"))
                    .stacksTo(1)
                    .component(DataComponents.ENCHANTABLE, new Enchantable(5))));
    public static final RegistryObject<Item> ABYSSAL_ESSENCE =
            item("essence_abyssalwasteland");
    public static final RegistryObject<Item> DREAD_ESSENCE =
            item("essence_dreadlands");
    public static final RegistryObject<Item> OMOTHOL_ESSENCE =
            item("essence_omothol");
    public static final RegistryObject<Item> AW_SKIN =
            item("skin_abyssalwasteland");

    /**
     * Set by register so a second bootstrap fails loudly instead of adding a second setup
     * listener.
     */
    private static boolean registered;
    /**
     * Guards installRendings; read and written only inside the synchronized method.
     */
    private static boolean initialized;

    /**
     * Registers a plain item whose properties id matches the path, so register name and item key
     * can't drift apart.
     */
    private static RegistryObject<Item> item(String path) {
        return NativeAbyssalPort.ITEMS.register(path, () -> new Item(
                new Item.Properties().setId(NativeAbyssalPort.ITEMS.key(path))));
    }

    /**
     * Must run while the mod bus is being built; the rendings are only created later, inside the
     * enqueued setup work, after the registry objects above are filled.
     */
    public static void register(FMLJavaModLoadingContext context) {
        if (registered)
            throw new IllegalStateException("Wasteland skin bootstrap repeated");
        registered = true;
        FMLCommonSetupEvent.getBus(context.getModBusGroup())
                .addListener(event -> event.enqueueWork(NativeWastelandSkin::installRendings));
    }

    /** Installs the rendings once; later calls do nothing. */
    public static synchronized void installRendings() {
        // The flag is set before any registration, so if a registration throws, later calls still
        // return early and nothing is retried.
        if (initialized) return;
        initialized = true;
        RendingRegistry registry = RendingRegistry.instance();
        registry.registerRending(new Rending("Abyssal", 100,
                ABYSSAL_ESSENCE.get(), 1, entity -> dimension(entity, "abyssal_wasteland")
                && EntityUtil.isCoraliumPlagueCarrier(entity) && nonBoss(entity),
                "ac.rending.essence_aw", 50));
        registry.registerRending(new Rending("Dread", 100, DREAD_ESSENCE.get(), 1,
                entity -> dimension(entity, "dreadlands") && EntityUtil.isDreadPlagueCarrier(entity)
                && nonBoss(entity), "ac.rending.essence_dl", 51));
        // The shadow exclusion keeps shadow mobs in Omothol out of this predicate; among these
        // four rendings they match only the Shadow one.
        registry.registerRending(new Rending("Omothol", 100, OMOTHOL_ESSENCE.get(), 1,
                entity -> dimension(entity, "omothol") && entity instanceof IOmotholEntity
                && !shadow(entity) && nonBoss(entity), "ac.rending.essence_omt", 52));
        // Unlike the other three, this predicate has no dimension check, and its item is entry
        // index 2 of SHADOW_ITEMS.
        registry.registerRending(new Rending("Shadow", 200, NativeAbyssalPort.SHADOW_ITEMS.get(2).get(),
                1, entity -> shadow(entity) && nonBoss(entity), "ac.rending.shadowgem", -1));
    }

    /**
     * Builds the id as "abyssalcraft:" plus the path, so "omothol" compares against
     * abyssalcraft:omothol; a path with characters invalid in an identifier makes parse throw.
     */
    public static boolean dimension(Entity entity, String path) {
        return entity.level().dimension().identifier().equals(
                Identifier.parse("abyssalcraft:" + path));
    }

    /**
     * True for either the mod's own shadow class or any entity type in the abyssalcraft:shadow
     * tag.
     */
    public static boolean shadow(Entity entity) {
        return entity instanceof NativeShadowMob || entity.getType().builtInRegistryHolder()
                .is(TagKey.create(Registries.ENTITY_TYPE,
                        Identifier.parse("abyssalcraft:shadow")));
    }

    /**
     * Excludes the vanilla dragon and wither by class and any other type listed in the
     * abyssalcraft:rending_bosses tag.
     */
    public static boolean nonBoss(Mob mob) {
        return !(mob instanceof EnderDragon) && !(mob instanceof WitherBoss)
                && !mob.getType().builtInRegistryHolder().is(TagKey.create(
                        Registries.ENTITY_TYPE, Identifier.parse("abyssalcraft:rending_bosses")));
    }
}
