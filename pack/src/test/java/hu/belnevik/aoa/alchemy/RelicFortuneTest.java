package hu.belnevik.aoa.alchemy;

import static org.junit.jupiter.api.Assertions.*;

import hu.belnevik.lootbags.NaturalBagUpgrade;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.item.ItemStack;
import org.junit.jupiter.api.Test;
import testing.Game;

/** Alchemy drinks: trail leap jumps, relic fortune waits for the loot-bag economy before it can upgrade a dropped bag. */
class RelicFortuneTest {
    @Test
    void trailLeapGivesJumpAndSlowFalling() {
        ServerPlayer player = Game.join("Leaper");
        ItemStack drink = Alchemy.Drink.LEAP.stack();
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
            assertSame(drink, left);
            assertFalse(drink.isEmpty());
            assertTrue(player.receivedMessages().stream().anyMatch(message -> message.getString().contains("aoa3.alchemy.fortune_unavailable")),
                    player.receivedMessages().toString());
        }
        Game.leave(player);
    }
}
