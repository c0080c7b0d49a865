/*
 * Builds the displays for the five utility machine categories from hand-placed cells and caption
 * lines. Each Machine constant carries a translation key, the station item used as its catalyst,
 * the canvas height and a recipe type derived from the key. recipes(machine) dispatches to one
 * builder per machine. The builders read from AoaInfusion, AoAUtilityBlocks, the item registry and
 * AoaNativeLoot, and describe slots as Cell records and captions as Line records with a y offset.
 * Each display also holds an arrow position, with x -1 passed where the display has a single input
 * cell, and a lava flag that is set only for extraction.
 */
package hu.belnevik.hexxit26.jei.aoa;

import hu.belnevik.aoa.AoAUtilityBlocks;
import hu.belnevik.aoa.AoaCreation;
import hu.belnevik.aoa.AoaInfusion;

import java.util.ArrayList;
import java.util.List;

import mezz.jei.api.recipe.RecipeIngredientRole;
import mezz.jei.api.recipe.types.IRecipeType;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.world.item.ItemStack;

final class AoaMachineDisplays {

    /**
     * Declaration order here is the order in which the plugin registers categories, catalysts and
     * recipes.
     */
    enum Machine {
        STONES("infusion_stones", "infusion_table", 91),
        CREATION("creation_forge", "creation_forge", 91),
        EXTRACTION("extraction_device", "extraction_device", 136),
        SHRINE("rune_shrine", "rune_shrine", 100),
        RANDOMIZER("rune_randomizer", "rune_randomizer", 116);

        final String key;
        final String station;
        final int height;
        final IRecipeType<Display> recipeType;

        Machine(String key, String station, int height) {
            this.key = key;
            this.station = station;
            this.height = height;
            // The type id is the key plus "_view" under aoa3, so each machine gets its own type,
            // for example creation_forge_view.
            this.recipeType = IRecipeType.create("aoa3", key + "_view", Display.class);
        }
    }

    record Display(Identifier id, List<Cell> cells, List<Line> lines,
            int arrowX, int arrowY, boolean lava) {}

    record Cell(RecipeIngredientRole role, int x, int y, List<ItemStack> items, List<Component> tooltip) {}

    record Line(int y, Component content) {}

    /**
     * Loot is laid out nine cells per row on an 18 pixel grid, and captions start 10 pixels below
     * the last row.
     */
    private static final int LOOT_COLUMNS = 9;
    private static final int LOOT_STEP = 18;
    private static final int LOOT_CAPTION_GAP = 10;

    static Component text(String key, Object... arguments) {
        return Component.translatable("hexxit26.jei.aoa." + key, arguments);
    }

    private static ItemStack stack(String item) {
        return new ItemStack(AoaMachineJeiPlugin.item(item));
    }

    private static Cell slot(RecipeIngredientRole role, int x, int y, ItemStack... items) {
        return new Cell(role, x, y, List.of(items), List.of());
    }

    private static Line line(int y, String key, Object... arguments) {
        return new Line(y, text(key, arguments));
    }

    /**
     * Ids take the form aoa3:hexxit26/<machine key>/<path>, so paths only need to be unique within
     * one machine.
     */
    private static Identifier id(Machine machine, String path) {
        return AoaMachineJeiPlugin.id("hexxit26/" + machine.key + "/" + path);
    }

    static List<Display> recipes(Machine machine) {
        return switch (machine) {
            case STONES -> infusionStones();
            case CREATION -> creation();
            case EXTRACTION -> extraction();
            case SHRINE -> shrine();
            case RANDOMIZER -> randomizer();
        };
    }

    private static List<Display> infusionStones() {
        return AoaInfusion.STONES.stream().map(stone -> {
            // Both the input and result item ids are built from the stone name, using the
            // _infusion_stone and _power_stone suffixes.
            ItemStack result = stack(stone.name() + "_power_stone");
            return new Display(
                id(Machine.STONES, stone.name()),
                List.of(
                    slot(RecipeIngredientRole.INPUT, 34, 20, stack(stone.name() + "_infusion_stone")),
                    slot(RecipeIngredientRole.OUTPUT, 118, 20, result)),
                List.of(
                    line(49, "infusion.level", stone.level()),
                    line(60, "stones.xp", (int) stone.xp()),
                    line(71, "stones.chance")),
                71, 20, false);
        }).toList();
    }

    private static List<Display> creation() {
        return creationSlabs().stream().map(slab -> {
            // The slab's own registry path forms the display id, which keeps ids unique per slab.
            Identifier slabId = BuiltInRegistries.ITEM.getKey(slab);
            return new Display(
                id(Machine.CREATION, "sacrifice_" + slabId.getPath()),
                List.of(slot(RecipeIngredientRole.INPUT, 76, 18, new ItemStack(slab))),
                List.of(
                    line(46, "creation.sacrifice"),
                    line(57, "creation.level", slab.sacrificeLevel),
                    line(68, "creation.xp", creationAmount(slab.sacrificeXp))),
                -1, 0, false);
        }).toList();
    }

    /**
     * Only aoa3 item ids are scanned, and they are sorted before lookup so the slab order is
     * stable. The same list feeds both the creation displays and the plugin's information pages.
     */
    static List<AoaCreation.Slab> creationSlabs() {
        return BuiltInRegistries.ITEM.keySet().stream()
            .filter(itemId -> itemId.getNamespace().equals("aoa3"))
            .sorted()
            .map(BuiltInRegistries.ITEM::getValue)
            .filter(AoaCreation.Slab.class::isInstance)
            .map(AoaCreation.Slab.class::cast)
            .toList();
    }

    static List<Component> creationInfo(AoaCreation.Slab slab) {
        return List.of(
            text("creation.summon_minion"),
            text("creation.level", slab.level),
            text("creation.cost", creationAmount(slab.cost)),
            text("creation.limit"));
    }

    /**
     * Whole values print without a decimal part. For example, 5.0 gives "5" while 2.5 gives "2.5".
     */
    private static String creationAmount(float value) {
        long whole = (long) value;
        return value == whole ? Long.toString(whole) : Float.toString(value);
    }

    private static List<Display> extraction() {
        // With no extraction loot the category receives no display at all.
        List<AoaNativeLoot.Drop> loot = AoaNativeLoot.extraction();
        if (loot.isEmpty()) {
            return List.of();
        }

        List<Cell> cells = new ArrayList<>();
        cells.add(new Cell(RecipeIngredientRole.CRAFTING_STATION, 45, 6,
            List.of(stack("stone_bowl"), stack("diamond_bowl")),
            List.of(text("extraction.bowl"), text("extraction.armor"))));

        // For example, 12 drops fill 2 rows, so the captions start at 36 + 36 + 10 = 82 and follow
        // at 93 and 104.
        int lootTop = 36;
        int lootRows = appendLoot(cells, loot, lootTop);
        int below = lootTop + LOOT_STEP * lootRows + LOOT_CAPTION_GAP;

        return List.of(new Display(
            id(Machine.EXTRACTION, "lava_source"),
            List.copyOf(cells),
            List.of(line(below, "extraction.lava"),
                line(below + 11, "extraction.below"),
                line(below + 22, "loot.default_chance")),
            76, 6, true));
    }

    private static List<Display> shrine() {
        List<Display> displays = new ArrayList<>();
        ItemStack unpowered = stack("unpowered_rune");
        ItemStack charged = stack("charged_rune");

        // A charged rune accepts only a charged input, while every other rune shows both unpowered
        // and charged inputs.
        for (AoAUtilityBlocks.Rune rune : AoAUtilityBlocks.RUNES) {
            ItemStack post = stack("rune_post_" + rune.name());
            // The four posts surround the shrine cell at the centre, with the input on the left
            // and the produced rune at x 140.
            List<Cell> cells = List.of(
                rune.charged()
                    ? slot(RecipeIngredientRole.INPUT, 10, 31, charged)
                    : slot(RecipeIngredientRole.INPUT, 10, 31, unpowered, charged),
                slot(RecipeIngredientRole.CRAFTING_STATION, 43, 13, post),
                slot(RecipeIngredientRole.CRAFTING_STATION, 79, 13, post),
                new Cell(RecipeIngredientRole.CRAFTING_STATION, 61, 31, List.of(stack("rune_shrine")),
                    List.of(text("shrine.offset"), text("shrine.armor"))),
                slot(RecipeIngredientRole.CRAFTING_STATION, 43, 49, post),
                slot(RecipeIngredientRole.CRAFTING_STATION, 79, 49, post),
                slot(RecipeIngredientRole.OUTPUT, 140, 31, stack(rune.name() + "_rune")));
            displays.add(new Display(
                id(Machine.SHRINE, rune.name()), cells,
                List.of(line(70, "runation.level", rune.level()),
                    line(80, "shrine.xp", (int) rune.xp()),
                    line(90, "shrine.posts")),
                107, 31, false));
        }

        // This extra display has no posts and no output, and it uses a fixed experience value of
        // 2.
        displays.add(new Display(
            id(Machine.SHRINE, "practice_without_post"),
            List.of(slot(RecipeIngredientRole.INPUT, 76, 21, unpowered, charged)),
            List.of(line(52, "shrine.practice"),
                line(64, "shrine.practice_condition"),
                line(76, "shrine.xp", 2)),
            -1, 0, false));
        return List.copyOf(displays);
    }

    private static List<Display> randomizer() {
        List<Display> displays = new ArrayList<>();
        // Each rune kind gets its own display, and a kind with no loot is skipped.
        for (String runeName : List.of("unpowered_rune", "charged_rune")) {
            List<AoaNativeLoot.Drop> loot = AoaNativeLoot.randomizer(runeName);
            if (loot.isEmpty()) {
                continue;
            }

            List<Cell> cells = new ArrayList<>();
            // The input stack shows a count of two.
            cells.add(new Cell(RecipeIngredientRole.INPUT, 15, 9,
                List.of(stack(runeName).copyWithCount(2)),
                List.of(text("randomizer.held_after_cost"), text("randomizer.armor"))));

            int lootTop = 33;
            int lootRows = appendLoot(cells, loot, lootTop);
            int below = lootTop + LOOT_STEP * lootRows + LOOT_CAPTION_GAP;

            // The level caption is fixed at 20 rather than read from the loot.
            displays.add(new Display(id(Machine.RANDOMIZER, runeName), List.copyOf(cells),
                List.of(line(below, "runation.level", 20),
                    line(below + 11, "randomizer.cost"),
                    line(below + 22, "loot.default_chance")),
                43, 8, false));
        }
        return List.copyOf(displays);
    }

    /**
     * Drop index i goes to column i % 9 and row i / 9. For example, index 10 lands at x 22 and y
     * top + 18. The return value is the row count, so 0 drops give 0, 9 give 1 and 10 give 2,
     * which callers use to place the captions.
     */
    private static int appendLoot(List<Cell> cells, List<AoaNativeLoot.Drop> loot, int top) {
        for (int index = 0; index < loot.size(); index++) {
            AoaNativeLoot.Drop drop = loot.get(index);
            cells.add(new Cell(RecipeIngredientRole.OUTPUT, 4 + index % LOOT_COLUMNS * LOOT_STEP,
                top + index / LOOT_COLUMNS * LOOT_STEP, List.of(drop.item()), drop.details()));
        }
        return Math.ceilDiv(loot.size(), LOOT_COLUMNS);
    }

    private AoaMachineDisplays() {}
}
