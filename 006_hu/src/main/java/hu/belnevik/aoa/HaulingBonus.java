/*
 * Grants a loot bag after an event, at a tier chosen from the player's effective Hauling level and
 * one roll from 0 to 9999 against configured levels and chances.
 */
package hu.belnevik.aoa;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;

public final class HaulingBonus {
    private static final String[] BAGS = {"epic", "legendary", "artifact"};

    public static void award(ServerPlayer player) {
        // Does nothing when skills are disabled, for spectators, in creative mode, or for fake
        // players.
        if (!AoaConfig.SKILLS.get() || player.isSpectator() || player.getAbilities().instabuild
                || !HarvestMechanics.realHarvester(player)) return;
        int tier = HaulingOdds.select(
                PlayerSkills.effective(player, NativeSkillState.Skill.HAULING),
                player.getRandom().nextInt(HaulingOdds.ROLL_SIZE),
                AoaConfig.HAULING_EPIC_LEVEL.get(),
                AoaConfig.HAULING_LEGENDARY_LEVEL.get(),
                AoaConfig.HAULING_ARTIFACT_LEVEL.get(),
                AoaConfig.HAULING_EPIC_CHANCE.get(),
                AoaConfig.HAULING_LEGENDARY_CHANCE.get(),
                AoaConfig.HAULING_ARTIFACT_CHANCE.get());
        if (tier < 0) return;
        // The tier indexes BAGS. If the lootbags item is not registered, nothing is given.
        BuiltInRegistries.ITEM
                .getOptional(Identifier.fromNamespaceAndPath("lootbags", BAGS[tier]))
                .ifPresent(bag -> AoAUtilityBlocks.give(player, new ItemStack(bag)));
    }

    private HaulingBonus() {}
}
