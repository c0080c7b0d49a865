/*
 * The guide's menu: it holds no slots and moves no items. On the server it answers done from the
 * player's live progress; it also carries that progress to the client as data slots, one bit per
 * catalog key (the gates and the knowledge advancements, sorted), sixteen keys to a slot. On the
 * client, done reads those synced bits.
 */
package hu.belnevik.legacyguide;

import java.util.List;
import java.util.TreeSet;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.DataSlot;
import net.minecraft.world.item.ItemStack;

/** Slotless book menu whose only state is the reader's guide progress. */
public final class GuideMenu extends AbstractContainerMenu {
    private static final List<String> KEYS = keys();

    private final ServerPlayer player;
    private final int[] bits = new int[(KEYS.size() + 15) / 16];

    /** Client side: progress arrives through the data slots. */
    public GuideMenu(int containerId, Inventory inventory) {
        this(containerId, inventory, null);
    }

    /** Server side: progress is read from the player. */
    public GuideMenu(int containerId, Inventory inventory, ServerPlayer player) {
        super(GuideMod.MENU.get(), containerId);
        this.player = player;
        for (int slot = 0; slot < bits.length; slot++) {
            int index = slot;
            addDataSlot(new DataSlot() {
                @Override public int get() { return player == null ? bits[index] : packed(index); }
                @Override public void set(int value) { bits[index] = value & 0xFFFF; }
            });
        }
    }

    private static List<String> keys() {
        TreeSet<String> keys = new TreeSet<>(GuideCatalog.GATES);
        keys.addAll(GuideCatalog.ADVANCEMENTS.keySet());
        return List.copyOf(keys);
    }

    private int packed(int slot) {
        int value = 0;
        for (int bit = 0; bit < 16 && slot * 16 + bit < KEYS.size(); bit++) {
            if (GuideProgress.done(player, KEYS.get(slot * 16 + bit))) value |= 1 << bit;
        }
        return value;
    }

    /** Whether the reader has finished the advancement behind a catalog key. */
    public boolean done(String key) {
        if (player != null) return GuideProgress.done(player, key);
        int index = KEYS.indexOf(key);
        return index >= 0 && (bits[index / 16] >> (index % 16) & 1) != 0;
    }

    @Override
    public ItemStack quickMoveStack(Player player, int index) {
        return ItemStack.EMPTY;
    }

    @Override
    public boolean stillValid(Player player) {
        return player.isAlive();
    }
}
