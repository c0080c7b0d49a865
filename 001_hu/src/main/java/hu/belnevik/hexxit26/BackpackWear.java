/*
 * Manages a bag worn in the player's BODY equipment slot. A per-player tick listener compares the
 * worn stack with the last copy it sent and sends a fresh equipment packet to that player whenever
 * they differ. The snapshot is dropped while the client is still loading, on dimension change, on
 * logout and on server stop, so the next tick always resends. A clone listener carries the worn
 * bag into the new player entity. The `hexxit backpack` commands route to `openEquipment`, `equip`
 * and `unequip`, and `WearMenu` shows the worn slot through `WornContainer` alongside the player
 * inventory.
 */
package hu.belnevik.hexxit26;

import com.mojang.datafixers.util.Pair;

import java.util.List;
import java.util.WeakHashMap;

import net.minecraft.commands.Commands;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.game.ClientboundSetEquipmentPacket;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.Container;
import net.minecraft.world.SimpleMenuProvider;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.flag.FeatureFlags;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.gamerules.GameRules;
import net.minecraftforge.event.RegisterCommandsEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.event.server.ServerStoppedEvent;
import net.minecraftforge.registries.RegistryObject;

public final class BackpackWear {
    /**
     * The client builds `WearMenu` through the `(id, inventory)` constructor. That constructor
     * reads `MENU.get()`, so it can only run once the menu registry is filled.
     */
    public static final RegistryObject<MenuType<WearMenu>> MENU = Hexxit26.MENUS.register("backpack_equipment",
            () -> new MenuType<>(WearMenu::new, FeatureFlags.DEFAULT_FLAGS));

    public static ItemStack get(Player player) {
        return player.getItemBySlot(EquipmentSlot.BODY);
    }

    public static void register() {
        // Holds one copy of the last stack sent to each player. Weak keys let discarded player
        // objects fall out, and the listeners below also remove entries explicitly.
        var ownerSnapshots = new WeakHashMap<ServerPlayer, ItemStack>();
        TickEvent.PlayerTickEvent.Post.BUS.addListener(event -> {
            if (!(event.player() instanceof ServerPlayer player)) return;
            // While the client has not finished loading, the snapshot is forgotten, so the first
            // tick after loading always sends the slot.
            if (!player.connection.hasClientLoaded()) { ownerSnapshots.remove(player); return; }
            ItemStack current = get(player);
            ItemStack previous = ownerSnapshots.get(player);
            // `previous` is null on the first tick for a player, so a packet is always sent then.
            // After that, a stack that `ItemStack.matches` reports as equal sends nothing.
            if (previous != null && ItemStack.matches(previous, current)) return;
            // Resend the worn slot to its owner whenever it changes.
            player.connection.send(new ClientboundSetEquipmentPacket(player.getId(), List.of(Pair.of(EquipmentSlot.BODY, current.copy()))));
            // A copy is stored rather than `current`, so in-place changes to the worn stack, such
            // as a `split` shrinking it, still count as a difference on the next tick.
            ownerSnapshots.put(player, current.copy());
        });
        // Clearing the snapshot on a dimension change makes the next tick resend the slot to the
        // new client-side player.
        PlayerEvent.PlayerChangedDimensionEvent.BUS.addListener(event -> ownerSnapshots.remove(event.getEntity()));
        PlayerEvent.PlayerLoggedOutEvent.BUS.addListener(event -> ownerSnapshots.remove(event.getEntity()));
        ServerStoppedEvent.BUS.addListener(event -> ownerSnapshots.clear());

        // A death only carries the worn bag over for spectators or with keepInventory.
        PlayerEvent.Clone.BUS.addListener(event -> {
            // The listener returns early only when all of these hold: the clone is from a death,
            // the original was not a spectator, and it was not a server player with keepInventory
            // on. For example, a survival player dying with keepInventory off keeps nothing. A
            // non-death clone always goes on to copy.
            if (event.isWasDeath() && !event.getOriginal().isSpectator()
                    && !(event.getOriginal() instanceof ServerPlayer original
                    && original.level().getGameRules().get(GameRules.KEEP_INVENTORY))) return;
            ItemStack bag = get(event.getOriginal());
            // Only a `BagItem` is copied. Any other item in the BODY slot is left behind.
            if (bag.getItem() instanceof Hexxit26.BagItem) event.getEntity().setItemSlot(EquipmentSlot.BODY, bag.copy());
        });
        RegisterCommandsEvent.BUS.addListener(event -> event.getDispatcher().register(
                Commands.literal("hexxit").then(Commands.literal("backpack")
                        .then(Commands.literal("equipment").executes(ctx -> { openEquipment(ctx.getSource().getPlayerOrException()); return 1; }))
                        .then(Commands.literal("equip").executes(ctx -> {
                            // The command result is 1 when the held stack was equipped and 0 when
                            // `equip` refused it.
                            var p = ctx.getSource().getPlayerOrException(); return equip(p, p.getMainHandItem()) ? 1 : 0;
                        }))
                        .then(Commands.literal("unequip").executes(ctx -> unequip(ctx.getSource().getPlayerOrException()) ? 1 : 0)))));
    }

    public static void openEquipment(ServerPlayer player) {
        // The provider ignores its `owner` argument. `WearMenu` takes its owner from
        // `inventory.player`.
        player.openMenu(new SimpleMenuProvider((id, inventory, owner) -> new WearMenu(id, inventory),
                Component.translatable("container.hexxit26.equipment")));
    }

    /**
     * Refuses unless the held stack is a `BagItem` and the BODY slot is empty, telling the player
     * why in each case. Any open menu is closed before the slot changes.
     */
    public static boolean equip(ServerPlayer player, ItemStack hand) {
        if (!(hand.getItem() instanceof Hexxit26.BagItem)) {
            player.sendSystemMessage(Component.translatable("backpack.hexxit26.hold")); return false;
        }
        if (!get(player).isEmpty()) {
            player.sendSystemMessage(Component.translatable("backpack.hexxit26.occupied")); return false;
        }
        player.closeContainer();
        // `split(1)` shrinks the held stack by one and returns that single item. For example, a
        // hand holding one bag is left empty.
        player.setItemSlot(EquipmentSlot.BODY, hand.split(1));
        player.getInventory().setChanged();
        // Pushes the changed inventory slots to the client.
        player.inventoryMenu.broadcastChanges();
        return true;
    }

    /**
     * Moves the worn bag into the first free inventory slot. `getFreeSlot` gives a negative index
     * when there is none, and then the bag stays worn and a message is sent. Returns false as well
     * when the BODY slot holds no `BagItem`.
     */
    public static boolean unequip(ServerPlayer player) {
        player.closeContainer();
        ItemStack bag = get(player);
        if (!(bag.getItem() instanceof Hexxit26.BagItem)) return false;
        int slot = player.getInventory().getFreeSlot();
        if (slot < 0) {
            player.sendSystemMessage(Component.translatable("backpack.hexxit26.full")); return false;
        }
        // The BODY slot is emptied before the same stack instance is placed in the inventory, so
        // only one place holds it.
        player.setItemSlot(EquipmentSlot.BODY, ItemStack.EMPTY);
        player.getInventory().setItem(slot, bag);
        player.getInventory().setChanged();
        player.inventoryMenu.broadcastChanges();
        return true;
    }

    /**
     * A one-slot `Container` view over the owner's BODY slot. It stores nothing itself: every read
     * and write goes straight to the equipment slot.
     */
    private static final class WornContainer implements Container {
        final Player owner;
        WornContainer(Player owner) { this.owner = owner; }
        public int getContainerSize() { return 1; }
        public boolean isEmpty() { return get(owner).isEmpty(); }
        public ItemStack getItem(int slot) { return slot == 0 ? get(owner) : ItemStack.EMPTY; }
        /**
         * `split` takes up to `count` items from the worn stack in place. For example, removing 1
         * from a single bag leaves the worn stack empty, and that is then what slot 0 reports.
         */
        public ItemStack removeItem(int slot, int count) {
            if (slot != 0 || count <= 0) return ItemStack.EMPTY;
            ItemStack result = get(owner).split(count);
            setChanged();
            return result;
        }
        /**
         * Hands back the worn stack and empties the slot without calling `setChanged`.
         */
        public ItemStack removeItemNoUpdate(int slot) {
            if (slot != 0) return ItemStack.EMPTY;
            ItemStack result = get(owner);
            owner.setItemSlot(EquipmentSlot.BODY, ItemStack.EMPTY);
            return result;
        }
        public void setItem(int slot, ItemStack stack) {
            if (slot != 0) return;
            // A non-empty stack that is not a bag throws. An empty stack is allowed and clears the
            // slot.
            if (!stack.isEmpty() && !(stack.getItem() instanceof Hexxit26.BagItem))
                throw new IllegalArgumentException("Only backpacks fit the worn slot");
            owner.setItemSlot(EquipmentSlot.BODY, stack);
            setChanged();
        }
        public void setChanged() { owner.getInventory().setChanged(); }
        /**
         * Only the owner, and only while alive.
         */
        public boolean stillValid(Player player) { return owner == player && player.isAlive(); }
        public void clearContent() { owner.setItemSlot(EquipmentSlot.BODY, ItemStack.EMPTY); }
        public boolean canPlaceItem(int slot, ItemStack stack) { return slot == 0 && stack.getItem() instanceof Hexxit26.BagItem; }
    }

    public static final class WearMenu extends AbstractContainerMenu {
        private final Player owner;
        public WearMenu(int id, Inventory inventory) {
            super(MENU.get(), id);
            owner = inventory.player;
            // Menu slot 0 is the worn slot. It accepts only bags and holds at most one item.
            addSlot(new Slot(new WornContainer(owner), 0, 80, 27) {
                public boolean mayPlace(ItemStack stack) { return stack.getItem() instanceof Hexxit26.BagItem; }
                public int getMaxStackSize() { return 1; }
            });
            // Menu slots 1–27 map to inventory indexes 9–35 by `col + row * 9 + 9`. For example,
            // row 2 col 8 is index 35, drawn at x 8 + 144 = 152 and y 84 + 36 = 120.
            for (int row = 0; row < 3; row++) for (int col = 0; col < 9; col++)
                addSlot(new Slot(inventory, col + row * 9 + 9, 8 + col * 18, 84 + row * 18));
            // Menu slots 28–36 are the hotbar, inventory indexes 0–8, drawn in a row at y 142.
            for (int col = 0; col < 9; col++) addSlot(new Slot(inventory, col, 8 + col * 18, 142));
        }
        public boolean stillValid(Player player) { return player == owner && player.isAlive(); }
        /**
         * Handles shift-click. A stack in the worn slot goes to menu slots 1 and up, filling from
         * the last slot backwards, so the hotbar is tried first. A stack in any other slot moves
         * only if it is a bag and fits slot 0. Everything else returns empty, meaning nothing
         * moved.
         */
        public ItemStack quickMoveStack(Player player, int index) {
            if (index < 0 || index >= slots.size()) return ItemStack.EMPTY;
            Slot slot = slots.get(index);
            if (!slot.hasItem() || !slot.mayPickup(player)) return ItemStack.EMPTY;
            ItemStack stack = slot.getItem(); ItemStack original = stack.copy();
            if (index == 0) {
                if (!moveItemStackTo(stack, 1, slots.size(), true)) return ItemStack.EMPTY;
            } else if (stack.getItem() instanceof Hexxit26.BagItem && moveItemStackTo(stack, 0, 1, false)) {
            } else return ItemStack.EMPTY;
            // An emptied source slot is cleared through `setByPlayer`, and a partly moved one is
            // only marked changed. The pre-move copy is returned to the caller.
            if (stack.isEmpty()) slot.setByPlayer(ItemStack.EMPTY); else slot.setChanged();
            slot.onTake(player, stack);
            return original;
        }
    }

    /**
     * Only static members are used, so no instance is ever made.
     */
    private BackpackWear() {}
}
