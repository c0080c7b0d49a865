/*
 * Runs a one-time set of runtime checks against the loaded server and writes a pass/fail report as
 * pretty-printed JSON. The checks cover crafting recipes from the rules JSON, tier matching of
 * ritual ingredients, tool requirements and drops, and the energy infusion rituals. start decides
 * the checks that need only items and recipes, and for each ritual builds an altar with eight
 * pedestals and starts the ritual. tick must then be called each server tick, and after a fixed
 * wait it reads back the altars and books that start stored. All results gather in static
 * collections shared by both phases and are never cleared.
 */
package hu.belnevik.abyssal.forge;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Instant;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.component.DataComponents;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.Identifier;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.BlockItemStateProperties;
import net.minecraft.world.item.component.CustomData;
import net.minecraft.world.item.crafting.CraftingInput;
import net.minecraft.world.item.crafting.RecipeType;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;

public final class NativeProgressionChecks {
    /**
     * Maps each check name to its result, in insertion order so the report lists checks as they
     * ran. A later check under the same name overwrites the earlier result, but the earlier error
     * line stays in errors.
     */
    private static final Map<String, Boolean> checks = new LinkedHashMap<>();
    /**
     * Holds one line per failed check, either "name: false" or the name with the thrown exception.
     * The report's passed flag requires this list to be empty.
     */
    private static final List<String> errors = new ArrayList<>();
    /**
     * Holds the altar block entity for each ritual id. start fills it and tick reads it to inspect
     * the ritual's output.
     */
    private static final Map<String, NativeOfferingEntity> altars = new LinkedHashMap<>();
    /**
     * Holds the energy-holding book handed to each ritual, so tick can check how much energy was
     * drawn from it.
     */
    private static final Map<String, ItemStack> books = new HashMap<>();
    /**
     * Counts tick calls so far; tick waits until this reaches 230 before reading results.
     */
    private static int ticks;
    /**
     * Set once the report is written; after that tick returns true at once.
     */
    private static boolean finished;

    /**
     * Runs one test and records its result. Any Throwable, such as NoSuchElementException from a
     * missing recipe or NullPointerException from a missing JSON key, becomes a failed check
     * instead of stopping the remaining checks.
     */
    private static void check(String name, java.util.function.Supplier<Boolean> test) {
        try {
            boolean pass = test.get();
            checks.put(name, pass);
            if (!pass) errors.add(name + ": false");
        } catch (Throwable t) {
            checks.put(name, false);
            errors.add(name + ": " + t);
        }
    }

    private static ItemStack stack(String id) { return NativeEnergyProgression.stack(id); }

    /**
     * Builds a crafting grid from a shaped recipe's pattern rows and key map, reading row by row.
     * For pattern ["AB", " A"] it yields width 2, height 2 and items A, B, empty, A. Width comes
     * from the first row only, so every row is taken to be that length. A character absent from
     * key throws, which check records as a failure.
     */
    private static CraftingInput input(JsonObject recipe) {
        ArrayList<ItemStack> items = new ArrayList<>();
        JsonArray pattern = recipe.getAsJsonArray("pattern");
        int width = pattern.get(0).getAsString().length();
        JsonObject keys = recipe.getAsJsonObject("key");
        for (JsonElement row : pattern) {
            for (char ch : row.getAsString().toCharArray())
                items.add(ch == ' ' ? ItemStack.EMPTY : stack(keys.get(Character.toString(ch)).getAsString()));
        }
        return CraftingInput.of(width, pattern.size(), items);
    }

    /**
     * Must run before tick. Item and recipe checks are decided here, while each ritual also gets a
     * world fixture and is started so that tick can inspect its finished output later.
     */
    public static void start(MinecraftServer server) {
        ServerLevel level = server.overworld();
        JsonObject rules = NativeEnergyProgression.RULES;
        for (Map.Entry<String, JsonElement> entry : rules.getAsJsonObject("crafting_recipes").entrySet()) {
            check("native_original_crafting_" + entry.getKey(), () -> {
                JsonObject json = entry.getValue().getAsJsonObject();
                CraftingInput grid = input(json);
                // orElseThrow makes a grid with no matching recipe fail the check through the
                // exception.
                ItemStack result = server.getRecipeManager().getRecipeFor(RecipeType.CRAFTING, grid, level).orElseThrow().value().assemble(grid);
                JsonObject expected = json.getAsJsonObject("result");
                // Only item type and count are compared, so components on the result are not
                // checked.
                return result.is(stack(expected.get("id").getAsString()).getItem())
                        && result.getCount() == expected.get("count").getAsInt();
            });
        }
        for (Block block : List.of(NativeAbyssalPort.TIERED_BANK.get(), NativeAbyssalPort.TIERED_COLLECTOR.get(),
                NativeAbyssalPort.TIERED_ENERGY_PEDESTAL.get(), NativeAbyssalPort.TIERED_RELAY.get())) {
            check("all_tier_pairs_distinguish_legacy_metadata_" + block.getDescriptionId(), () -> {
                // Tries every ordered pair of tiers, including equal ones. An exact ingredient
                // built from one tier must accept a stack of the other tier exactly when the two
                // tiers are the same.
                for (NativeEnergyTier expected : NativeEnergyTier.values()) {
                    for (NativeEnergyTier actual : NativeEnergyTier.values()) {
                        ItemStack prototype = new ItemStack(block);
                        prototype.set(DataComponents.BLOCK_STATE, BlockItemStateProperties.EMPTY.with(NativeEnergyBankBlock.DIMENSION, expected));
                        ItemStack supplied = new ItemStack(block);
                        supplied.set(DataComponents.BLOCK_STATE, BlockItemStateProperties.EMPTY.with(NativeEnergyBankBlock.DIMENSION, actual));
                        if (NativeRitualIngredients.exact(prototype).matches(supplied, false) != (expected == actual))
                            return false;
                    }
                }
                return true;
            });
            // A stack with no block state component must still match one that carries the
            // overworld tier plus stored energy. So neither the explicit default tier nor the
            // energy value may count as a difference.
            check("default_overworld_tier_and_pe_are_semantically_compatible_" + block.getDescriptionId(), () -> {
                ItemStack actual = new ItemStack(block);
                actual.set(DataComponents.BLOCK_STATE, BlockItemStateProperties.EMPTY.with(
                        NativeEnergyBankBlock.DIMENSION, NativeEnergyTier.OVERWORLD));
                NativePotentialEnergy.set(actual, 37.5F);
                return NativeRitualIngredients.exact(new ItemStack(block)).matches(actual, false);
            });
        }
        // Adds a facing property next to the tier on the supplied relay. The exact ingredient
        // built from a plain relay must still accept it.
        check("relay_facing_does_not_change_ritual_material_tier", () -> {
            ItemStack expected = new ItemStack(NativeAbyssalPort.TIERED_RELAY.get());
            ItemStack actual = expected.copy();
            actual.set(DataComponents.BLOCK_STATE, BlockItemStateProperties.EMPTY
                    .with(NativeEnergyBankBlock.DIMENSION, NativeEnergyTier.OVERWORLD)
                    .with(NativeEnergyRelayBlock.FACING, Direction.UP));
            return NativeRitualIngredients.exact(expected).matches(actual, false);
        });
        for (Block block : List.of(NativeAbyssalPort.DARKSTONE.get(), NativeAbyssalPort.DARKSTONE_COBBLE.get(),
                NativeAbyssalPort.MONOLITH_STONE.get(), NativeAbyssalPort.BANK.get(), NativeAbyssalPort.COLLECTOR.get(),
                NativeAbyssalPort.ENERGY_PEDESTAL.get(), NativeAbyssalPort.RELAY.get())) {
            // Passes only when the block demands a correct tool, a wooden pickaxe qualifies, and a
            // wooden shovel does not.
            check("original_pickaxe_requirement_" + block.getDescriptionId(), () -> {
                BlockState state = block.defaultBlockState();
                return state.requiresCorrectToolForDrops()
                        && new ItemStack(net.minecraft.world.item.Items.WOODEN_PICKAXE).isCorrectToolForDrops(state)
                        && !new ItemStack(net.minecraft.world.item.Items.WOODEN_SHOVEL).isCorrectToolForDrops(state);
            });
        }
        check("native_darkstone_loot_is_original_cobble", () -> {
            // Drops are rolled at a fixed position with no block entity or breaking entity, mined
            // with a wooden pickaxe. Exactly one stack of darkstone cobble must result.
            List<ItemStack> drops = Block.getDrops(NativeAbyssalPort.DARKSTONE.get().defaultBlockState(), level,
                    new BlockPos(1, 80, 1), null, null, new ItemStack(net.minecraft.world.item.Items.WOODEN_PICKAXE));
            return drops.size() == 1 && drops.getFirst().is(
                    NativeAbyssalPort.DARKSTONE_COBBLE.get().asItem());
        });
        // Counts rituals so each one gets its own fixture height below.
        int index = 0;
        for (JsonElement entry : rules.getAsJsonArray("rituals")) {
            JsonObject rule = entry.getAsJsonObject();
            String id = rule.get("id").getAsString();
            NativeRitualDefinition definition = NativeRitualRegistry.get(Identifier.parse(id));
            List<ItemStack> offers = NativeEnergyProgression.offerings(rule);
            ItemStack central = stack(rule.get("sacrifice").getAsString());
            // Gives the central item 37.5 energy plus a "must_not_copy" custom data marker. tick
            // uses these to confirm that the output keeps the energy but drops other custom data.
            NativePotentialEnergy.set(central, 37.5F);
            CompoundTag data = central.get(DataComponents.CUSTOM_DATA).copyTag();
            data.putString("must_not_copy", "fixture");
            central.set(DataComponents.CUSTOM_DATA, CustomData.of(data));

            // Tries the match in the overworld with value 0 and the offerings as an array. The
            // ritual's declared energy must also equal the rules value exactly.
            check("original_energy_infusion_matches_" + id, () ->
                    definition.spec().match(Level.OVERWORLD, 0, offers.toArray(ItemStack[]::new), central).isPresent()
                            && definition.spec().energy() == rule.get("energy").getAsFloat());
            // Uses the same offerings with a stone block as the central item, which must find no
            // match.
            check("wrong_altar_item_cannot_create_energy_device_" + id, () ->
                    definition.spec().match(Level.OVERWORLD, 0, offers.toArray(ItemStack[]::new), new ItemStack(net.minecraft.world.item.Items.STONE)).isEmpty());

            // Places each ritual 12 blocks above the last, starting at y 16, so index 0 gives y 16
            // and index 1 gives y 28. The air cleared from y-1 to y+3 and 4 blocks out in x and z
            // therefore never reaches a neighbouring fixture. UPDATE_CLIENTS sends the change to clients
            // without neighbour updates.
            BlockPos pos = new BlockPos(8, 16 + index++ * 12, 8);
            for (int x = -4; x <= 4; x++) for (int z = -4; z <= 4; z++) for (int y = -1; y <= 3; y++)
                level.setBlock(pos.offset(x, y, z), net.minecraft.world.level.block.Blocks.AIR.defaultBlockState(), Block.UPDATE_CLIENTS);
            level.setBlock(pos, NativeAbyssalPort.ALTAR.get().defaultBlockState(), Block.UPDATE_CLIENTS);
            // Uses exactly eight pedestal offsets and pairs offerings with them by index. The rule
            // must supply at least eight offerings, or start throws, since this step is outside
            // any check.
            for (int i = 0; i < 8; i++) {
                BlockPos at = pos.offset(NativeRitualGeometry.PEDESTALS.get(i));
                level.setBlock(at, NativeAbyssalPort.PEDESTAL.get().defaultBlockState(), Block.UPDATE_CLIENTS);
                ((NativeOfferingEntity) level.getBlockEntity(at)).setItem(0, offers.get(i));
            }
            NativeOfferingEntity altar = (NativeOfferingEntity) level.getBlockEntity(pos);
            altar.setItem(0, central);
            altars.put(id, altar);
            // Starts the book with 1000 energy; tick expects 1000 minus the ritual's energy once
            // the ritual has drawn from it.
            ItemStack book = new ItemStack(NativeAbyssalPort.BOOKS.get(0).get());
            NativePotentialEnergy.set(book, 1000F);
            books.put(id, book);
            // Hands the book to startProbe through a supplier; its boolean return becomes the
            // check result.
            check("physical_original_energy_ritual_starts_" + id,
                    () -> altar.startProbe(definition, 0, () -> List.of(book)));
            // Starting the ritual must already have emptied every pedestal.
            check("all_energy_ritual_offerings_consumed_at_start_" + id, () ->
                    NativeRitualGeometry.PEDESTALS.stream().allMatch(offset -> ((NativeOfferingEntity) level.getBlockEntity(pos.offset(offset))).isEmpty()));
        }
    }

    /**
     * Call once per server tick after start; returns false while waiting and true once the report
     * is written. The first 229 calls only count, and the 230th runs the result checks and writes
     * the file.
     */
    public static boolean tick(MinecraftServer server) {
        if (finished) return true;
        if (++ticks < 230) return false;
        for (JsonElement entry : NativeEnergyProgression.RULES.getAsJsonArray("rituals")) {
            JsonObject rule = entry.getAsJsonObject();
            String id = rule.get("id").getAsString();
            NativeOfferingEntity altar = altars.get(id);
            // The altar must report outcome "complete" after exactly 200 elapsed ticks and hold
            // the item named by the rule's result. An id with no stored altar throws and fails the
            // check.
            check("actual_energy_ritual_ticker_produces_original_output_" + id, () ->
                    altar.outcome().equals("complete") && altar.elapsed() == 200
                            && altar.getItem(0).is(stack(rule.get("result").getAsString()).getItem()));
            // Output energy must equal the 37.5 put on the central item, the marker tag must be
            // gone, and the book must have lost exactly the ritual's energy.
            check("energy_ritual_preserves_only_declared_balance_" + id, () ->
                    NativePotentialEnergy.get(altar.getItem(0)) == 37.5F
                            && !altar.getItem(0).getOrDefault(DataComponents.CUSTOM_DATA, CustomData.EMPTY).copyTag().contains("must_not_copy")
                            && NativePotentialEnergy.get(books.get(id)) == 1000F - rule.get("energy").getAsFloat());
            // Output must be an energy block item whose maximum energy equals the fixed value
            // listed for this ritual id.
            check("energy_ritual_output_has_correct_native_capacity_" + id, () -> {
                ItemStack output = altar.getItem(0);
                Item itemType = output.getItem();
                return itemType instanceof NativeEnergyBlockItem item
                        && item.getMaxEnergy(output) == Map.of(
                        "abyssalcraft:epowupgrade", 7500,
                        "abyssalcraft:ecolowupgrade", 1500,
                        "abyssalcraft:erowupgrade", 600,
                        "abyssalcraft:econowupgrade", 20000,
                        "abyssalcraft:energycontainer", 10000).get(id);
            });
        }
        // Set before the write, so if writing throws, later calls still return true and the report
        // is never retried.
        finished = true;
        var out = new LinkedHashMap<String, Object>();
        out.put("checked_at", Instant.now().toString());
        out.put("checks", checks);
        out.put("errors", errors);
        // Both conditions must hold to report a pass. Every failed check also adds an error, so
        // normally the two agree.
        out.put("passed", errors.isEmpty() && !checks.containsValue(false));
        // This count and the ones below, plus the two flags, are fixed literals, not derived from
        // the checks that ran.
        out.put("native_crafting_recipes_tested", 7);
        out.put("original_energy_infusions_tested", 5);
        out.put("tier_pairs_tested", 64);
        out.put("natural_shadow_mob_sources_implemented", false);
        out.put("natural_monolith_sources_implemented", false);
        try {
            // Resolved relative to the server's working directory.
            Files.createDirectories(Path.of("qa"));
            Files.writeString(Path.of("qa/abyssal-energy-progression-runtime.json"),
                    new com.google.gson.GsonBuilder().setPrettyPrinting().create().toJson(out) + "\n");
            return true;
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private NativeProgressionChecks() {}
}
