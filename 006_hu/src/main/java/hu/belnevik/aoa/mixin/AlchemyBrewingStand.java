/*
 * Ties a brewing stand's batch to the player who loaded its reagent, then uses that claim to gate
 * alchemy recipes and award one batch. A manual reagent change sets a pending claim; at the start
 * of serverTick claims that no longer cover the reagent are dropped, and at its end the pending
 * claim becomes active once brewTime shows a brew has started. Recipe lookups in isBrewable and
 * doBrew pass through aoa$permitted. The wrapped doBrew call collects doBrew's lookup results to
 * scale outputs and award the player, then drops the claim.
 */
package hu.belnevik.aoa.mixin;

import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.llamalad7.mixinextras.injector.wrapoperation.WrapOperation;

import hu.belnevik.aoa.AoaConfig;
import hu.belnevik.aoa.alchemy.Alchemy;
import hu.belnevik.aoa.alchemy.AlchemyBrewingRules;
import hu.belnevik.aoa.alchemy.BrewingClaim;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import net.minecraft.core.BlockPos;
import net.minecraft.core.NonNullList;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.BrewingRecipe;
import net.minecraft.world.item.crafting.RecipeHolder;
import net.minecraft.world.item.crafting.RecipeInput;
import net.minecraft.world.item.crafting.RecipeManager;
import net.minecraft.world.level.block.entity.BrewingStandBlockEntity;
import net.minecraft.world.level.block.state.BlockState;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/** Gates brewing recipes on the claiming player's alchemy level and awards one attributed batch. */
@Mixin(value = BrewingStandBlockEntity.class, remap = false)
public abstract class AlchemyBrewingStand implements BrewingClaim.Stand {
    @Shadow
    private int brewTime;

    /**
     * Claim from a deposit before any brew starts; moved into aoa$active at the end of the tick in
     * which brewTime becomes positive.
     */
    @Unique
    private BrewingClaim aoa$pending;

    /**
     * Claim for the brew in progress; cleared when a tick ends with brewTime at 0 and after every
     * awarded doBrew.
     */
    @Unique
    private BrewingClaim aoa$active;

    /**
     * Non-null only while aoa$awardBatch runs doBrew; it gathers each permitted lookup result in
     * call order, and the award loop reads entry i as slot i.
     */
    @Unique
    private List<Optional<RecipeHolder<BrewingRecipe>>> aoa$committedRecipes;

    @Override
    public void aoa$reagentChanged(ServerPlayer player, ItemStack before, ItemStack after) {
        // Any real change clears both claims. A new pending claim needs no running brew, a
        // non-empty reagent, a player without infinite materials who is not a spectator, and
        // either a different item or a larger count: 3 to 5 warts claims, 5 to 3 leaves none.
        if (ItemStack.matches(before, after)) return;
        this.aoa$pending = null;
        this.aoa$active = null;
        if (this.brewTime <= 0 && !after.isEmpty() && !player.hasInfiniteMaterials()
                && !player.isSpectator() && (!ItemStack.isSameItemSameComponents(before, after)
                || after.getCount() > before.getCount())) this.aoa$pending = new BrewingClaim(player, after);
    }

    @Inject(method = "serverTick", at = @At("HEAD"))
    private static void aoa$validateDeposit(ServerLevel level, BlockPos pos, BlockState state,
            BrewingStandBlockEntity stand, CallbackInfo callback) {
        AlchemyBrewingStand mixinStand = (AlchemyBrewingStand) (Object) stand;
        ItemStack reagent = mixinStand.getItems().get(3);
        // Drops claims whose reagent was swapped or used up by means other than a click, as
        // decided by covers.
        if (mixinStand.aoa$pending != null && !mixinStand.aoa$pending.covers(reagent)) mixinStand.aoa$pending = null;
        if (mixinStand.aoa$active != null && !mixinStand.aoa$active.covers(reagent)) mixinStand.aoa$active = null;
    }

    @Inject(method = "serverTick", at = @At("RETURN"))
    private static void aoa$bindStartedBatch(ServerLevel level, BlockPos pos, BlockState state,
            BrewingStandBlockEntity stand, CallbackInfo callback) {
        AlchemyBrewingStand mixinStand = (AlchemyBrewingStand) (Object) stand;
        // A brew still running after the tick takes over the pending claim; afterwards pending is
        // null, so the active claim persists until the brew ends.
        if (mixinStand.brewTime <= 0) mixinStand.aoa$active = null;
        else if (mixinStand.aoa$pending != null) {
            mixinStand.aoa$active = mixinStand.aoa$pending;
            mixinStand.aoa$pending = null;
        }
    }

    @WrapOperation(method = "isBrewable", at = @At(value = "INVOKE",
            target = AOA_LOOKUP))
    private static Optional<RecipeHolder<BrewingRecipe>> aoa$checkStart(RecipeManager.CachedCheck<?, ?> cache,
            RecipeInput input, ServerLevel level, Operation<Optional<RecipeHolder<BrewingRecipe>>> original,
            ServerLevel stateLevel, BrewingStandBlockEntity stand) {
        AlchemyBrewingStand mixinStand = (AlchemyBrewingStand) (Object) stand;
        // Before a brew starts, the deposit's pending claim decides; during a brew, the active
        // one.
        BrewingClaim claim = mixinStand.brewTime > 0 ? mixinStand.aoa$active : mixinStand.aoa$pending;
        return aoa$permitted(original.call(cache, input, level), claim, level, stand.getBlockPos());
    }

    @WrapOperation(method = "doBrew", at = @At(value = "INVOKE",
            target = AOA_LOOKUP))
    private static Optional<RecipeHolder<BrewingRecipe>> aoa$checkOutput(RecipeManager.CachedCheck<?, ?> cache,
            RecipeInput input, ServerLevel level, Operation<Optional<RecipeHolder<BrewingRecipe>>> original,
            ServerLevel stateLevel, BlockPos pos, BrewingStandBlockEntity stand) {
        AlchemyBrewingStand mixinStand = (AlchemyBrewingStand) (Object) stand;
        Optional<RecipeHolder<BrewingRecipe>> result = aoa$permitted(original.call(cache, input, level),
                mixinStand.aoa$active, level, pos);
        // Results are recorded only while aoa$awardBatch has set up the list.
        if (mixinStand.aoa$committedRecipes != null) mixinStand.aoa$committedRecipes.add(result);
        return result;
    }

    /** Lets absent recipes and non-alchemy outputs through; alchemy drinks need a claiming player of enough level. */
    @Unique
    private static Optional<RecipeHolder<BrewingRecipe>> aoa$permitted(
            Optional<RecipeHolder<BrewingRecipe>> result, BrewingClaim claim, ServerLevel level, BlockPos position) {
        // Example: a level-5 drink for a level-3 claimer yields empty and, on the claim's first
        // denial only, an overlay message with 5; a drink with no resolvable claimer is always
        // blocked.
        if (result.isEmpty()) return result;
        Alchemy.Drink drink = Alchemy.drink(result.get().value().getOutput().item().value());
        if (drink == null) return result;
        ServerPlayer player = claim == null ? null : claim.player(level, position);
        if (player == null) return Optional.empty();
        if (Alchemy.level(player) >= drink.level()) return result;
        if (claim.firstDenial())
            player.sendOverlayMessage(Component.translatable("aoa3.alchemy.locked", drink.level()));
        return Optional.empty();
    }

    @WrapOperation(method = "serverTick", at = @At(value = "INVOKE",
            target = AOA_COMMIT))
    private static void aoa$awardBatch(ServerLevel level, BlockPos pos, BrewingStandBlockEntity stand,
            Operation<Void> original) {
        AlchemyBrewingStand mixinStand = (AlchemyBrewingStand) (Object) stand;
        BrewingClaim claim = mixinStand.aoa$active;
        ServerPlayer player = claim == null ? null : claim.player(level, pos);
        // Without an online claimer or with skills disabled, doBrew runs unchanged and no award
        // happens.
        if (player == null || !AoaConfig.SKILLS.get()) {
            original.call(level, pos, stand);
            return;
        }
        NonNullList<ItemStack> items = mixinStand.getItems();
        // Inputs are copied before doBrew replaces the slot stacks, so each result can be compared
        // with what went in.
        List<ItemStack> inputs = List.of(items.get(0).copy(), items.get(1).copy(), items.get(2).copy());
        ItemStack ingredient = items.get(3).copy();
        mixinStand.aoa$committedRecipes = new ArrayList<>(3);
        try {
            original.call(level, pos, stand);
            ItemStack reagentAfter = items.get(3);
            // An unconsumed reagent (same item, count not lower) means no batch finished, so
            // nothing is awarded; the finally block still clears the state.
            if (ItemStack.isSameItemSameComponents(ingredient, reagentAfter)
                    && reagentAfter.getCount() >= ingredient.getCount()) return;
            boolean effects = false;
            boolean leaping = false;
            int drinker = Alchemy.level(player);
            for (int slot = 0; slot < mixinStand.aoa$committedRecipes.size(); slot++) {
                RecipeHolder<BrewingRecipe> recipe = mixinStand.aoa$committedRecipes.get(slot).orElse(null);
                ItemStack result = items.get(slot);
                // Skips slots with no permitted recipe, an empty input, an output that is not the
                // recipe's item, or an unchanged stack.
                if (recipe == null || inputs.get(slot).isEmpty()
                        || !result.is(recipe.value().getOutput().item().value())
                        || ItemStack.matches(inputs.get(slot), result)) continue;
                String path = recipe.id().identifier().getPath();
                Alchemy.Drink drink = Alchemy.drink(result.getItem());
                // A recipe id equal to the drink's id under the "brewing/" prefix marks an alchemy
                // drink; it sets leaping, and only LEAP output is scaled to the drinker's level.
                if (drink != null && recipe.id().identifier().equals(drink.id.withPrefix("brewing/"))) {
                    leaping = true;
                    if (drink == Alchemy.Drink.LEAP) Alchemy.scale(result, drinker);
                    continue;
                }
                // Other outputs count only for vanilla "brewing/" recipes that isEffectBrew
                // accepts; only those with a timed effect are scaled.
                if (!recipe.id().identifier().getNamespace().equals("minecraft") || !path.startsWith("brewing/")
                        || !AlchemyBrewingRules.isEffectBrew(inputs.get(slot), result)) continue;
                effects = true;
                if (AlchemyBrewingRules.hasTimedEffect(result)) Alchemy.scale(result, drinker);
            }
            // One award per batch, however many of the three slots qualified.
            if (effects || leaping) Alchemy.award(player, leaping);
        } finally {
            // Clearing here ends recording and makes sure a claim awards at most one batch, even
            // if doBrew throws.
            mixinStand.aoa$committedRecipes = null;
            mixinStand.aoa$active = null;
        }
    }

    @Shadow
    protected abstract NonNullList<ItemStack> getItems();

    /**
     * Method descriptors naming the calls that the WrapOperation injections above target.
     */
    @Unique
    private static final String AOA_LOOKUP = "Lnet/minecraft/world/item/crafting/RecipeManager$CachedCheck;"
            + "getRecipeFor(Lnet/minecraft/world/item/crafting/RecipeInput;Lnet/minecraft/server/level/ServerLevel;)"
            + "Ljava/util/Optional;";

    @Unique
    private static final String AOA_COMMIT = "Lnet/minecraft/world/level/block/entity/BrewingStandBlockEntity;"
            + "doBrew(Lnet/minecraft/server/level/ServerLevel;Lnet/minecraft/core/BlockPos;"
            + "Lnet/minecraft/world/level/block/entity/BrewingStandBlockEntity;)V";
}
