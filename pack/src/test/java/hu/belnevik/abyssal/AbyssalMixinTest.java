/*
 * Two server-side checks of vanilla mechanics that the port narrows for its own content. A milk
 * bucket clears an ordinary effect but leaves the Coralium plague, and the crafting grid's repair
 * recipe still merges two worn iron swords but gives nothing for two worn transmutation gems.
 */
package hu.belnevik.abyssal;

import static org.junit.jupiter.api.Assertions.*;

import hu.belnevik.abyssal.forge.NativeAbyssalPort;
import hu.belnevik.abyssal.forge.NativeCoraliumPlague;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.inventory.ContainerLevelAccess;
import net.minecraft.world.inventory.CraftingMenu;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.crafting.RecipeHolder;
import net.minecraft.world.item.crafting.RepairItemRecipe;
import org.junit.jupiter.api.Test;
import testing.Game;

class AbyssalMixinTest {
    @Test
    void drinkingMilkClearsEffectsButLeavesTheCoraliumPlague() {
        ServerPlayer player = Game.join("Drinker");
        // Both effects last 600 ticks, far beyond the 40-tick wait, so only the milk can remove
        // the glowing.
        player.addEffect(new MobEffectInstance(NativeCoraliumPlague.holder(), 600));
        player.addEffect(new MobEffectInstance(MobEffects.GLOWING, 600));
        Game.use(player, new ItemStack(Items.MILK_BUCKET));
        // Drinking takes 32 ticks, so 40 ticks lets the use finish and the milk take effect.
        Game.tick(40);
        assertFalse(player.hasEffect(MobEffects.GLOWING));
        assertTrue(player.hasEffect(NativeCoraliumPlague.holder()));
        Game.leave(player);
    }

    private static ItemStack worn(ItemStack stack) {
        // Damage 1 makes the stack count as worn, which the repair recipe requires of both inputs.
        stack.setDamageValue(1);
        return stack;
    }

    @Test
    void twoWornTransmutationGemsAreNotRepairedInTheCraftingGrid() {
        // Adds the vanilla repair recipe under its usual id so that the grid can offer it at all.
        Game.server().getRecipeManager().add(new RecipeHolder<>(ResourceKey.create(Registries.RECIPE, Identifier.parse("minecraft:repair_item")), RepairItemRecipe.INSTANCE));
        ServerPlayer player = Game.join("Jeweller");
        CraftingMenu menu = new CraftingMenu(3, player.getInventory(), ContainerLevelAccess.create(Game.level(), BlockPos.ZERO));
        player.containerMenu = menu;
        menu.getSlot(1).set(worn(new ItemStack(Items.IRON_SWORD)));
        menu.getSlot(2).set(worn(new ItemStack(Items.IRON_SWORD)));
        // Slot 0 is the result and slots 1 and 2 the first grid cells; the swords show that the
        // recipe works before the gems are tried in the same cells.
        assertTrue(menu.getSlot(0).getItem().is(Items.IRON_SWORD), "two worn swords are repaired");
        menu.getSlot(1).set(worn(new ItemStack(NativeAbyssalPort.TRANSMUTATION_GEM.get())));
        menu.getSlot(2).set(worn(new ItemStack(NativeAbyssalPort.TRANSMUTATION_GEM.get())));
        assertTrue(menu.getSlot(0).getItem().isEmpty());
        Game.leave(player);
    }
}
