/*
 * Shows the dread transmutator in JEI as two categories: one processing recipe and a list of fuels
 * with their burn times and leftovers. Both categories share one base class that fixes the panel
 * size and centres a caption. The recipes come from asking NativeDreadTransmutatorEntity directly,
 * so the entries stay in line with what the block accepts. Click areas on the transmutator screen
 * open each category, and the transmutator item is the catalyst for both.
 */
package hu.belnevik.abyssal.jei;

import hu.belnevik.abyssal.forge.NativeDreadTransmutatorEntity;
import hu.belnevik.abyssal.forge.NativeMaterialGap;
import hu.belnevik.abyssal.forge.client.NativeDreadTransmutatorScreen;

import java.util.Comparator;
import java.util.List;
import java.util.Optional;
import java.util.stream.IntStream;
import java.util.stream.Stream;

import mezz.jei.api.IModPlugin;
import mezz.jei.api.JeiPlugin;
import mezz.jei.api.gui.builder.IRecipeLayoutBuilder;
import mezz.jei.api.gui.drawable.IDrawable;
import mezz.jei.api.gui.ingredient.IRecipeSlotsView;
import mezz.jei.api.helpers.IGuiHelper;
import mezz.jei.api.recipe.IFocusGroup;
import mezz.jei.api.recipe.RecipeIngredientRole;
import mezz.jei.api.recipe.category.IRecipeCategory;
import mezz.jei.api.recipe.types.IRecipeType;
import mezz.jei.api.registration.IGuiHandlerRegistration;
import mezz.jei.api.registration.IRecipeCatalystRegistration;
import mezz.jei.api.registration.IRecipeCategoryRegistration;
import mezz.jei.api.registration.IRecipeRegistration;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.ItemStackTemplate;

@JeiPlugin
public final class AbyssalTransmutatorJeiPlugin implements IModPlugin {
    /**
     * Prefix for every translation key this plugin uses; the suffixes are added at each use.
     */
    private static final String TEXT = "jei.abyssalcraft.transmutator.";
    private static final int INK = 0xFF29252F;
    /**
     * The recipe type identifiers must differ from each other and match the types the categories
     * report, or catalysts, click areas and recipes would attach to nothing.
     */
    private static final IRecipeType<Processing> PROCESS = IRecipeType.create("abyssalcraft", "transmutator_processing", Processing.class);
    private static final IRecipeType<Fuel> FUEL = IRecipeType.create("abyssalcraft", "transmutator_fuel", Fuel.class);

    @Override
    public Identifier getPluginUid() {
        return Identifier.parse("abyssalcraft:transmutator_jei");
    }

    @Override
    public void registerCategories(IRecipeCategoryRegistration registration) {
        IGuiHelper helper = registration.getJeiHelpers().getGuiHelper();
        registration.addRecipeCategories(new ProcessingCategory(helper), new FuelCategory(helper));
    }

    @Override
    public void registerRecipeCatalysts(IRecipeCatalystRegistration registration) {
        Item transmutator = NativeMaterialGap.TRANSMUTATOR_ITEM.get();
        registration.addCraftingStation(PROCESS, transmutator);
        registration.addCraftingStation(FUEL, transmutator);
    }

    @Override
    public void registerGuiHandlers(IGuiHandlerRegistration registration) {
        // Rectangles are x, y, width, height in screen pixels: the first covers the progress arrow
        // and the second the flame, and clicking one opens the matching category.
        registration.addRecipeClickArea(NativeDreadTransmutatorScreen.class, 79, 34, 25, 16, PROCESS);
        registration.addRecipeClickArea(NativeDreadTransmutatorScreen.class, 57, 37, 14, 12, FUEL);
    }

    @Override
    public void registerRecipes(IRecipeRegistration registration) {
        // Only the dread shard is offered as a processing input; when recipeResult gives an empty
        // stack, the category gets no recipes at all.
        ItemStack shard = new ItemStack(NativeMaterialGap.DREAD_SHARD.get());
        ItemStack output = NativeDreadTransmutatorEntity.recipeResult(shard);
        if (!output.isEmpty()) {
            registration.addRecipes(PROCESS, List.of(new Processing(shard, output)));
        }

        // Candidate fuels; only those the transmutator actually burns are shown, sorted by burn time
        List<Fuel> fuels = Stream.concat(
                        IntStream.rangeClosed(2, 9).mapToObj(tier -> "abyssalcraft:ccluster" + tier),
                        Stream.of(
                                "abyssalcraft:cbrick",
                                "abyssalcraft:cchunk",
                                "abyssalcraft:coralium",
                                "abyssalcraft:coralium_bucket",
                                "abyssalcraft:corbone",
                                "abyssalcraft:corflesh",
                                "abyssalcraft:cpearl",
                                "abyssalcraft:transmutationgem",
                                "minecraft:blaze_powder",
                                "minecraft:blaze_rod"))
                .map(Identifier::parse)
                .map(AbyssalTransmutatorJeiPlugin::fuel)
                .flatMap(Optional::stream)
                .sorted(Comparator.comparingInt(Fuel::ticks).thenComparing(Fuel::id))
                .toList();
        // This runs even when every candidate is filtered out, in which case it adds an empty
        // list.
        registration.addRecipes(FUEL, fuels);
    }

    /**
     * Returns empty for identifiers not in the item registry and for items whose fuelTime is zero
     * or less, so candidate ids for absent items are skipped rather than failing.
     */
    private static Optional<Fuel> fuel(Identifier id) {
        return BuiltInRegistries.ITEM.getOptional(id).flatMap(item -> {
            ItemStack stack = new ItemStack(item);
            int ticks = NativeDreadTransmutatorEntity.fuelTime(stack);
            // A null crafting remainder becomes ItemStack.EMPTY, which FuelCategory reads as "no
            // leftover".
            return ticks <= 0 ? Optional.empty() : Optional.of(new Fuel(id, stack, ticks,
                    Optional.ofNullable(stack.getCraftingRemainder()).map(ItemStackTemplate::create).orElse(ItemStack.EMPTY)));
        });
    }

    /**
     * Holds the type, title and icon for both categories and fixes the 148 by 48 panel that
     * centered assumes.
     */
    private abstract static class Category<T> implements IRecipeCategory<T> {
        private final IRecipeType<T> type;
        private final Component title;
        private final IDrawable icon;

        Category(IRecipeType<T> type, Component title, IDrawable icon) {
            this.type = type;
            this.title = title;
            this.icon = icon;
        }

        @Override public IRecipeType<T> getRecipeType() { return type; }
        @Override public Component getTitle() { return title; }
        @Override public IDrawable getIcon() { return icon; }
        @Override public int getWidth() { return 148; }
        @Override public int getHeight() { return 48; }

        /**
         * Centres on the fixed 148 px width: text 60 px wide starts at (148 - 60) / 2 = 44. The
         * integer division drops half a pixel for odd leftovers.
         */
        static void centered(GuiGraphicsExtractor graphics, Component text, int y) {
            Font font = Minecraft.getInstance().font;
            graphics.text(font, text, (148 - font.width(text)) / 2, y, INK, false);
        }
    }

    private static final class ProcessingCategory extends Category<Processing> {
        private final IDrawable arrow;

        ProcessingCategory(IGuiHelper helper) {
            super(PROCESS, Component.translatable("container.abyssalcraft.transmutator"),
                    helper.createDrawableItemLike(NativeMaterialGap.TRANSMUTATOR_ITEM.get()));
            this.arrow = helper.getRecipeArrow();
        }

        @Override
        public Identifier getIdentifier(Processing recipe) {
            // The item's registry key serves as the recipe identifier; this stays unique because
            // only one processing recipe is ever registered.
            return BuiltInRegistries.ITEM.getKey(recipe.input().getItem());
        }

        @Override
        public void setRecipe(IRecipeLayoutBuilder builder, Processing recipe, IFocusGroup focuses) {
            // Input at x 33 and output at x 100 leave room for the arrow drawn at x 62 between
            // them.
            builder.addInputSlot(33, 7).setStandardSlotBackground().add(recipe.input());
            builder.addOutputSlot(100, 7).setOutputSlotBackground().add(recipe.output());
        }

        @Override
        public void draw(Processing recipe, IRecipeSlotsView slots, GuiGraphicsExtractor graphics, double mouseX, double mouseY) {
            arrow.draw(graphics, 62, 7);
            // The time shown is the fixed value 200 passed to the translation, not read from the
            // entity.
            centered(graphics, Component.translatable(TEXT + "process_ticks", 200), 33);
        }
    }

    private static final class FuelCategory extends Category<Fuel> {
        FuelCategory(IGuiHelper helper) {
            super(FUEL, Component.translatable(TEXT + "fuel_title"), helper.getRecipeFlameFilled());
        }

        @Override
        public Identifier getIdentifier(Fuel recipe) {
            return recipe.id();
        }

        @Override
        public void setRecipe(IRecipeLayoutBuilder builder, Fuel recipe, IFocusGroup focuses) {
            // A fuel with no leftover sits alone at x 66, roughly the centre; with a leftover it
            // moves to x 33 so the remainder can take x 100.
            builder.addInputSlot(recipe.remainder().isEmpty() ? 66 : 33, 7).setStandardSlotBackground().add(recipe.input());
            if (!recipe.remainder().isEmpty()) {
                // RENDER_ONLY shows the leftover without registering it as an input or output, so
                // looking up that item does not list this fuel.
                builder.addSlot(RecipeIngredientRole.RENDER_ONLY, 100, 7).setStandardSlotBackground().add(recipe.remainder())
                        .addRichTooltipCallback((slotView, tooltip) -> {
                            tooltip.add(Component.translatable(TEXT + "remainder"));
                            // Damageable fuels get an extra tooltip line under the general
                            // remainder note.
                            if (recipe.input().isDamageableItem()) {
                                tooltip.add(Component.translatable(TEXT + "durable_remainder"));
                            }
                        });
            }
        }

        @Override
        public void draw(Fuel recipe, IRecipeSlotsView slots, GuiGraphicsExtractor graphics, double mouseX, double mouseY) {
            centered(graphics, Component.translatable(TEXT + "burn_ticks", recipe.ticks()), 33);
        }
    }

    /**
     * The pair of stacks shown for the single processing recipe.
     */
    record Processing(ItemStack input, ItemStack output) {}

    /**
     * One burnable item: the id used for sorting and as the JEI identifier, the stack, its burn
     * ticks (always above zero) and its leftover or EMPTY.
     */
    record Fuel(Identifier id, ItemStack input, int ticks, ItemStack remainder) {}
}
