/*
 * Adapts a live client container menu to the legacy sorting core. It wraps each vanilla slot as a
 * LegacySlot and groups the slots into ContainerSection lists in the nested Manager. It also turns
 * the core's clicks into pickup clicks on the open menu. Slot contents and the placement and
 * pickup checks are read live through lambdas, so the sections stay valid while items move. Two
 * menus are kept: menu supplies the slots and the carried stack, and activeMenu receives the
 * clicks and must still be the player's open menu when each click is sent.
 */
package hu.belnevik.qol.inventory.client;

import com.mojang.blaze3d.platform.InputConstants;

import hu.belnevik.qol.inventory.core.ClickContainer;
import hu.belnevik.qol.inventory.core.ContainerLayouts;
import hu.belnevik.qol.inventory.core.ContainerSection;
import hu.belnevik.qol.inventory.core.IContainerManager;
import hu.belnevik.qol.inventory.core.InvTweaksConfig;
import hu.belnevik.qol.inventory.core.LegacyContext;
import hu.belnevik.qol.inventory.core.LegacySlot;
import hu.belnevik.qol.inventory.core.LegacyStack;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;
import java.util.stream.IntStream;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.inventory.CreativeModeInventoryScreen;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.AbstractFurnaceMenu;
import net.minecraft.world.inventory.AnvilMenu;
import net.minecraft.world.inventory.BrewingStandMenu;
import net.minecraft.world.inventory.ContainerInput;
import net.minecraft.world.inventory.CraftingMenu;
import net.minecraft.world.inventory.EnchantmentMenu;
import net.minecraft.world.inventory.InventoryMenu;
import net.minecraft.world.inventory.Slot;

import org.anti_ad.mc.ipnext.inventory.AreaTypes;
import org.anti_ad.mc.ipnext.inventory.ContainerClicker;
import org.anti_ad.mc.ipnext.inventory.ItemArea;

public final class NativeContext extends LegacyContext {
    public final Minecraft minecraft;
    public final AbstractContainerMenu menu;
    public final AbstractContainerMenu activeMenu; // the menu actually open; clicks are sent to it
    public final NativeCatalog catalog;
    /**
     * Only handed out through config(); this class never reads it itself.
     */
    private final InvTweaksConfig policy;
    public final Manager container;
    /**
     * The caller owns this list; schedule only appends to it, so running the tasks is left to
     * whoever holds the list.
     */
    private final List<Runnable> tasks;
    /**
     * Button the caller reports as held, or -1 for none; mouseDown compares against it exactly.
     */
    public int mouseButton = -1;
    /**
     * Protocol index of the slot under the mouse, or -1; focusedSlot yields null when no section
     * holds that index.
     */
    public int hovered = -1;

    public NativeContext(Minecraft minecraft, AbstractContainerMenu menu, NativeCatalog catalog,
                         InvTweaksConfig policy, List<Runnable> tasks) {
        this.minecraft = minecraft;
        activeMenu = menu;
        // In the creative screen's inventory tab, slots are taken from the player's inventory menu
        // instead of the item picker, while activeMenu still points at the picker so that clicks
        // reach the open menu.
        this.menu = menu instanceof CreativeModeInventoryScreen.ItemPickerMenu
            && minecraft.gui.screen() instanceof CreativeModeInventoryScreen gui && gui.isInventoryOpen()
            ? minecraft.player.inventoryMenu : menu;
        this.catalog = catalog;
        this.policy = policy;
        this.tasks = tasks;
        container = new Manager();
    }

    @Override
    public IContainerManager manager() {
        return container;
    }

    @Override
    public InvTweaksConfig config() {
        return policy;
    }

    @Override
    public LegacyStack cursor() {
        // Reads the carried stack from menu, which in the creative inventory tab is the player's
        // inventory menu.
        return catalog.wrap(menu.getCarried());
    }

    @Override
    public int selected() {
        return minecraft.player.getInventory().getSelectedSlot();
    }

    @Override
    public boolean creative() {
        // True for the creative picker on every tab, since activeMenu is checked rather than menu.
        return activeMenu instanceof CreativeModeInventoryScreen.ItemPickerMenu;
    }

    @Override
    public void schedule(Runnable task) {
        tasks.add(task);
    }

    @Override
    public void playSound(boolean success) {
        // A successful action plays the chicken egg sound and anything else plays the UI button
        // click, both at pitch 1.
        minecraft.getSoundManager().play(SimpleSoundInstance.forUI(
            success ? SoundEvents.CHICKEN_EGG : SoundEvents.UI_BUTTON_CLICK.value(), 1F));
    }

    @Override
    public List<LegacyStack> ores(String oreName) {
        return catalog.ores(oreName);
    }

    @Override
    protected boolean extraMatches(Object searched, Object candidate) {
        return catalog.extraMatches(searched, candidate);
    }

    @Override
    public boolean keyDown(int key) {
        return InputConstants.isKeyDown(key);
    }

    @Override
    public boolean mouseDown(int button) {
        return mouseButton == button;
    }

    @Override
    public int forwardKey() {
        // Returns the raw key code bound to forward movement, in the same form keyDown takes.
        return minecraft.options.keyUp.getKey().getValue();
    }

    @Override
    public int backKey() {
        return minecraft.options.keyDown.getKey().getValue();
    }

    @Override
    public LegacySlot focusedSlot() {
        // The section is found first because the position returned depends on which section list
        // holds the slot.
        var section = container.getSlotSection(hovered);
        return section == null ? null : container.getSlot(section, container.getSlotIndex(hovered));
    }

    /**
     * Built once per context; the sections hold fixed lists of live slot views, so a different
     * layout needs a new context.
     */
    public final class Manager extends ClickContainer {
        /**
         * Row width of the chest section; 9 unless the detected item area or a configured layout
         * gives another width.
         */
        public int rowSize = 9;

        Manager() {
            // Keyed by the player inventory's own slot number, so the hotbar and main rows come
            // out in that order wherever the menu lists them.
            var byIndex = new TreeMap<Integer, LegacySlot>();
            for (Slot slot : menu.slots) {
                var view = new LegacySlot(slot.index, () -> catalog.wrap(slot.getItem()),
                    item -> slot.mayPlace(NativeCatalog.unwrap(item)),
                    () -> slot.mayPickup(minecraft.player));
                // Only player inventory slots 0 to 35 are collected, so armor, offhand and the
                // other container's slots are left out.
                if (slot.container == minecraft.player.getInventory() && slot.getContainerSlot() >= 0
                        && slot.getContainerSlot() < Inventory.INVENTORY_SIZE) byIndex.put(slot.getContainerSlot(), view);
            }
            var notHotbar = new ArrayList<LegacySlot>(); // vanilla 9..35
            for (int i = 9; i < Inventory.INVENTORY_SIZE; i++) if (byIndex.containsKey(i)) notHotbar.add(byIndex.get(i));
            var hotbar = new ArrayList<LegacySlot>(); // vanilla 0..8
            for (int i = 0; i < 9; i++) if (byIndex.containsKey(i)) hotbar.add(byIndex.get(i));
            // Player sections exist only when all 36 slots are found, as 27 main and 9 hotbar; a
            // partial set gives none.
            if (notHotbar.size() == 27 && hotbar.size() == 9) {
                section(ContainerSection.INVENTORY_NOT_HOTBAR, notHotbar);
                section(ContainerSection.INVENTORY_HOTBAR, hotbar);
                // This works because section stores a copy, so INVENTORY_NOT_HOTBAR keeps its 27
                // slots while INVENTORY becomes the 27 main slots followed by the 9 hotbar slots.
                notHotbar.addAll(hotbar);
                section(ContainerSection.INVENTORY, notHotbar);
            }
            // Asks the sorting library which slots form the menu's sortable storage; an empty
            // answer leaves no CHEST section.
            ItemArea item = AreaTypes.INSTANCE.getSortableItemStorage().getItemArea(menu, menu.slots);
            var chest = new ArrayList<LegacySlot>();
            for (Number n : item.getSlotIndices()) chest.add(view(n.intValue()));
            if (!chest.isEmpty()) {
                section(ContainerSection.CHEST, chest);
                // A non-positive width from the library falls back to 9.
                rowSize = item.getWidth() > 0 ? item.getWidth() : 9;
            }
            // A configured chest layout replaces the detected chest area.
            var legacy = ContainerLayouts.get(menu.getClass().getName());
            // Only a chest layout counts here; its slots are every menu slot before the player's
            // 36, so a 63-slot menu gives chest slots 0 to 26.
            if (legacy != null && legacy.chest()) {
                int menuSize = menu.slots.size();
                // Relies on the addAll above: notHotbar reaches 36 only when the whole player
                // inventory was found, otherwise every menu slot is treated as chest.
                int playerSlots = notHotbar.size() == Inventory.INVENTORY_SIZE ? Inventory.INVENTORY_SIZE : 0;
                section(ContainerSection.CHEST, IntStream.range(0, menuSize - playerSlots)
                    .mapToObj(this::view).toList());
                rowSize = legacy.row();
            }
            // Fixed slot positions per menu type, added alongside the player and chest sections.
            if (menu instanceof InventoryMenu) {
                section(ContainerSection.CRAFTING_IN, IntStream.range(1, 5).mapToObj(this::view).toList());
                section(ContainerSection.CRAFTING_OUT, List.of(view(0)));
                section(ContainerSection.ARMOR, IntStream.range(5, 9).mapToObj(this::view).toList());
            } else if (menu instanceof CraftingMenu) {
                section(ContainerSection.CRAFTING_IN, IntStream.range(1, 10).mapToObj(this::view).toList());
                section(ContainerSection.CRAFTING_OUT, List.of(view(0)));
            } else if (menu instanceof AnvilMenu) {
                section(ContainerSection.CRAFTING_IN, IntStream.range(0, 2).mapToObj(this::view).toList());
                section(ContainerSection.CRAFTING_OUT, List.of(view(2)));
            } else if (menu instanceof AbstractFurnaceMenu) {
                section(ContainerSection.FURNACE_IN, List.of(view(0)));
                section(ContainerSection.FURNACE_FUEL, List.of(view(1)));
                section(ContainerSection.FURNACE_OUT, List.of(view(2)));
            } else if (menu instanceof BrewingStandMenu) {
                section(ContainerSection.BREWING_BOTTLES, IntStream.range(0, 3).mapToObj(this::view).toList());
                section(ContainerSection.BREWING_INGREDIENT, List.of(view(3)));
            } else if (menu instanceof EnchantmentMenu) section(ContainerSection.ENCHANTMENT, List.of(view(0)));
        }

        /**
         * Looks the slot up by its position in menu.slots, so an index outside that list throws;
         * the view keeps that slot's protocol index.
         */
        private LegacySlot view(int slotIndex) {
            Slot slot = menu.slots.get(slotIndex);
            return new LegacySlot(slot.index, () -> catalog.wrap(slot.getItem()),
                item -> slot.mayPlace(NativeCatalog.unwrap(item)),
                () -> slot.mayPickup(minecraft.player));
        }

        @Override
        public LegacyStack cursor() {
            // Delegates so that the core sees the same carried stack the context reports.
            return NativeContext.this.cursor();
        }

        @Override
        protected void nativeClick(int protocolIndex, boolean right) {
            // Each click re-checks that the open menu is unchanged, so a click sequence stops with
            // an exception instead of clicking into another screen.
            if (minecraft.player.containerMenu != activeMenu || minecraft.gameMode == null)
                throw new IllegalStateException("Container changed during legacy transaction");
            // Clicks are refused when the creative picker itself supplies the slots, which happens
            // on a catalog tab rather than the inventory tab.
            if (activeMenu instanceof CreativeModeInventoryScreen.ItemPickerMenu && menu == activeMenu)
                throw new IllegalStateException("Creative catalog tabs are not inventory storage");
            // Every click is a pickup click, with button 1 for right and 0 for left.
            ContainerClicker.INSTANCE.genericClick(activeMenu, protocolIndex, right ? 1 : 0,
                ContainerInput.PICKUP, true);
        }

        @Override
        public Object getContainer() {
            // Returns the vanilla menu, whereas the base class returns the manager.
            return menu;
        }
    }
}
