/*
 * Exercises the armour-set abilities on server players created by Game.join. wear() fills all four
 * armour slots with one family's pieces, looked up in HexxitGear.ARMOR under family plus a slot
 * suffix. lastMessage() reads the translation key of the newest chat message, and the tests use it
 * to tell activation, cooldown and missing experience apart. An ability is triggered by delivering
 * a GearInput through the mod channel as if it came from the client. Results are then read from
 * experience, food, effects, health and messages.
 */
package hu.belnevik.hexxitgear;

import static org.junit.jupiter.api.Assertions.*;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import org.junit.jupiter.api.Test;
import testing.Game;

class HexxitGearTest {
    private static void wear(ServerPlayer player, String family) {
        player.setItemSlot(EquipmentSlot.HEAD, new ItemStack(HexxitGear.ARMOR.get(family + "_helmet").get()));
        player.setItemSlot(EquipmentSlot.CHEST, new ItemStack(HexxitGear.ARMOR.get(family + "_chest").get()));
        player.setItemSlot(EquipmentSlot.LEGS, new ItemStack(HexxitGear.ARMOR.get(family + "_legs").get()));
        player.setItemSlot(EquipmentSlot.FEET, new ItemStack(HexxitGear.ARMOR.get(family + "_boots").get()));
    }

    private static String lastMessage(ServerPlayer player) {
        // The cast assumes the newest message is a MutableComponent, which holds for the mod's
        // ability replies checked here.
        return ((net.minecraft.network.chat.MutableComponent) player.receivedMessages().getLast()).getKey();
    }

    @Test
    void aFullTribalSetGivesItsPassivesAndItsAbilityCostsExperienceAndFoodThenCoolsDown() {
        ServerPlayer player = Game.join("Tribesman");
        wear(player, "tribal");
        // One tick lets the set's passive effects apply.
        Game.tick(1);
        assertTrue(player.hasEffect(MobEffects.HASTE) && player.hasEffect(MobEffects.JUMP_BOOST) && player.hasEffect(MobEffects.NIGHT_VISION));

        // Starts from 1000 experience and full food: activation leaves 600 and 11, so one use
        // costs 400 experience points and 9 food.
        player.giveExperiencePoints(1000);
        player.getFoodData().setFoodLevel(20);
        HexxitGear.channel.deliverToServer(new GearInput(), player);
        assertEquals(600, player.totalExperience);
        assertEquals(11, player.getFoodData().getFoodLevel());
        // The active effects show up only after the next tick.
        Game.tick(1);
        assertTrue(player.hasEffect(MobEffects.STRENGTH) && player.hasEffect(MobEffects.REGENERATION));
        assertEquals("ability.hexxitgear.activated", lastMessage(player));

        // A second use while cooling down replies with the cooldown key and charges nothing:
        // experience stays at 600.
        HexxitGear.channel.deliverToServer(new GearInput(), player);
        assertEquals("ability.hexxitgear.cooldown", lastMessage(player));
        assertEquals(600, player.totalExperience);
        Game.leave(player);
    }

    @Test
    void anAbilityNeedsEnoughExperienceAndASingleFamily() {
        ServerPlayer player = Game.join("Pauper");
        wear(player, "thief");
        // A freshly joined player has no experience, so the full thief set answers needxp.
        HexxitGear.channel.deliverToServer(new GearInput(), player);
        assertEquals("ability.hexxitgear.needxp", lastMessage(player));
        // Swapping in a sage boot mixes families, and equipped() then finds no ability at all.
        player.setItemSlot(EquipmentSlot.FEET, new ItemStack(HexxitGear.ARMOR.get("sage_boots").get()));
        assertTrue(GearAbilities.equipped(player).isEmpty());
        Game.leave(player);
    }

    @Test
    void fireBurnsThroughGearArmourWithoutWearingIt() {
        ServerPlayer player = Game.join("Torch");
        // Using an item ends the login protection exercised in LoginShieldTest, so the fire damage
        // below actually lands.
        Game.use(player, new ItemStack(Items.STICK));
        wear(player, "tribal");
        player.igniteForTicks(20);
        Game.tick(1);
        // One tick of burning takes health from 20 to 19 while the chest piece stays undamaged, so
        // fire bypasses gear armour.
        assertEquals(19.0F, player.getHealth(), 1e-4);
        assertEquals(0, player.getItemBySlot(EquipmentSlot.CHEST).getDamageValue());
        // Puts out the fire so it does not keep burning after the test.
        player.clearFire();
        Game.leave(player);
    }

    @Test
    void theScaleShieldTurnsBlowsAsideButNotTheVoid() {
        ServerPlayer player = Game.join("Scaly");
        Game.use(player, new ItemStack(Items.STICK));
        wear(player, "scale");
        player.giveExperiencePoints(1000);
        HexxitGear.channel.deliverToServer(new GearInput(), player);
        Game.tick(1);
        // With the scale ability active, a generic 4-point hit is refused, and hurtServer returns
        // false.
        assertFalse(player.hurtServer(player.level(), player.damageSources().generic(), 4.0F));
        // Moves the player 70 blocks below the level's minimum Y, into the void.
        player.teleportTo(player.getX(), player.level().getMinY() - 70, player.getZ());
        Game.tick(1);
        // Void damage gets through the shield: health drops from 20 to 16.
        assertEquals(16.0F, player.getHealth(), 1e-4);
        Game.leave(player);
    }
}
