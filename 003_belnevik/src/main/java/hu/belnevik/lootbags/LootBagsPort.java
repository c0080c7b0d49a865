/*
 * Forge mod entry point that declares every registry entry and server hook for the loot bags.
 * Static initialization fills the deferred registers: one menu type per BagMenu.View, one bag item
 * per BagDefinition, three machine blocks each paired with a block item, one block entity type
 * shared by all three, a creative tab and a condition codec. The constructor loads NativeConfig,
 * attaches the registers to the mod bus and adds server listeners. Those listeners rebuild
 * LootCatalog on start and datapack sync, send it to players through LootNetwork, and clear it on
 * stop. QA checks run only when system properties enable them.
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
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraftforge.common.crafting.conditions.ICondition;
import net.minecraftforge.event.OnDatapackSyncEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.living.LivingDropsEvent;
import net.minecraftforge.event.server.ServerStartedEvent;
import net.minecraftforge.event.server.ServerStoppedEvent;
import net.minecraftforge.eventbus.api.listener.Priority;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

@Mod("lootbags")
public final class LootBagsPort {
    static final DeferredRegister<Item> ITEMS = DeferredRegister.create(ForgeRegistries.ITEMS, "lootbags");
    static final DeferredRegister<Block> BLOCKS = DeferredRegister.create(ForgeRegistries.BLOCKS, "lootbags");
    static final DeferredRegister<BlockEntityType<?>> ENTITIES = DeferredRegister.create(
            ForgeRegistries.BLOCK_ENTITY_TYPES, "lootbags");
    static final DeferredRegister<CreativeModeTab> TABS = DeferredRegister.create(
            Registries.CREATIVE_MODE_TAB, "lootbags");
    static final DeferredRegister<MenuType<?>> MENUS = DeferredRegister.create(
            Registries.MENU, "lootbags");
    static final DeferredRegister<MapCodec<? extends ICondition>> CONDITIONS =
            DeferredRegister.create(ForgeRegistries.Keys.CONDITION_SERIALIZERS, "lootbags");
    static final RegistryObject<MapCodec<EnabledCondition>> ENABLED =
            CONDITIONS.register("enabled", () -> EnabledCondition.CODEC);

    /**
     * EnumMap keeps exactly one menu type per view, iterated in enum order.
     */
    static final Map<BagMenu.View, RegistryObject<MenuType<BagMenu>>> MENU_TYPES
            = new EnumMap<>(BagMenu.View.class);
    /**
     * Insertion order follows BagDefinition.ALL. Ids looked up here must come from that list,
     * since unknown ids return null.
     */
    static final Map<String, RegistryObject<Item>> BAGS =
            new LinkedHashMap<>();

    // Menus and bag items are registered before the machines, in class-load order.
    static {
        for (BagMenu.View view : BagMenu.View.values()) {
            // Locale.ROOT keeps the registry name independent of the default locale. Each supplier
            // captures its own view.
            MENU_TYPES.put(view, MENUS.register(view.name().toLowerCase(Locale.ROOT),
                    () -> new MenuType<>((id, inventory) ->
                            BagMenu.client(id, inventory, view), FeatureFlags.DEFAULT_FLAGS)));
        }
        for (var bag : BagDefinition.ALL) {
            BAGS.put(bag.id(), ITEMS.register(bag.id(), () -> new BagItem(
                    new Item.Properties().setId(ITEMS.key(bag.id())).stacksTo(1), bag)));
        }
    }

    static final RegistryObject<Block> OPENER = machine(
            "loot_opener", MachineBlock.Kind.OPENER);
    static final RegistryObject<Block> RECYCLER = machine(
            "loot_recycler", MachineBlock.Kind.RECYCLER);
    static final RegistryObject<Block> STORAGE = machine(
            "loot_storage", MachineBlock.Kind.STORAGE);
    /**
     * The supplier resolves the three blocks only when the registry fires, by which time BLOCKS
     * has created them.
     */
    static final RegistryObject<BlockEntityType<MachineEntity>> MACHINE =
            ENTITIES.register("machine", () -> new BlockEntityType<>(
                    MachineEntity::new, Set.of(
                    OPENER.get(), RECYCLER.get(), STORAGE.get())));

    /**
     * displayItems reads NativeConfig each time the tab contents are built, so the secret-bag
     * setting applies then; the machines are always appended after the bags.
     */
    static final RegistryObject<CreativeModeTab> TAB = TABS.register("lootbags", () -> CreativeModeTab.builder()
            .title(Component.translatable("itemGroup.lootbags"))
            .icon(() -> bag(BagDefinition.ALL.getFirst()))
            .displayItems((parameters, output) -> {
                for (BagDefinition bag : NativeConfig.bags()) {
                    if (!bag.secret() || NativeConfig.settings().bool("Show Secret Bags")) {
                        output.accept(bag(bag));
                    }
                }
                output.accept(OPENER.get());
                output.accept(RECYCLER.get());
                output.accept(STORAGE.get());
            }).build());

    /**
     * Registers a block and a same-named item; the item's supplier resolves the block lazily, so
     * the block must be registered first.
     */
    static RegistryObject<Block> machine(String id, MachineBlock.Kind kind) {
        RegistryObject<Block> block = BLOCKS.register(id, () -> new MachineBlock(BlockBehaviour.Properties.of()
                .setId(BLOCKS.key(id))
                .strength(3.5F)
                .requiresCorrectToolForDrops(), kind));
        ITEMS.register(id, () -> new MachineItem(block.get(), new Item.Properties()
                .setId(ITEMS.key(id)).stacksTo(1)));
        return block;
    }

    public LootBagsPort(FMLJavaModLoadingContext context) {
        // Config is loaded before the registers are attached or any listener is added.
        NativeConfig.load();
        EconomyChecks.register(context);
        var bus = context.getModBusGroup();
        ITEMS.register(bus);
        BLOCKS.register(bus);
        ENTITIES.register(bus);
        TABS.register(bus);
        MENUS.register(bus);
        CONDITIONS.register(bus);
        // Boolean.getBoolean is true only when the JVM system property equals "true", ignoring
        // case.
        if (Boolean.getBoolean("lootbags.remote.qa")) {
            LootBagsRemoteChecks.register();
        }
        // LOWEST priority makes the rebuild run after other listeners of the same event.
        ServerStartedEvent.BUS.addListener(
                Priority.LOWEST, event -> {
            LootCatalog.rebuild(event.getServer());
            if (Boolean.getBoolean("lootbags.qa")) {
                RuntimeChecks.start(event.getServer());
            }
        });
        OnDatapackSyncEvent.BUS.addListener(event -> {
            // A null player means every player is being synced, so the catalog is rebuilt and sent
            // to all. For a single player it is rebuilt only on a non-dedicated server, then sent
            // to that player.
            if (event.getPlayer() == null) {
                LootCatalog.rebuild(event.getPlayerList().getServer());
                LootNetwork.syncAll(event.getPlayerList().getServer());
            } else {
                if (!event.getPlayerList().getServer().isDedicatedServer()) {
                    LootCatalog.rebuild(event.getPlayerList().getServer());
                }
                LootNetwork.send(event.getPlayer());
            }
        });
        LivingDropsEvent.BUS.addListener(
                DropRules::onDrops);
        // The property is read on every tick, so it can be toggled at runtime.
        TickEvent.ServerTickEvent.Post.BUS.addListener(
                event -> { if (Boolean.getBoolean("lootbags.qa")) RuntimeChecks.tick(event.server()); });
        ServerStoppedEvent.BUS.addListener(
                event -> LootCatalog.clear());
    }

    /**
     * definition.id() must be a key in BAGS, and its item must already be registered when get() is
     * called.
     */
    static ItemStack bag(BagDefinition definition) {
        return new ItemStack(BAGS.get(definition.id()).get());
    }

}
