/*
 * Registers live-server checks that the policy bind recorded really holds in play: new items and
 * raw block drops have zero potential, the component ingredient matches only an undamaged rod, a
 * crosswalk edit pauses the economy until it is restored, and smithing consumes one of each input
 * to give a fresh output. Each check is a boolean lambda passed to RuntimeChecks.check. The checks
 * that touch world blocks or the shared crosswalk restore them in finally blocks.
 */
package hu.belnevik.lootbags;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mojang.serialization.JsonOps;

import hu.belnevik.futurepreservation.FuturePreservation;
import hu.belnevik.futurepreservation.LegacySmithingEntity;
import hu.belnevik.futurepreservation.gameplay.LegacyGameplayBlocks;

import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import net.minecraft.core.BlockPos;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.RegistryOps;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.Container;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.crafting.Ingredient;
import net.minecraft.world.level.block.Block;

final class LegacyNativeChecks {
    static void verify(MinecraftServer server) {
    RuntimeChecks.check("legacy4_exact_new_registry_and_zero_policy", () -> {
        int count = 0;
        for (Item item : BuiltInRegistries.ITEM) {
            if (LegacyEconomy.MODS.contains(BuiltInRegistries.ITEM.getKey(item).getNamespace())) {
                count++;
                // Missing entries default to -1, so an unpriced new item fails just as a nonzero
                // one does; the final total must match bind's pin of 150.
                if (RecycleEconomy.potentials.getOrDefault(PackRecipeAudit.id(item), -1L) != 0L) return false;
            }
        }
        return count == 150;
    });
    RuntimeChecks.check("legacy4_actual_component_predicate_and_named_rod", () -> {
        // The same shape that componentWitness accepts, parsed here with registry-aware ops from
        // the running server.
        JsonElement element = JsonParser.parseString("{\"type\":\"futureminecraf:legacy_components\",\"items\":\"minecraft:fishing_rod\",\"components\":{\"minecraft:damage\":0}}");
        RegistryOps<JsonElement> ops = server.registryAccess().createSerializationContext(JsonOps.INSTANCE);
        Ingredient predicate = Ingredient.CODEC.parse(ops, element).getOrThrow();
        ItemStack stack = new ItemStack(Items.FISHING_ROD);
        stack.setDamageValue(0);
        // The custom name shows that extra components do not stop a match; only the damage value
        // is constrained.
        stack.set(DataComponents.CUSTOM_NAME, Component.literal("foreign component retained as predicate allows"));
        if (!predicate.test(stack)) return false;
        stack.setDamageValue(1);
        // Damage 1 and an unrelated item must both be rejected.
        return !predicate.test(stack) && !predicate.test(new ItemStack(Items.STICK));
    });
    RuntimeChecks.check("legacy4_live_alias_mutation_pauses_then_exact_restore", () -> {
        JsonObject ingot = FuturePreservation.CROSSWALK.getAsJsonObject("netheriteingot");
        // Copied before addProperty replaces the value, so the finally block can put back the
        // original element.
        JsonElement element = ingot.get("target").deepCopy();
        boolean paused;
        try {
            // Because of guard's snapshot, this target change is expected to make RecycleEconomy
            // report unavailable.
            ingot.addProperty("target", "minecraft:diamond");
            paused = !RecycleEconomy.available();
        } finally {
            ingot.add("target", element);
            // The finally block restores the target and rebuilds even if the check throws, so the
            // shared crosswalk is never left altered; afterwards the economy must be available
            // with no diagnostics.
            LootCatalog.rebuild(server);
        }
        return paused && RecycleEconomy.available() && RecycleEconomy.diagnostics.isEmpty();
    });
    RuntimeChecks.check("legacy4_actual_raw_custom_block_drops_zero", () -> {
        int count = 0;
        var level = server.overworld();
        var pos = new BlockPos(30, 100, 30);
        for (var block : BuiltInRegistries.BLOCK) {
            if (!BuiltInRegistries.BLOCK.getKey(block).getNamespace().equals("futureminecraf")) continue;
            count++;
            // Loot is evaluated at a fixed position, with no block entity, no entity, and a
            // netherite pickaxe as the tool.
            List<ItemStack> drops = Block.getDrops(block.defaultBlockState(), level, pos, null, null,
                    new ItemStack(Items.NETHERITE_PICKAXE));
            // Empty stacks are skipped; any real drop without a potential of exactly 0 fails, and
            // the block total must match bind's pin of 113.
            for (ItemStack stack : drops) if (!stack.isEmpty() && RecycleEconomy.potentials.getOrDefault(PackRecipeAudit.id(stack.getItem()), -1L) != 0L) return false;
        }
        return count == 113;
    });
    RuntimeChecks.check("legacy4_player_info_matches_exact_reward_certificate", () -> {
        // Expected summary size: 11 when drying and combat are both on, 8 when exactly one is on,
        // and 6 when neither is.
        if (EconomyPlayerInfo.summary().size() != (EconomyPlayerInfo.drying() ? (EconomyPlayerInfo.combat() ? 11 : 8) : (EconomyPlayerInfo.combat() ? 8 : 6))) return false;
        if (RecycleEconomy.value(new ItemStack(Items.BUNDLE)) != (EconomyPlayerInfo.drying() ? 0 : 1136)) return false;
        for (String id : EconomyPlayerInfo.CHANGED_ZERO) {
            var item = BuiltInRegistries.ITEM.getValue(Identifier.parse(id));
            // Every CHANGED_ZERO item must be worth 0 and show exactly two tooltip lines.
            if (RecycleEconomy.value(new ItemStack(item)) != 0 || EconomyPlayerInfo.tooltip(new ItemStack(item)).size() != 2) return false;
        }
        return RecycleEconomy.value(new ItemStack(Items.BOOK)) == 0 && RecycleEconomy.value(new ItemStack(Items.DIAMOND)) == 0
                && EconomyPlayerInfo.tooltip(new ItemStack(Items.BUNDLE)).size() == (EconomyPlayerInfo.drying() ? 3 : 2);
    });
    // One check per gear piece, using the same suffix list as bind's smithing edges.
    for (String suffix : List.of("sword", "pickaxe", "axe", "shovel", "hoe", "helmet", "chestplate", "leggings", "boots")) {
    RuntimeChecks.check("legacy4_actual_smithing_counts_and_fresh_output_" + suffix, () -> {
        var level = server.overworld();
        var pos = new BlockPos(30, 100, 30);
        var previous = level.getBlockState(pos);
        // Flag 3 places the smithing block at the fixed position; the previous state is saved so
        // the finally block can put it back.
        level.setBlock(pos, FuturePreservation.resolveBlock("oldsmithingtable").defaultBlockState(), Block.UPDATE_ALL);
        try {
            LegacySmithingEntity smithing = (LegacySmithingEntity) level.getBlockEntity(pos);
            // Two damaged, named bases and two ingots, so a single craft should leave one of each.
            ItemStack base = new ItemStack(BuiltInRegistries.ITEM.getValue(Identifier.parse("minecraft:diamond_" + suffix)), 2);
            base.setDamageValue(3);
            base.set(DataComponents.CUSTOM_NAME, Component.literal("must not leak into fresh output"));
            smithing.setItem(0, base);
            smithing.setItem(1, new ItemStack(FuturePreservation.resolveItem("netheriteingot"), 2));
            smithing.craft();
            String part = switch (suffix) { case "chestplate" -> "body"; case "leggings" -> "legs"; default -> suffix; };
            String oldName = "netherite" + part;
            ItemStack expected = new ItemStack(FuturePreservation.resolveItem(oldName));
            // After one craft, both input slots must hold 1 and slot 2 must equal a plain new
            // netherite stack, so the base's damage and name must not carry over.
            if (smithing.getItem(0).getCount() != 1 || smithing.getItem(1).getCount() != 1 || !ItemStack.matches(smithing.getItem(2), expected) || smithing.getItem(2).has(DataComponents.CUSTOM_NAME)) return false;
            // Crafting again while slot 2 is occupied must consume nothing and leave the counts at
            // 1, 1 and 1.
            smithing.craft();
            return smithing.getItem(0).getCount() == 1 && smithing.getItem(1).getCount() == 1 && smithing.getItem(2).getCount() == 1;
        } finally {
            // Clears the container before restoring the old block, so the test stacks are not left
            // behind.
            if (level.getBlockEntity(pos) instanceof Container c) c.clearContent();
            level.setBlock(pos, previous, Block.UPDATE_ALL);
        }
    });
    }
    RuntimeChecks.check("legacy4_actual_native_gold_callback_bounds", () -> {
        // The rolls are served in order: 0.5, 0.5, then 0.1 gives 5 nuggets, a constant 0.1 gives
        // 3 and a constant 1.0 gives 2; the explosion path gives 4 at 0.01 and 0 at 1.0.
        double[] rolls = {0.5, 0.5, 0.1};
        AtomicInteger index = new AtomicInteger();
        return LegacyGameplayBlocks.netherGoldProcedureCount(() -> rolls[index.getAndIncrement()]) == 5
                && LegacyGameplayBlocks.netherGoldProcedureCount(() -> 0.1) == 3
                && LegacyGameplayBlocks.netherGoldProcedureCount(() -> 1.0) == 2
                && LegacyGameplayBlocks.gildedExplosionNuggets(() -> 0.01) == 4
                && LegacyGameplayBlocks.gildedExplosionNuggets(() -> 1.0) == 0;
    });
    // The same six vanilla items that bind zeroes; both the stored potential and the computed
    // value must be 0.
    RuntimeChecks.check("legacy4_native_producer_quarantine_no_loot_credit", () -> List.of(Items.BONE_MEAL, Items.GOLD_NUGGET, Items.PUMPKIN_SEEDS, Items.STICK, Items.BOWL, Items.CARVED_PUMPKIN).stream().allMatch(item -> RecycleEconomy.potentials.getOrDefault(PackRecipeAudit.id(item), -1L) == 0L && RecycleEconomy.value(new ItemStack(item)) == 0));
    }
    private LegacyNativeChecks() { }
}
