/*
 * Tests the shield items on a live server and, in the test tagged client, through a joined client.
 * A helper equips a shield and holds it raised for five ticks; each test then feeds it a bash
 * packet, a mob attack or a click, and checks health, knockback, durability and cooldown. The
 * recipe test checks recipes directly: the diamond upgrade is decoded from the bundled JSON
 * through Recipe.DIRECT_CODEC and matched against hand-built grids, and the banner recipe is used
 * through its single INSTANCE. The tests that join a player or spawn a zombie remove them at the
 * end.
 */
package hu.belnevik.spartanshields;

import static org.junit.jupiter.api.Assertions.*;

import com.google.gson.JsonParser;
import com.mojang.serialization.JsonOps;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.List;
import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.core.BlockPos;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.monster.zombie.Zombie;
import net.minecraft.world.item.DyeColor;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.crafting.CraftingInput;
import net.minecraft.world.item.crafting.Recipe;
import net.minecraft.world.phys.EntityHitResult;
import org.junit.jupiter.api.Tag;
import org.junit.jupiter.api.Test;
import standin.ClientHost;
import testing.Client;
import testing.Game;

class SpartanShieldsTest {
    /**
     * Makes a one-item stack of the shield registered under the given id in
     * SpartanShields.SHIELDS.
     */
    private static ItemStack shield(String id) {
        return new ItemStack(SpartanShields.SHIELDS.get(id).get());
    }

    /**
     * Joins a player, puts the shield in the main hand and starts using it; the five ticks give
     * the raised shield time to start blocking before isBlocking is asserted.
     */
    private static ServerPlayer blocking(String name, ItemStack shield) {
        ServerPlayer player = Game.join(name);
        player.setItemInHand(InteractionHand.MAIN_HAND, shield);
        player.startUsingItem(InteractionHand.MAIN_HAND);
        Game.tick(5);
        assertTrue(player.isBlocking());
        return player;
    }

    @Test
    void fortyFourShieldsAreRegistered() {
        Game.server();
        // Counts every item id in the spartanshields namespace, which must be exactly 44.
        assertEquals(44, BuiltInRegistries.ITEM.keySet().stream().filter(id -> id.getNamespace().equals("spartanshields")).count());
    }

    @Test
    void aBashWhileBlockingKnocksBackHurtsAndCostsDurabilityWithACooldown() {
        ItemStack shield = shield("shield_basic_iron");
        ServerPlayer player = blocking("Basher", shield);
        // The zombie stands two blocks from the player along z, close enough to be the bash
        // target.
        Zombie zombie = Game.spawn(EntityType.ZOMBIE, player.blockPosition().offset(0, 0, 2));
        float health = zombie.getHealth();
        // The second BashInput value is the target's entity id; the packet is delivered as if the
        // blocking player's client sent it.
        SpartanShields.channel.deliverToServer(new BashInput(0, zombie.getId()), player);
        assertTrue(zombie.getHealth() < health);
        assertTrue(zombie.getDeltaMovement().horizontalDistance() > 0);
        // One bash on a new shield costs exactly ShieldRules.BASH_DURABILITY, starts the cooldown
        // and ends the player's use, so the shield is lowered.
        assertEquals(ShieldRules.BASH_DURABILITY, shield.getDamageValue());
        assertTrue(player.getCooldowns().isOnCooldown(shield));
        assertFalse(player.isUsingItem());
        zombie.discard();
        Game.leave(player);
    }

    @Test
    @Tag("client")
    void theAttackKeyBashesWithTheRaisedShield() {
        LocalPlayer local = Client.player();
        ServerPlayer player = ClientHost.serverPlayer();
        ItemStack shield = shield("shield_basic_iron");
        local.setItemInHand(InteractionHand.MAIN_HAND, shield.copy());
        // The client player and its server counterpart each hold their own copy of the shield; the
        // assertions read the server's stack.
        player.setItemInHand(InteractionHand.MAIN_HAND, shield);
        local.startUsingItem(InteractionHand.MAIN_HAND);
        player.startUsingItem(InteractionHand.MAIN_HAND);
        Client.tick(5);
        Zombie zombie = Game.spawn(EntityType.ZOMBIE, player.blockPosition().offset(0, 0, 2));
        // Aiming the client's hit result at the zombie makes it the click's target; it is reset to
        // null at the end so later client tests do not aim at the discarded entity.
        Minecraft.getInstance().hitResult = new EntityHitResult(zombie);
        // The click followed by one tick must produce the same durability cost and cooldown as the
        // direct bash packet.
        ClientHost.click(0, 0, 0, 0);
        Client.tick(1);
        assertEquals(ShieldRules.BASH_DURABILITY, shield.getDamageValue());
        assertTrue(player.getCooldowns().isOnCooldown(shield));
        zombie.discard();
        local.stopUsingItem();
        Minecraft.getInstance().hitResult = null;
    }

    @Test
    void spikesWearTheShieldWhenItsBearerIsAttacked() {
        ItemStack shield = shield("shield_tower_iron");
        // Spikes is looked up by its key in the server's enchantment registry and applied at level
        // 3.
        var spikes = Game.server().registryAccess().lookupOrThrow(Registries.ENCHANTMENT).getOrThrow(ShieldCombat.SPIKES);
        shield.enchant(spikes, 3);
        ServerPlayer player = blocking("Spiked", shield);
        Zombie zombie = Game.spawn(EntityType.ZOMBIE, player.blockPosition().offset(1, 0, 0));
        // The zombie hits the blocking player for 4.0; the test accepts wear of either 3 or 9 and
        // prints the actual value on failure.
        player.hurtServer(player.level(), player.damageSources().mobAttack(zombie), 4.0F);
        assertTrue(List.of(3, 9).contains(shield.getDamageValue()), "worn " + shield.getDamageValue());
        zombie.discard();
        Game.leave(player);
    }

    @Test
    void aSilverShieldHurtsTheUndeadThatStrikeIt() {
        ServerPlayer player = blocking("Silvered", shield("shield_basic_silver"));
        Zombie zombie = Game.spawn(EntityType.ZOMBIE, player.blockPosition().offset(1, 0, 0));
        // The attack comes from an undead zombie, which must end below full health although the
        // player never struck it.
        player.hurtServer(player.level(), player.damageSources().mobAttack(zombie), 4.0F);
        assertTrue(zombie.getHealth() < zombie.getMaxHealth(), "silver strikes back at the undead");
        zombie.discard();
        Game.leave(player);
    }

    @Test
    void theUpgradeNeedsAnUndamagedShieldAndTheBannerGoesOntoATowerShield() throws Exception {
        Recipe<?> recipe;
        // Reads the upgrade recipe from the classpath as UTF-8 and decodes it with the vanilla
        // recipe codec; getOrThrow fails the test on a decoding error, and try-with-resources
        // closes the reader.
        try (var in = new InputStreamReader(getClass().getResourceAsStream("/data/spartanshields/recipe/shield_basic_diamond_upgrade.json"), StandardCharsets.UTF_8)) {
            recipe = Recipe.DIRECT_CODEC.parse(JsonOps.INSTANCE, JsonParser.parseReader(in)).getOrThrow();
        }
        ShieldUpgradeRecipe upgrade = assertInstanceOf(ShieldUpgradeRecipe.class, recipe);
        ItemStack iron = shield("shield_basic_iron");
        ItemStack d = new ItemStack(Items.DIAMOND);
        // A plus shape: diamonds at the four edge centres, the iron shield in the middle and empty
        // corners in the 3x3 grid.
        CraftingInput grid = CraftingInput.of(3, 3, List.of(ItemStack.EMPTY, d, ItemStack.EMPTY, d, iron, d, ItemStack.EMPTY, d, ItemStack.EMPTY));
        assertTrue(upgrade.matches(grid, Game.level()));
        assertSame(SpartanShields.SHIELDS.get("shield_basic_diamond").get(), upgrade.assemble(grid).getItem());
        // A single point of damage is enough for the same grid to stop matching.
        iron.setDamageValue(1);
        assertFalse(upgrade.matches(grid, Game.level()));

        // A red banner beside a tower shield in a 2x1 grid matches and puts the red base colour on
        // the result, while the same banner beside a basic shield does not match.
        CraftingInput banner = CraftingInput.of(2, 1, List.of(new ItemStack(Items.BANNER.red()), shield("shield_tower_gold")));
        assertTrue(ShieldBannerRecipe.INSTANCE.matches(banner, Game.level()));
        assertEquals(DyeColor.RED, ShieldBannerRecipe.INSTANCE.assemble(banner).get(DataComponents.BASE_COLOR));
        CraftingInput basic = CraftingInput.of(2, 1, List.of(new ItemStack(Items.BANNER.red()), shield("shield_basic_gold")));
        assertFalse(ShieldBannerRecipe.INSTANCE.matches(basic, Game.level()));
    }
}
