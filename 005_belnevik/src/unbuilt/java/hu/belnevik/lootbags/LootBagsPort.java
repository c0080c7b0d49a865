/*
 * Registers the mod's content through deferred registers and wires its server-side event handling.
 * Static initializers create one menu type per bag view, one item per built-in bag definition,
 * three machine blocks with their items, a shared block entity type, a creative tab and a
 * condition codec. The constructor loads the native config first, then attaches every register to
 * the mod bus and subscribes listeners. Catalog rebuilds and client syncs on datapack sync, and
 * the optional runtime checks on server ticks, wait until the startup audit reports completion for
 * that server.
 */
package hu.belnevik.lootbags;

import com.mojang.serialization.MapCodec;

import java.util.EnumMap;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.world.flag.FeatureFlags;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraftforge.common.crafting.conditions.ICondition;
import net.minecraftforge.event.OnDatapackSyncEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.living.LivingDropsEvent;
import net.minecraftforge.event.server.ServerStartedEvent;
import net.minecraftforge.event.server.ServerStoppedEvent;
import net.minecraftforge.eventbus.api.bus.BusGroup;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

@Mod("lootbags")
public final class LootBagsPort {
    /**
     * All registers use the "lootbags" namespace; their entries only resolve once the register has
     * been attached to the mod bus in the constructor, so get() on them is valid only after
     * registration has run.
     */
    static final DeferredRegister<Item> ITEMS = DeferredRegister.create(ForgeRegistries.ITEMS, "lootbags");
    static final DeferredRegister<Block> BLOCKS = DeferredRegister.create(ForgeRegistries.BLOCKS, "lootbags");
    static final DeferredRegister<BlockEntityType<?>> ENTITIES = DeferredRegister.create(ForgeRegistries.BLOCK_ENTITY_TYPES, "lootbags");
    static final DeferredRegister<CreativeModeTab> TABS = DeferredRegister.create(Registries.CREATIVE_MODE_TAB, "lootbags");
    static final DeferredRegister<MenuType<?>> MENUS = DeferredRegister.create(Registries.MENU, "lootbags");
    static final DeferredRegister<MapCodec<? extends ICondition>> CONDITIONS = DeferredRegister.create(ForgeRegistries.Keys.CONDITION_SERIALIZERS, "lootbags");
    static final RegistryObject<MapCodec<EnabledCondition>> ENABLED = CONDITIONS.register("enabled", () -> EnabledCondition.CODEC);
    /**
     * EnumMap keyed by view, filled once below with one menu type per constant.
     */
    static final Map<BagMenu.View, RegistryObject<MenuType<BagMenu>>> MENU_TYPES = new EnumMap<>(BagMenu.View.class);

    static {
        for (BagMenu.View view : BagMenu.View.values()) {
            // Locale.ROOT keeps the registry path stable whatever the default locale is; the
            // client-side factory captures the view, so each menu type always opens its own view.
            MENU_TYPES.put(view, MENUS.register(view.name().toLowerCase(Locale.ROOT), () -> new MenuType<>((id, inv) -> BagMenu.client(id, inv, view), FeatureFlags.DEFAULT_FLAGS)));
        }
    }

    /**
     * LinkedHashMap keeps the order of BagDefinition.ALL; the key is the same id used as the
     * item's registry path, which bag() relies on.
     */
    static final Map<String, RegistryObject<Item>> BAGS = new LinkedHashMap<>();

    static {
        // Bag items never stack, and their properties carry the same key under which the item is
        // registered.
        for (BagDefinition def : BagDefinition.ALL) BAGS.put(def.id(), ITEMS.register(def.id(), () -> new BagItem(new Item.Properties().setId(ITEMS.key(def.id())).stacksTo(1), def)));
    }

    static final RegistryObject<Block> OPENER = machine("loot_opener", MachineBlock.Kind.OPENER);
    static final RegistryObject<Block> RECYCLER = machine("loot_recycler", MachineBlock.Kind.RECYCLER);
    static final RegistryObject<Block> STORAGE = machine("loot_storage", MachineBlock.Kind.STORAGE);
    /**
     * One block entity type serves all three machines; the blocks are resolved inside the
     * supplier, so they are only looked up when the type itself is built.
     */
    static final RegistryObject<BlockEntityType<MachineEntity>> MACHINE = ENTITIES.register("machine", () -> new BlockEntityType<>(MachineEntity::new, Set.of(OPENER.get(), RECYCLER.get(), STORAGE.get())));

    /**
     * The icon takes the first built-in definition, so BagDefinition.ALL must not be empty or
     * getFirst throws.
     */
    static final RegistryObject<CreativeModeTab> TAB = TABS.register("lootbags", () -> CreativeModeTab.builder()
            .title(Component.translatable("itemGroup.lootbags")).icon(() -> bag(BagDefinition.ALL.getFirst())).displayItems((parameters, output) -> {
                // The listed bags come from the runtime config, not from BAGS, so each config
                // bag's id must be registered there for bag() to find it; secret bags appear only
                // while "Show Secret Bags" is on.
                for (BagDefinition bag : NativeConfig.bags()) {
                    if (bag.secret() && !NativeConfig.settings().bool("Show Secret Bags")) continue;
                    output.accept(bag(bag));
                }
                output.accept(OPENER.get());
                output.accept(RECYCLER.get());
                output.accept(STORAGE.get());
            }).build());

    /**
     * Registers a block and a single-stacking item under the same id; the item supplier resolves
     * the block lazily, so it is read only once the block exists.
     */
    static RegistryObject<Block> machine(String id, MachineBlock.Kind kind) {
        RegistryObject<Block> block = BLOCKS.register(id, () -> new MachineBlock(
                BlockBehaviour.Properties.of().setId(BLOCKS.key(id)).strength(3.5f).requiresCorrectToolForDrops(), kind));
        ITEMS.register(id, () -> new MachineItem(block.get(), new Item.Properties().setId(ITEMS.key(id)).stacksTo(1)));
        return block;
    }

    /**
     * Config is loaded before any register is attached or listener added.
     */
    public LootBagsPort(FMLJavaModLoadingContext context) {
        NativeConfig.load();
        EconomyChecks.register(context);
        BusGroup bus = context.getModBusGroup();
        ITEMS.register(bus);
        BLOCKS.register(bus);
        ENTITIES.register(bus);
        TABS.register(bus);
        MENUS.register(bus);
        CONDITIONS.register(bus);
        // Boolean.getBoolean reads a JVM system property, so remote checks run only when started
        // with lootbags.remote.qa=true.
        if (Boolean.getBoolean("lootbags.remote.qa")) LootBagsRemoteChecks.register();
        // Very low priority so the audit is prepared after other server-start listeners
        ServerStartedEvent.BUS.addListener((byte) -127, event -> StartupAudit.prepare(event.getServer()));
        // A null player means a datapack sync for everyone: the catalog is rebuilt once and pushed
        // to all players. A single joining player gets only their own send, and the rebuild
        // happens first only on a non-dedicated server.
        OnDatapackSyncEvent.BUS.addListener(event -> {
            if (!StartupAudit.completed(event.getPlayerList().getServer())) return;
            if (event.getPlayer() == null) {
                LootCatalog.rebuild(event.getPlayerList().getServer());
                LootNetwork.syncAll(event.getPlayerList().getServer());
            } else {
                if (!event.getPlayerList().getServer().isDedicatedServer()) LootCatalog.rebuild(event.getPlayerList().getServer());
                LootNetwork.send(event.getPlayer());
            }
        });
        LivingDropsEvent.BUS.addListener(DropRules::onDrops);
        // The audit advances every tick; runtime checks need both a completed audit and the
        // lootbags.qa system property.
        TickEvent.ServerTickEvent.Post.BUS.addListener(event -> {
                    StartupAudit.tick(event.server());
                    if (StartupAudit.completed(event.server()) && Boolean.getBoolean("lootbags.qa")) RuntimeChecks.tick(event.server());
                });
        ServerStoppedEvent.BUS.addListener(event -> StartupAudit.stop(event.getServer()));
    }

    /**
     * Throws NullPointerException when the id was never registered into BAGS.
     */
    static ItemStack bag(BagDefinition def) {
        return new ItemStack(BAGS.get(def.id()).get());
    }
}
