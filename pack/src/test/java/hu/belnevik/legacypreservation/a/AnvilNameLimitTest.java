/*
 * Checks that an anvil accepts item names of up to 256 characters. A 256-character name is
 * accepted and shows up as the output stack's custom name, a 257-character name is refused, and
 * AnvilMenu.MAX_NAME_LENGTH is read back as 256.
 */
package hu.belnevik.legacypreservation.a;

import static org.junit.jupiter.api.Assertions.*;

import net.minecraft.core.component.DataComponents;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.inventory.AnvilMenu;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import org.junit.jupiter.api.Test;
import testing.Game;

class AnvilNameLimitTest {
    @Test
    void theAnvilTakesNamesUpTo256Characters() throws ReflectiveOperationException {
        ServerPlayer player = Game.join("Smith");
        AnvilMenu menu = new AnvilMenu(1, player.getInventory());
        // The anvil needs an item in slot 0 before setItemName can produce an output in slot 2.
        menu.getSlot(0).set(new ItemStack(Items.STONE));
        String name = "n".repeat(256);
        assertTrue(menu.setItemName(name));
        assertEquals(name, menu.getSlot(2).getItem().get(DataComponents.CUSTOM_NAME).getString());
        assertFalse(menu.setItemName("n".repeat(257)));
        // getField finds only public fields, and getInt(null) reads the static value.
        assertEquals(256, AnvilMenu.class.getField("MAX_NAME_LENGTH").getInt(null));
        Game.leave(player);
    }
}
