// Stand-in for Minecraft's ShapedRecipe: a width x height pattern (empty cells as Optional.empty())
// matched as laid out or mirrored.
package net.minecraft.world.item.crafting;

import java.util.List;
import java.util.Optional;

import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.display.RecipeDisplay;
import net.minecraft.world.item.crafting.display.SlotDisplay;
import net.minecraft.world.level.Level;
import net.minecraftforge.common.crafting.IShapedRecipe;

public class ShapedRecipe implements CraftingRecipe, IShapedRecipe<CraftingInput> {
    private final int width, height;
    private final List<Optional<Ingredient>> pattern;
    private final ItemStack result;

    public ShapedRecipe(int width, int height, List<Optional<Ingredient>> pattern, ItemStack result) {
        this.width = width;
        this.height = height;
        this.pattern = List.copyOf(pattern);
        this.result = result;
    }

    private String group = "";
    private CraftingBookCategory category = CraftingBookCategory.MISC;
    private boolean showNotification = true;
    /** The pattern rows and symbol key it was read from (null when built directly). */
    private List<String> rows;
    private java.util.Map<String, Ingredient> key;

    /**
     * An unknown category name throws from valueOf here, unlike Minecraft's enum codec, which
     * reports a decode error.
     */
    private static final com.mojang.serialization.Codec<CraftingBookCategory> CATEGORY_CODEC = com.mojang.serialization.Codec.STRING.xmap(
            name -> CraftingBookCategory.valueOf(name.toUpperCase(java.util.Locale.ROOT)), CraftingBookCategory::getSerializedName);

    /** The data-pack form: group, category, key, pattern rows (space = empty), result, show_notification. */
    public static final com.mojang.serialization.MapCodec<ShapedRecipe> MAP_CODEC = com.mojang.serialization.codecs.RecordCodecBuilder.mapCodec(instance -> instance.group(
            com.mojang.serialization.Codec.STRING.optionalFieldOf("group", "").forGetter(ShapedRecipe::group),
            CATEGORY_CODEC.optionalFieldOf("category", CraftingBookCategory.MISC).forGetter(ShapedRecipe::category),
            com.mojang.serialization.Codec.unboundedMap(com.mojang.serialization.Codec.STRING, Ingredient.CODEC).fieldOf("key").forGetter(recipe -> recipe.patternKey()),
            com.mojang.serialization.Codec.STRING.listOf().fieldOf("pattern").forGetter(recipe -> recipe.patternRows()),
            ItemStack.CODEC.fieldOf("result").forGetter(recipe -> recipe.result),
            com.mojang.serialization.Codec.BOOL.optionalFieldOf("show_notification", true).forGetter(ShapedRecipe::showNotification)
    ).apply(instance, ShapedRecipe::fromPattern));

    /** Size, cells, result, group, category and notification flag. */
    public static final net.minecraft.network.codec.StreamCodec<net.minecraft.network.RegistryFriendlyByteBuf, ShapedRecipe> STREAM_CODEC = net.minecraft.network.codec.StreamCodec.of(
            (buffer, recipe) -> {
                buffer.writeVarInt(recipe.width);
                buffer.writeVarInt(recipe.height);
                for (Optional<Ingredient> cell : recipe.pattern) {
                    buffer.writeBoolean(cell.isPresent());
                    cell.ifPresent(ingredient -> Ingredient.CONTENTS_STREAM_CODEC.encode(buffer, ingredient));
                }
                ItemStack.STREAM_CODEC.encode(buffer, recipe.result);
                buffer.writeUtf(recipe.group);
                buffer.writeVarInt(recipe.category.ordinal());
                buffer.writeBoolean(recipe.showNotification);
            },
            buffer -> {
                int width = buffer.readVarInt(), height = buffer.readVarInt();
                java.util.List<Optional<Ingredient>> cells = new java.util.ArrayList<>();
                for (int i = 0; i < width * height; i++) cells.add(buffer.readBoolean() ? Optional.of(Ingredient.CONTENTS_STREAM_CODEC.decode(buffer)) : Optional.empty());
                ShapedRecipe recipe = new ShapedRecipe(width, height, cells, ItemStack.STREAM_CODEC.decode(buffer));
                recipe.group = buffer.readUtf();
                recipe.category = CraftingBookCategory.values()[buffer.readVarInt()];
                recipe.showNotification = buffer.readBoolean();
                return recipe;
            });

    /**
     * Shorter rows are padded with empty cells, and the pattern is neither trimmed nor held to
     * three rows and columns. Minecraft rejects rows of unequal width, key symbols that the
     * pattern never uses and patterns over three rows or columns, and it trims empty edge rows and
     * columns.
     */
    private static ShapedRecipe fromPattern(String group, CraftingBookCategory category, java.util.Map<String, Ingredient> key,
                                            List<String> rows, ItemStack result, boolean showNotification) {
        int width = rows.stream().mapToInt(String::length).max().orElse(0);
        java.util.List<Optional<Ingredient>> cells = new java.util.ArrayList<>();
        for (String row : rows)
            for (int x = 0; x < width; x++) {
                char symbol = x < row.length() ? row.charAt(x) : ' ';
                if (symbol == ' ') { cells.add(Optional.empty()); continue; }
                Ingredient ingredient = key.get(String.valueOf(symbol));
                if (ingredient == null) throw new IllegalArgumentException("Pattern references symbol '" + symbol + "' but it's not defined in the key");
                cells.add(Optional.of(ingredient));
            }
        ShapedRecipe recipe = new ShapedRecipe(width, rows.size(), cells, result);
        recipe.group = group;
        recipe.category = category;
        recipe.showNotification = showNotification;
        recipe.rows = List.copyOf(rows);
        recipe.key = java.util.Map.copyOf(key);
        return recipe;
    }

    /** The rows of the pattern; for a directly built recipe each filled cell gets its own symbol. */
    private List<String> patternRows() {
        if (rows != null) return rows;
        java.util.List<String> made = new java.util.ArrayList<>();
        for (int y = 0; y < height; y++) {
            StringBuilder row = new StringBuilder();
            for (int x = 0; x < width; x++) row.append(pattern.get(x + y * width).isPresent() ? (char) ('A' + x + y * width) : ' ');
            made.add(row.toString());
        }
        return made;
    }

    private java.util.Map<String, Ingredient> patternKey() {
        if (key != null) return key;
        java.util.Map<String, Ingredient> made = new java.util.LinkedHashMap<>();
        for (int i = 0; i < pattern.size(); i++) { int cell = i; pattern.get(i).ifPresent(ingredient -> made.put(String.valueOf((char) ('A' + cell)), ingredient)); }
        return made;
    }

    /** The grid's ingredients row by row (empty cells empty). */
    public List<Optional<Ingredient>> getIngredients() { return pattern; }

    @Override public RecipeSerializer<?> getSerializer() { return RecipeSerializer.SHAPED_RECIPE; }

    public String group() { return group; }

    public CraftingBookCategory category() { return category; }

    public boolean showNotification() { return showNotification; }

    @Override public int getRecipeWidth() { return width; }

    @Override public int getRecipeHeight() { return height; }

    @Override
    public boolean matches(CraftingInput input, Level level) {
        if (input.width() != width || input.height() != height) return false;
        return matches(input, false) || matches(input, true);
    }

    private boolean matches(CraftingInput input, boolean mirrored) {
        for (int y = 0; y < height; y++)
            for (int x = 0; x < width; x++) {
                Optional<Ingredient> cell = pattern.get((mirrored ? width - 1 - x : x) + y * width);
                ItemStack stack = input.getItem(x, y);
                if (cell.isPresent() ? !cell.get().test(stack) : !stack.isEmpty()) return false;
            }
        return true;
    }

    @Override public ItemStack assemble(CraftingInput input) { return result.copy(); }

    @Override public PlacementInfo placementInfo() { return PlacementInfo.createFromOptionals(pattern); }

    @Override
    public List<RecipeDisplay> display() {
        // Only the result is shown here, unlike Minecraft, which returns a
        // ShapedCraftingRecipeDisplay holding the grid size, each cell's ingredients and the
        // crafting table as station.
        return List.of(new RecipeDisplay.Simple(new SlotDisplay.ItemStackSlotDisplay(result)));
    }
}
