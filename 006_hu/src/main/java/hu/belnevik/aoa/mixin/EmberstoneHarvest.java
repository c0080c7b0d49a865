/*
 * Replaces the drop computation inside Block.dropResources so a player's harvest passes through
 * extra steps before anything spawns. Non-player harvesters, and players HarvestMechanics does not
 * accept as real harvesters, get the original drops unchanged. For an accepted player the steps
 * run in a fixed order: harvest mechanics, the realm portal ore hook, Emberstone smelting of the
 * first drop, then the skill triggers. The triggers receive the final list, and what they return
 * is what drops.
 */
package hu.belnevik.aoa.mixin;

import hu.belnevik.aoa.AoASkillTriggers;
import hu.belnevik.aoa.AoaLegacy;
import hu.belnevik.aoa.HarvestMechanics;
import hu.belnevik.aoa.portal.AoaRealmPortals;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.ExperienceOrb;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemInstance;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.RecipeHolder;
import net.minecraft.world.item.crafting.RecipeType;
import net.minecraft.world.item.crafting.SingleRecipeInput;
import net.minecraft.world.item.crafting.SmeltingRecipe;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Redirect;

/**
 * Routes the real, server-side block harvest through the harvest mechanics and
 * Emberstone smelting, then hands the final drops to the skill triggers.
 */
@Mixin(Block.class)
public abstract class EmberstoneHarvest {

    /**
     * The redirect targets the ServerLevel overload of getDrops, and the original getDrops is
     * still called first, so every step starts from the normal loot.
     */
    @Redirect(method = "dropResources(Lnet/minecraft/world/level/block/state/BlockState;"
            + "Lnet/minecraft/world/level/Level;Lnet/minecraft/core/BlockPos;"
            + "Lnet/minecraft/world/level/block/entity/BlockEntity;"
            + "Lnet/minecraft/world/entity/Entity;"
            + "Lnet/minecraft/world/item/ItemStack;Z)V",
              at = @At(value = "INVOKE",
                       target = "Lnet/minecraft/world/level/block/Block;getDrops("
                               + "Lnet/minecraft/world/level/block/state/BlockState;"
                               + "Lnet/minecraft/server/level/ServerLevel;"
                               + "Lnet/minecraft/core/BlockPos;"
                               + "Lnet/minecraft/world/level/block/entity/BlockEntity;"
                               + "Lnet/minecraft/world/entity/Entity;"
                               + "Lnet/minecraft/world/item/ItemInstance;)"
                               + "Ljava/util/List;"),
              remap = false)
    private static List<ItemStack> aoa$actualHarvest(BlockState state, ServerLevel level, BlockPos pos,
            BlockEntity blockEntity, Entity harvester, ItemInstance tool) {
        List<ItemStack> drops = Block.getDrops(state, level, pos, blockEntity, harvester, tool);
        if (!(harvester instanceof Player player) || !HarvestMechanics.realHarvester(player)) {
            return drops;
        }
        HarvestMechanics.afterHarvest(state, level, pos, player);
        AoaRealmPortals.afterOreHarvest(state, level, pos, player);
        // Smelting comes before the skill triggers, so the triggers see the smelted item rather
        // than the raw drop.
        drops = aoa$smeltFirstDrop(level, pos, tool, drops);
        return AoASkillTriggers.afterHarvestDrops(state, level, pos, player, drops);
    }

    @Unique
    private static List<ItemStack> aoa$smeltFirstDrop(ServerLevel level, BlockPos pos,
                                                      ItemInstance tool, List<ItemStack> drops) {
        // Only a tool whose item is the emberstone_pickaxe entry smelts anything; with any other
        // tool the drops are returned as they are.
        if (tool.typeHolder().value() != AoaLegacy.item("emberstone_pickaxe")) return drops;
        if (drops.isEmpty()) return drops;
        // Only the first drop is smelted. For example, drops [raw ore, stone] with a smelting
        // recipe for the ore become [smelted result, stone].
        SingleRecipeInput input = new SingleRecipeInput(drops.getFirst());
        Optional<RecipeHolder<SmeltingRecipe>> recipe =
                level.getServer().getRecipeManager().getRecipeFor(RecipeType.SMELTING, input, level);
        if (recipe.isEmpty()) return drops;
        ItemStack smelted = recipe.get().value().assemble(input);
        if (smelted.isEmpty()) return drops;
        // A new list is built, so the list returned by getDrops is never modified.
        List<ItemStack> result = new ArrayList<>(drops);
        int count = drops.getFirst().getCount();
        result.set(0, smelted.copyWithCount(smelted.getCount() * count));
        // The cast truncates the total toward zero, so a single item of a recipe giving 0.7
        // experience awards nothing and one giving 1.5 awards one point. Only positive amounts
        // spawn an orb at the block's centre.
        int experience = (int) (recipe.get().value().experience() * count);
        if (experience > 0) {
            ExperienceOrb.award(level, Vec3.atCenterOf(pos), experience);
        }
        return result;
    }
}
