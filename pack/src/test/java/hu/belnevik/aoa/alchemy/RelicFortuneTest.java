/*
 * Drives alchemy drinks through real player actions. The brewing test sets the player's alchemy
 * level, opens a brewing stand with an empty-hand click, fills its slots and ticks the server
 * until the batch finishes. The other two tests call finishUsingItem directly, and the fortune
 * test branches on NaturalBagUpgrade.economyReady(), expecting the effect in one case and a
 * refusal message with the drink kept in the other.
 */
package hu.belnevik.aoa.alchemy;

import static org.junit.jupiter.api.Assertions.*;

import hu.belnevik.aoa.NativeSkillState;
import hu.belnevik.aoa.PlayerSkills;
import hu.belnevik.lootbags.NaturalBagUpgrade;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.inventory.BrewingStandMenu;
import net.minecraft.world.inventory.ContainerInput;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.alchemy.PotionContents;
import net.minecraft.world.item.alchemy.Potions;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import org.junit.jupiter.api.Test;
import testing.Game;

/** Alchemy drinks: brewed by a skilled player, trail leap jumps, relic fortune waits for the loot-bag economy before it can upgrade a dropped bag. */
class RelicFortuneTest {
    @Test
    void aPlayerWhoPutsThePearlInBrewsHomewardFromAwkwardPotionsAndGainsAlchemy() {
        ServerPlayer player = Game.join("Brewer");
        Game.use(player, new ItemStack(Items.GOLD_INGOT));
        // The skill is set to HOME_LEVEL with zero xp, so the later xp check passes only if the
        // brew itself awarded experience.
        PlayerSkills.write(player, NativeSkillState.Skill.ALCHEMY, new NativeSkillState.Progress(Alchemy.HOME_LEVEL.get(), 0F));
        BlockPos pos = player.blockPosition().east(2);
        Game.level().setBlockAndUpdate(pos, Blocks.BREWING_STAND.defaultBlockState());
        // An empty-hand click on the stand's top face goes through the normal block interaction,
        // which must leave a BrewingStandMenu open.
        player.gameMode.useItemOn(player, player.level(), ItemStack.EMPTY, InteractionHand.MAIN_HAND, new BlockHitResult(Vec3.atCenterOf(pos), Direction.UP, pos, false));
        BrewingStandMenu menu = assertInstanceOf(BrewingStandMenu.class, player.containerMenu);
        // In the brewing stand menu, slots 0 to 2 hold bottles, slot 3 the ingredient and slot 4
        // the blaze powder fuel.
        for (int slot = 0; slot < 3; slot++) menu.getSlot(slot).set(PotionContents.createItemStack(Items.POTION, Potions.AWKWARD));
        menu.getSlot(4).set(new ItemStack(Items.BLAZE_POWDER));
        menu.setCarried(new ItemStack(Items.ENDER_PEARL));
        // Placing the pearl with a carried-stack click, rather than a direct set, uses the menu's
        // own pickup path as a player would.
        menu.clicked(3, 0, ContainerInput.PICKUP, player);
        // A vanilla brew takes 400 ticks, and the extra tick lets the finished batch be written to
        // the slots.
        Game.tick(401);
        for (int slot = 0; slot < 3; slot++) assertTrue(menu.getSlot(slot).getItem().is(Alchemy.Drink.HOME.stack().getItem()), menu.getSlot(slot).getItem()::toString);
        // An empty ingredient slot shows the pearl was consumed by the single brew.
        assertTrue(menu.getSlot(3).getItem().isEmpty());
        assertTrue(PlayerSkills.read(player, NativeSkillState.Skill.ALCHEMY).xp() > 0F, "the batch trains alchemy");
        Game.leave(player);
    }

    @Test
    void trailLeapGivesJumpAndSlowFalling() {
        ServerPlayer player = Game.join("Leaper");
        ItemStack drink = Alchemy.Drink.LEAP.stack();
        // Calling finishUsingItem skips the drinking duration and applies the drink at once.
        drink.getItem().finishUsingItem(drink, player.level(), player);
        assertTrue(player.hasEffect(MobEffects.JUMP_BOOST));
        assertTrue(player.hasEffect(MobEffects.SLOW_FALLING));
        Game.leave(player);
    }

    @Test
    void relicFortuneArmsTheBagUpgradeOnlyWithAReadyLootBagEconomy() {
        ServerPlayer player = Game.join("Lucky");
        ItemStack drink = Alchemy.Drink.LUCK.stack();
        ItemStack left = drink.getItem().finishUsingItem(drink, player.level(), player);
        if (NaturalBagUpgrade.economyReady()) {
            assertTrue(player.hasEffect(Alchemy.fortuneEffect()), "fortune arms the next dropped bag");
        } else {
            // The economy's reviewed pins do not match this build: the drink is refused and kept.
            assertFalse(player.hasEffect(Alchemy.fortuneEffect()));
            // assertSame requires that the very same stack instance is returned, and the next
            // check that it was not used up.
            assertSame(drink, left);
            assertFalse(drink.isEmpty());
            assertTrue(player.receivedMessages().stream().anyMatch(message -> message.getString().contains("aoa3.alchemy.fortune_unavailable")),
                    player.receivedMessages().toString());
        }
        Game.leave(player);
    }
}
