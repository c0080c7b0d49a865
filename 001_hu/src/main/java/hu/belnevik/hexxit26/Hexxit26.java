/*
 * Registers one backpack block and item per dye colour, plus a shared block entity type, a shared
 * menu type, a guide book and a powder item, then hooks creative-tab and command listeners in the
 * mod constructor. A backpack's SIZE stacks live either in a placed BagEntity or, when used from
 * an item, in a SimpleContainer that rewrites the stack's CONTAINER component on every change.
 * Both paths open a BagMenu, which lays the storage grid above the player inventory. canStore is
 * the one filter, used by slots, containers and shift-click alike, that keeps backpacks and filled
 * containers from being nested.
 */
package hu.belnevik.hexxit26;

import dev.torretec.forgeweave.forge.EntityData;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import net.minecraft.commands.Commands;
import net.minecraft.core.BlockPos;
import net.minecraft.core.NonNullList;
import net.minecraft.core.component.DataComponentType;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.network.Filterable;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.world.Container;
import net.minecraft.world.ContainerHelper;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.SimpleMenuProvider;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.flag.FeatureFlags;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.CreativeModeTabs;
import net.minecraft.world.item.DyeColor;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.WrittenBookItem;
import net.minecraft.world.item.component.DamageResistant;
import net.minecraft.world.item.component.ItemContainerContents;
import net.minecraft.world.item.component.WrittenBookContent;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.BaseEntityBlock;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.ShulkerBoxBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.entity.RandomizableContainerBlockEntity;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraftforge.event.BuildCreativeModeTabContentsEvent;
import net.minecraftforge.event.RegisterCommandsEvent;
import net.minecraftforge.eventbus.api.bus.BusGroup;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

@Mod(Hexxit26.ID)
public final class Hexxit26 {
    public static final String ID = "hexxit26";
    /**
     * The grid is 15 columns by 6 rows, so SIZE is 90, and storage slot indices run 0..89 in the
     * entity, the menu and openItem alike.
     */
    public static final int COLS = 15;
    public static final int ROWS = 6;
    public static final int SIZE = COLS * ROWS;
    public static final DeferredRegister<Block> BLOCKS = DeferredRegister.create(ForgeRegistries.BLOCKS, ID);
    public static final DeferredRegister<Item> ITEMS = DeferredRegister.create(ForgeRegistries.ITEMS, ID);
    public static final DeferredRegister<BlockEntityType<?>> ENTITIES =
            DeferredRegister.create(ForgeRegistries.BLOCK_ENTITY_TYPES, ID);
    public static final DeferredRegister<MenuType<?>> MENUS = DeferredRegister.create(Registries.MENU, ID);
    /**
     * BAGS and BAG_ITEMS are filled in the same loop, so index i in both lists refers to the same
     * colour; BAG_ENTITY's supplier reads BAGS, so the list is complete before that type is built.
     */
    public static final List<RegistryObject<BagBlock>> BAGS = new ArrayList<>();
    public static final List<RegistryObject<Item>> BAG_ITEMS = new ArrayList<>();
    public static final RegistryObject<BlockEntityType<BagEntity>> BAG_ENTITY;
    public static final RegistryObject<MenuType<BagMenu>> BAG_MENU;
    public static final RegistryObject<Item> GUIDE;
    public static final RegistryObject<Item> SULFUR_POWDER;

    static {
        // One backpack block and item per dye colour; brown is the plain "backpack"
        for (DyeColor color : DyeColor.values()) {
            // For example, BROWN gives "backpack" and RED gives "red_backpack", so every colour
            // gets a distinct id.
            String id = color == DyeColor.BROWN ? "backpack" : color.getName() + "_backpack";
            RegistryObject<BagBlock> block = BLOCKS.register(id,
                    () -> new BagBlock(BlockBehaviour.Properties.of().setId(BLOCKS.key(id)).strength(1.5F)
                            .noOcclusion()));
            BAGS.add(block);
            // The item supplier calls block.get(), which works because Forge resolves block
            // registrations before item registrations.
            BAG_ITEMS.add(ITEMS.register(id,
                    () -> new BagItem(block.get(), new Item.Properties().setId(ITEMS.key(id)).stacksTo(1))));
        }
        // A single block entity type is valid for every colour's block, so all backpacks share
        // BagEntity.
        BAG_ENTITY = ENTITIES.register("backpack",
                () -> new BlockEntityType<>(BagEntity::new,
                        Set.copyOf(BAGS.stream().map(RegistryObject::get).toList())));
        // BagMenu::new resolves to the two-argument constructor, which the client uses to build
        // the menu before slot contents are synced.
        BAG_MENU = MENUS.register("backpack", () -> new MenuType<>(BagMenu::new, FeatureFlags.DEFAULT_FLAGS));
        GUIDE = ITEMS.register("pack_guide",
                () -> new WrittenBookItem(new Item.Properties().setId(ITEMS.key("pack_guide")).stacksTo(1)
                        .component(DataComponents.WRITTEN_BOOK_CONTENT, guideContents())));
        SULFUR_POWDER = ITEMS.register("sulfur_powder",
                () -> new Item(new Item.Properties().setId(ITEMS.key("sulfur_powder"))));
    }

    /**
     * Builds 29 pages whose translation keys run from handbook_0 to handbook_28; each key is
     * resolved to text on the client.
     */
    static WrittenBookContent guideContents() {
        List<Filterable<Component>> pages = new ArrayList<>();
        for (int i = 0; i < 29; i++) {
            pages.add(Filterable.passThrough(Component.translatable("guide.hexxit26.handbook_" + i)));
        }
        return new WrittenBookContent(Filterable.passThrough("Hexxit 26"), "Maren Holt", 0, pages, true);
    }

    /**
     * The system property hexxit26.qa, read by Boolean.getBoolean and set with -Dhexxit26.qa=true,
     * is the only switch for the extra check modules.
     */
    public Hexxit26(FMLJavaModLoadingContext context) {
        PackAugments.register();
        EntityData.install();
        if (Boolean.getBoolean("hexxit26.qa")) {
            PortNetworkChecks.register(context.getModBusGroup());
            ConditionChecks.register();
        }
        EliteRules.register();
        Graves.register();
        NativeLoot.register(context.getModBusGroup());
        BackpackWear.register();
        // All deferred registers are attached to the mod bus here; their entries were queued
        // earlier by the static initializer, which always runs before this constructor.
        BusGroup bus = context.getModBusGroup();
        BLOCKS.register(bus);
        ITEMS.register(bus);
        ENTITIES.register(bus);
        MENUS.register(bus);
        // Adds every colour's backpack, the guide and the powder to the tools tab and ignores all
        // other tabs.
        BuildCreativeModeTabContentsEvent.BUS.addListener(event -> {
            if (event.getTabKey() == CreativeModeTabs.TOOLS_AND_UTILITIES) {
                for (RegistryObject<Item> item : BAG_ITEMS) {
                    event.accept(item);
                }
                event.accept(GUIDE);
                event.accept(SULFUR_POWDER);
            }
        });
        // /hexxit guide gives a fresh guide book; getPlayerOrException throws for a source that is
        // not a player, such as the server console.
        RegisterCommandsEvent.BUS.addListener(event -> event.getDispatcher().register(Commands.literal("hexxit")
                .then(Commands.literal("guide").executes(ctx -> {
                    ServerPlayer p = ctx.getSource().getPlayerOrException();
                    p.getInventory().add(GUIDE.get().getDefaultInstance());
                    return 1;
                })).then(Commands.literal("backpack").executes(ctx -> {
                    ServerPlayer p = ctx.getSource().getPlayerOrException();
                    if (BackpackWear.get(p).getItem() instanceof BagItem) {
                        openItem(p, BackpackWear.get(p));
                        return 1;
                    }
                    for (ItemStack s : p.getInventory()) {
                        if (s.getItem() instanceof BagItem) {
                            openItem(p, s);
                            return 1;
                        }
                    }
                    p.sendSystemMessage(Component.translatable("backpack.hexxit26.none"));
                    return 0;
                }))));
    }

    /**
     * Rejects backpacks, shulker boxes and any stack carrying a bundle-contents component, even an
     * empty one. For the storagedrawers namespace it also rejects stacks with block entity data or
     * detached drawer contents. Finally it rejects any stack whose CONTAINER component holds at
     * least one non-empty item; a missing component defaults to EMPTY and passes.
     */
    static boolean canStore(ItemStack stack) {
        // No nesting of backpacks, shulker boxes or other filled containers
        if (stack.getItem() instanceof BagItem
                || stack.getItem() instanceof BlockItem b && b.getBlock() instanceof ShulkerBoxBlock) {
            return false;
        }
        if (stack.has(DataComponents.BUNDLE_CONTENTS)) {
            return false;
        }
        Identifier key = BuiltInRegistries.ITEM.getKey(stack.getItem());
        if (key.getNamespace().equals("storagedrawers")) {
            if (stack.has(DataComponents.BLOCK_ENTITY_DATA)) {
                return false;
            }
            // The component type is looked up by id on each call, and is null when that
            // namespace's component is not registered; the null check lets the rule be skipped in
            // that case.
            DataComponentType<?> contents = BuiltInRegistries.DATA_COMPONENT_TYPE
                    .getValue(Identifier.fromNamespaceAndPath("storagedrawers", "detached_drawer_content"));
            if (contents != null && stack.has(contents)) {
                return false;
            }
        }
        return stack.getOrDefault(DataComponents.CONTAINER, ItemContainerContents.EMPTY)
                .nonEmptyItemCopyStream().findAny().isEmpty();
    }

    /**
     * The delayed component gives the item explosion resistance; it is delayed because the
     * damage-type tag can be read only once registries are available.
     */
    public static final class BagItem extends BlockItem {
        BagItem(Block block, Properties properties) {
            super(block, properties.delayedComponent(DataComponents.DAMAGE_RESISTANT,
                    lookup -> new DamageResistant(lookup.getOrThrow(DamageTypeTags.IS_EXPLOSION))));
        }

        @Override
        public InteractionResult use(Level level, Player player, InteractionHand hand) {
            // Only the server acts; the client still returns SUCCESS, so the hand swings without
            // opening anything twice.
            if (player instanceof ServerPlayer p) {
                if (player.isShiftKeyDown()) {
                    // Sneak-use equips the held backpack through BackpackWear, and plain use opens
                    // its contents.
                    BackpackWear.equip(p, player.getItemInHand(hand));
                } else {
                    openItem(p, player.getItemInHand(hand));
                }
            }
            return InteractionResult.SUCCESS;
        }

        @Override
        public InteractionResult useOn(UseOnContext context) {
            // Without sneaking, using the item on a block opens it instead of placing it. When
            // sneaking, or when there is no player, the call falls through to BlockItem.useOn,
            // which places the block.
            if (context.getPlayer() != null && !context.getPlayer().isShiftKeyDown()) {
                if (context.getPlayer() instanceof ServerPlayer p) {
                    openItem(p, context.getItemInHand());
                }
                return InteractionResult.SUCCESS;
            }
            return super.useOn(context);
        }

        /**
         * Returning false stops the game's container items from accepting this item.
         */
        @Override
        public boolean canFitInsideContainerItems() {
            return false;
        }
    }

    /**
     * A placed backpack opens its BagEntity directly as the menu provider.
     */
    public static final class BagBlock extends BaseEntityBlock {
        BagBlock(Properties properties) {
            super(properties);
        }

        @Override
        public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
            return new BagEntity(pos, state);
        }

        @Override
        protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player,
                                                   BlockHitResult hit) {
            // Opening happens only on the server; the client returns SUCCESS without opening
            // anything.
            if (!level.isClientSide() && level.getBlockEntity(pos) instanceof BagEntity bag) {
                player.openMenu(bag);
            }
            return InteractionResult.SUCCESS;
        }
    }

    public static final class BagEntity extends RandomizableContainerBlockEntity {
        /**
         * The list always has SIZE entries, and setItems enforces this.
         */
        private NonNullList<ItemStack> items = NonNullList.withSize(SIZE, ItemStack.EMPTY);

        BagEntity(BlockPos pos, BlockState state) {
            super(BAG_ENTITY.get(), pos, state);
        }

        @Override
        public int getContainerSize() {
            return SIZE;
        }

        @Override
        protected Component getDefaultName() {
            return Component.translatable("container.hexxit26.backpack");
        }

        @Override
        protected NonNullList<ItemStack> getItems() {
            return items;
        }

        @Override
        protected void setItems(NonNullList<ItemStack> list) {
            // Any other size would break the fixed 90-slot index mapping used by the menu, so it
            // is rejected with an exception.
            if (list.size() != SIZE) {
                throw new IllegalArgumentException("Backpack size mismatch");
            }
            items = list;
        }

        @Override
        protected void loadAdditional(ValueInput input) {
            super.loadAdditional(input);
            // The list is reset before loading, so slots absent from the saved data end up empty
            // rather than keeping earlier stacks.
            items = NonNullList.withSize(SIZE, ItemStack.EMPTY);
            // While a loot table is pending, saved items are not loaded; the contents are
            // generated from the table later.
            if (!this.tryLoadLootTable(input)) {
                ContainerHelper.loadAllItems(input, items);
            }
        }

        @Override
        protected void saveAdditional(ValueOutput output) {
            super.saveAdditional(output);
            // A pending loot table is saved in place of the items, so the two are never written
            // together.
            if (!this.trySaveLootTable(output)) {
                ContainerHelper.saveAllItems(output, items);
            }
        }

        @Override
        protected AbstractContainerMenu createMenu(int id, Inventory inventory) {
            // An EMPTY host marks the menu as block-backed, so stillValid delegates to this
            // container.
            return new BagMenu(id, inventory, this, ItemStack.EMPTY);
        }

        /**
         * This filter also covers automated insertion that checks canPlaceItem, not just the
         * menu's slots.
         */
        @Override
        public boolean canPlaceItem(int slot, ItemStack stack) {
            return canStore(stack);
        }
    }

    public static final class BagMenu extends AbstractContainerMenu {
        private final Container storage;
        /**
         * host is the backpack stack whose contents this menu edits, or EMPTY for a placed
         * backpack; it is compared by identity throughout.
         */
        private final ItemStack host;
        private final Player owner;

        /**
         * On the client, the slot contents are synced from the server into this empty
         * SimpleContainer.
         */
        public BagMenu(int id, Inventory inventory) {
            this(id, inventory, new SimpleContainer(SIZE), ItemStack.EMPTY);
        }

        BagMenu(int id, Inventory inventory, Container storage, ItemStack host) {
            super(BAG_MENU.get(), id);
            // checkContainerSize throws if the container has fewer than SIZE slots, before any
            // slot is added.
            checkContainerSize(storage, SIZE);
            this.storage = storage;
            this.host = host;
            owner = inventory.player;
            storage.startOpen(owner);
            for (int row = 0; row < ROWS; row++) {
                for (int col = 0; col < COLS; col++) {
                    // The slot index is row * COLS + col; for example, row 1, column 2 gives index
                    // 17, drawn at x 44 and y 36.
                    addSlot(new Slot(storage, row * COLS + col, 8 + 18 * col, 18 + 18 * row) {
                        @Override
                        public boolean mayPlace(ItemStack s) {
                            return canStore(s);
                        }
                    });
                }
            }
            // Main inventory indices 9..35 sit below the grid. The x offset is 8 + (270 - 162) / 2
            // = 62, which centres the 9-wide grid under the 15-wide one. Menu slots are numbered
            // storage 0..89, main 90..116 and hotbar 117..125, and quickMoveStack relies on this
            // order.
            for (int row = 0; row < 3; row++) {
                for (int col = 0; col < 9; col++) {
                    addPlayerSlot(inventory, col + row * 9 + 9, 62 + col * 18, 139 + row * 18);
                }
            }
            for (int col = 0; col < 9; col++) {
                addPlayerSlot(inventory, col, 62 + col * 18, 197);
            }
        }

        // The backpack stack that backs this menu cannot be picked up while it is open
        private void addPlayerSlot(Inventory inventory, int index, int x, int y) {
            // Because the check uses reference inequality, only the exact host object is locked;
            // another backpack in the inventory can still be picked up.
            addSlot(new Slot(inventory, index, x, y) {
                @Override
                public boolean mayPickup(Player player) {
                    return getItem() != host;
                }
            });
        }

        @Override
        public boolean stillValid(Player player) {
            if (!host.isEmpty()) {
                // Item-backed menu stays open only while the player still holds or wears that exact stack
                boolean found = BackpackWear.get(player) == host;
                for (ItemStack stack : player.getInventory()) {
                    if (stack == host) {
                        found = true;
                    }
                }
                // Dropping the backpack, moving it elsewhere or dying makes found false or the
                // player not alive, so the menu closes on the next validity check.
                return found && player.isAlive();
            }
            // For a placed backpack, validity is whatever the block entity container reports.
            return storage.stillValid(player);
        }

        @Override
        public ItemStack quickMoveStack(Player player, int index) {
            Slot slot = slots.get(index);
            if (!slot.hasItem() || !slot.mayPickup(player)) {
                return ItemStack.EMPTY;
            }
            ItemStack original = slot.getItem();
            ItemStack copy = original.copy();
            if (index < SIZE) {
                if (!moveItemStackTo(original, SIZE, slots.size(), true)) {
                    return ItemStack.EMPTY;
                }
            } else if (!canStore(original) || !moveItemStackTo(original, 0, SIZE, false)) {
                return ItemStack.EMPTY;
            }
            // An emptied stack is replaced with EMPTY; a partly moved stack only needs the slot
            // marked as changed.
            if (original.isEmpty()) {
                slot.set(ItemStack.EMPTY);
            } else {
                slot.setChanged();
            }
            return copy;
        }

        @Override
        public void removed(Player player) {
            super.removed(player);
            // Calling setChanged after stopOpen makes an item-backed container write its final
            // contents into the host's component one last time.
            storage.stopOpen(player);
            storage.setChanged();
        }
    }

    /**
     * Mirrors the host stack's CONTAINER component into a live SimpleContainer, then opens a
     * BagMenu on it. Because host is the same object held in the inventory or worn slot, each
     * setChanged writes all 90 stacks straight back onto that stack.
     */
    public static void openItem(ServerPlayer player, ItemStack host) {
        SimpleContainer inventory = new SimpleContainer(SIZE) {
            // Set once the initial contents are loaded, so loading does not write back to the stack
            boolean ready;

            {
                NonNullList<ItemStack> list = NonNullList.withSize(SIZE, ItemStack.EMPTY);
                // Stored contents are copied by position into a list of SIZE empties, so any slot
                // the component does not cover stays empty.
                host.getOrDefault(DataComponents.CONTAINER, ItemContainerContents.EMPTY).copyInto(list);
                for (int i = 0; i < SIZE; i++) {
                    // super.setItem triggers the overridden setChanged, which returns early while
                    // ready is still false.
                    super.setItem(i, list.get(i));
                }
                ready = true;
            }

            @Override
            public void setChanged() {
                super.setChanged();
                if (!ready) {
                    return;
                }
                List<ItemStack> contents = new ArrayList<>();
                for (int i = 0; i < SIZE; i++) {
                    contents.add(getItem(i));
                }
                // The whole list, empty slots included, is rebuilt into a new component value on
                // every change instead of being patched one slot at a time.
                host.set(DataComponents.CONTAINER, ItemContainerContents.fromItems(contents));
            }

            @Override
            public boolean canPlaceItem(int slot, ItemStack stack) {
                // The container applies the same canStore filter as the slots, so direct insertion
                // follows the same rules.
                return canStore(stack);
            }
        };
        // The provider builds the menu on the server, and its title uses the same translation key
        // as a placed backpack.
        player.openMenu(new SimpleMenuProvider((id, inv, p) -> new BagMenu(id, inv, inventory, host),
                Component.translatable("container.hexxit26.backpack")));
    }
}
