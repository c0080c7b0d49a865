/*
 * Runs runtime checks against the live server, each registered through RuntimeChecks.check under a
 * descriptive name. They re-encode every ironchest recipe to JSON and rebuild a crafting grid from
 * it, perform every upgrade-item conversion on a scratch block for regular and trapped chests,
 * inspect the book a dirt chest hands out, and read the RecycleEconomy graph's readiness and
 * registry tallies. The recipe, upgrade and dirt checks share the fixed position 9,220,9, and the
 * upgrade check also uses the EconomyChecks player. The upgrade check therefore needs that block
 * free and restores it, and the player, when it finishes.
 */
package hu.belnevik.lootbags;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.mojang.serialization.JsonOps;
import com.progwml6.ironchest.common.block.IronChestsTypes;
import com.progwml6.ironchest.common.block.regular.entity.AbstractIronChestBlockEntity;
import com.progwml6.ironchest.common.item.ChestUpgradeItem;
import com.progwml6.ironchest.common.item.IronChestsUpgradeType;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.component.DataComponentMap;
import net.minecraft.core.component.DataComponentPatch;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.RegistryOps;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.component.CustomData;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.item.crafting.CraftingInput;
import net.minecraft.world.item.crafting.CraftingRecipe;
import net.minecraft.world.item.crafting.Ingredient;
import net.minecraft.world.item.crafting.Recipe;
import net.minecraft.world.item.crafting.RecipeHolder;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.BaseContainerBlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;

final class Combined19Checks {
    static void run(MinecraftServer s) {
        // The recipe check runs once, before any upgrade check places blocks.
        RuntimeChecks.check("combined19_native_29_recipes_and_available_assembly", () -> recipes(s));
        // Every upgrade type is tried on both a plain and a trapped chest, giving one separately
        // named check per pair, so a failure names the exact combination.
        for (IronChestsUpgradeType type : IronChestsUpgradeType.values())
            for (boolean trapped : List.of(false, true))
                RuntimeChecks.check("combined19_native_qa_player_upgrade_count_components_and_selfdrop_"
                        + type.name().toLowerCase(Locale.ROOT)
                        + (trapped ? "_trapped" : "_regular"), () -> upgrade(s, type, trapped));

        // A dirt chest entity that is never placed in the level gets its contents when components
        // are applied; its first slot must hold a written book that carries component data yet is
        // worth nothing and has no latent potential.
        RuntimeChecks.check("combined19_dirt_guide_zero_credit_and_zero_latent_after_stripping", () -> {
            for (boolean trapped : List.of(false, true)) {
                // Index 1 of the type's block list is the trapped variant and index 0 the regular
                // one, the same convention used in upgrade.
                Block block = IronChestsTypes.get(IronChestsTypes.DIRT).get(trapped ? 1 : 0);
                AbstractIronChestBlockEntity be = IronChestsTypes.DIRT.makeEntity(new BlockPos(9, 220, 9), block.defaultBlockState(), trapped);
                be.applyComponents(DataComponentMap.EMPTY, DataComponentPatch.EMPTY);
                // If slot 0 is empty, removeItem yields an empty stack and the written-book test
                // below fails the check.
                ItemStack guide = be.removeItem(0, 1);
                // The getOrDefault fallback of -1 makes a missing potentials entry count as a
                // failure, not as zero.
                if (!guide.is(Items.WRITTEN_BOOK) || guide.getCount() != 1 || guide.getComponentsPatch().isEmpty()
                        || RecycleEconomy.value(guide) != 0
                        || !RecycleEconomy.audit.node(guide).equals("minecraft:written_book")
                        || RecycleEconomy.potentials.getOrDefault("minecraft:written_book", -1L) != 0) return false;
            }
            return true;
        });
        // Requires a ready graph, no certificate violations, and registry tallies equal to the
        // expected 9 and 16.
        RuntimeChecks.check("combined19_native_graph_ready_and_all_transformation_inequalities", () ->
                RecycleEconomy.available() && RecycleEconomy.certificate.violations().isEmpty()
                        && RecycleEconomy.audit.registries.get("ironchest_native_upgrades") == 9
                        && RecycleEconomy.audit.registries.get("ironchest_blocks") == 16);
    }

    // Rebuilds each ironchest recipe's grid from its JSON form and checks that it assembles the encoded result,
    // or that it does not match at all when an ingredient has no real item.
    static boolean recipes(MinecraftServer s) {
        // Registry-aware ops let the codecs resolve registry-backed items and tags both when
        // encoding recipes and when parsing results and ingredients.
        RegistryOps<JsonElement> ops = s.registryAccess().createSerializationContext(JsonOps.INSTANCE);
        int total = 0, shaped = 0, shapeless = 0, assembled = 0, blocked = 0;
        for (RecipeHolder<?> holder : s.getRecipeManager().getRecipes()) {
            // Only ironchest recipes are counted or tested; all others are skipped before total is
            // incremented.
            if (!holder.id().identifier().getNamespace().equals("ironchest")) continue; total++;
            // The encoded JSON supplies "type" and "result", plus either "pattern" with "key" or
            // "ingredients", which drive the grid rebuilt below.
            Recipe<?> recipe = holder.value(); JsonObject j = Recipe.DIRECT_CODEC.encodeStart(ops, recipe).getOrThrow().getAsJsonObject();
            String type = j.get("type").getAsString();
            // Any recipe type other than shaped or shapeless crafting fails the whole check at
            // once.
            if (type.equals("minecraft:crafting_shaped")) shaped++; else if (type.equals("minecraft:crafting_shapeless")) shapeless++; else return false;
            if (!(recipe instanceof CraftingRecipe craft)) return false;
            // The expected result is parsed back from the JSON, so assembly is compared with the
            // recipe's own encoded output.
            ItemStack expected = ItemStack.CODEC.parse(ops, j.get("result")).getOrThrow();
            if (expected.getCount() != 1) return false;
            ArrayList<ItemStack> grid = new ArrayList<>(); boolean missing = false; int width, height;
            if (j.has("pattern")) {
                // Width comes from the first row, and cells are appended row-major; for example,
                // rows "ABA", "BCB", "ABA" give a 3x3 grid of nine entries.
                JsonArray rows = j.getAsJsonArray("pattern"); width = rows.get(0).getAsString().length(); height = rows.size();
                for (JsonElement row : rows) for (char c : row.getAsString().toCharArray()) {
                    // A space becomes an empty slot; any other character is looked up in the key
                    // and replaced by the first item its ingredient lists, or by an empty stack
                    // when the ingredient lists none.
                    ItemStack item = c == ' ' ? ItemStack.EMPTY : Ingredient.CODEC.parse(ops, j.getAsJsonObject("key").get("" + c)).getOrThrow().items().findFirst().map(x -> new ItemStack(x.value())).orElse(ItemStack.EMPTY);
                    if (c != ' ' && item.isEmpty()) missing = true; grid.add(item);
                }
            } else {
                // For example, five ingredients give width 3 and height (5+2)/3 = 2, padded with
                // one empty slot to six; a single ingredient gives a 1x1 grid.
                for (JsonElement element : j.getAsJsonArray("ingredients")) {
                    ItemStack item = Ingredient.CODEC.parse(ops, element).getOrThrow().items().findFirst().map(x -> new ItemStack(x.value())).orElse(ItemStack.EMPTY);
                    // One ingredient without any listed item marks the whole recipe as missing.
                    missing |= item.isEmpty(); grid.add(item);
                }
                // Shapeless ingredients are laid out in rows of at most three, padded with empty slots
                width = Math.min(3, grid.size()); height = (grid.size() + width - 1) / width; while (grid.size() < width * height) grid.add(ItemStack.EMPTY);
            }
            CraftingInput input = CraftingInput.of(width, height, grid);
            // When an ingredient has no real item, the recipe must refuse the grid and counts as
            // blocked; otherwise it must match and assemble a stack equal in item, count and
            // components to the expected one. Any other outcome fails.
            if (missing) { if (craft.matches(input, s.overworld())) return false; blocked++; }
            else if (craft.matches(input, s.overworld()) && ItemStack.matches(craft.assemble(input), expected)) assembled++;
            else return false;
        }
        // The summary is written before the totals are compared, so it is recorded even when the
        // final return is false.
        EconomyChecks.write("combined19-recipe-assembly", Map.of("registered", total, "assembled", assembled, "blocked_by_missing_real_tag_members", blocked, "fake_silver_substitutes", false));
        // Every recipe that reaches the end was counted as either assembled or blocked, so the
        // last term checks that all of the expected 29 were tested.
        return total == 29 && shaped == 21 && shapeless == 8 && assembled + blocked == 29;
    }

    // Upgrades a chest in place with the player's off-hand upgrade item and checks that contents and
    // custom data survive and that the upgraded block drops only itself; the position and player are restored afterwards.
    static boolean upgrade(MinecraftServer s, IronChestsUpgradeType type, boolean trapped) {
        // The check refuses to run over an existing block entity rather than overwrite it; the old
        // block state is kept for the finally block.
        ServerLevel level = s.overworld(); BlockPos pos = new BlockPos(9, 220, 9); BlockState oldState = level.getBlockState(pos); if (level.getBlockEntity(pos) != null) throw new IllegalStateException("Occupied own QA position");
        // A WOOD source means the upgrade starts from a vanilla chest or trapped chest instead of
        // an ironchest block.
        Block from = type.source == IronChestsTypes.WOOD ? (trapped ? Blocks.TRAPPED_CHEST : Blocks.CHEST) : IronChestsTypes.get(type.source).get(trapped ? 1 : 0);
        // The off-hand item and creative flag are captured before any change so that finally can
        // put them back.
        Block target = IronChestsTypes.get(type.target).get(trapped ? 1 : 0); Player actor = EconomyChecks.player(s); ItemStack previous = actor.getOffhandItem().copy(); boolean creative = actor.getAbilities().instabuild;
        try {
            // Flag 2 sends the change to clients without notifying neighbouring blocks.
            level.setBlock(pos, from.defaultBlockState(), Block.UPDATE_CLIENTS); BaseContainerBlockEntity original = (BaseContainerBlockEntity) level.getBlockEntity(pos);
            CompoundTag data = new CompoundTag(); data.putString("combined19_foreign", "retained"); CustomData custom = CustomData.of(data);
            // Custom data on the block entity itself must reappear on the replacement and on its
            // dropped item.
            original.setComponents(DataComponentMap.builder().set(DataComponents.CUSTOM_DATA, custom).build());
            ItemStack payload = new ItemStack(Items.DIAMOND, 17); payload.set(DataComponents.CUSTOM_NAME, Component.literal("Combined19 native payload")); payload.set(DataComponents.CUSTOM_DATA, custom);
            // The payload goes into the last slot, so the replacement must keep the same slot
            // index and have at least as many slots.
            int slot = original.getContainerSize() - 1; original.setItem(slot, payload.copy());
            // The upgrade item id is built from the enum name, giving "ironchest:<name in
            // lowercase>_chest_upgrade".
            Item item = BuiltInRegistries.ITEM.getValue(Identifier.parse("ironchest:" + type.name().toLowerCase(Locale.ROOT) + "_chest_upgrade"));
            // Two items are held so that consumption shows as a count of 1; instant build is
            // switched off so the item is actually spent.
            ItemStack stack = new ItemStack(item, 2); actor.setItemInHand(InteractionHand.OFF_HAND, stack); actor.getAbilities().instabuild = false;
            ((ChestUpgradeItem) item).onItemUseFirst(stack, new UseOnContext(actor, InteractionHand.OFF_HAND, new BlockHitResult(Vec3.atCenterOf(pos), Direction.UP, pos, false)));
            // One item must be used up, the block must now be the target with a container entity,
            // and both the payload in its slot and the custom data must be unchanged.
            if (stack.getCount() != 1 || !level.getBlockState(pos).is(target) || !(level.getBlockEntity(pos) instanceof BaseContainerBlockEntity replacement) || !ItemStack.matches(replacement.getItem(slot), payload) || !Objects.equals(replacement.components().get(DataComponents.CUSTOM_DATA), custom)) return false;
            // A total of 17 over all slots shows that the payload was neither duplicated nor split
            // into other slots.
            long total = 0; for (int i = 0; i < replacement.getContainerSize(); i++) total += replacement.getItem(i).getCount(); if (total != 17) return false;
            // Breaking without a tool must drop exactly one target chest that carries the custom
            // data but no container contents or loot table, and that RecycleEconomy values at
            // zero.
            List<ItemStack> drops = Block.getDrops(level.getBlockState(pos), level, pos, replacement, actor, ItemStack.EMPTY); return drops.size() == 1 && drops.getFirst().is(target.asItem()) && drops.getFirst().getCount() == 1 && !drops.getFirst().has(DataComponents.CONTAINER) && !drops.getFirst().has(DataComponents.CONTAINER_LOOT) && Objects.equals(drops.getFirst().get(DataComponents.CUSTOM_DATA), custom) && RecycleEconomy.value(drops.getFirst()) == 0;
        } finally {
            // Contents are cleared before removal so no payload is left behind. The block is set
            // to air first and then to its saved state, and the player's off-hand and creative
            // flag are restored, even if a check returned early or threw.
            if (level.getBlockEntity(pos) instanceof BaseContainerBlockEntity c) c.clearContent(); level.setBlock(pos, Blocks.AIR.defaultBlockState(), Block.UPDATE_CLIENTS); level.setBlock(pos, oldState, Block.UPDATE_CLIENTS); actor.setItemInHand(InteractionHand.OFF_HAND, previous); actor.getAbilities().instabuild = creative;
        }
    }

    /**
     * Only static checks are offered, so instances are blocked.
     */
    private Combined19Checks() {}
}
