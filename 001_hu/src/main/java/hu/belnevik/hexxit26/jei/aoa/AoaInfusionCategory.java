/*
 * Renders each infusion display as a JEI recipe view on a 168 by 91 canvas. setRecipe places the
 * target slot on the left, the reagents in a 3x3 grid and the result on the right. It links the
 * target and result slots so that they cycle together through their index-paired lists. draw then
 * paints frames for the unused grid cells, the arrow, and the target, level and experience
 * captions. The TYPE constant is what the plugin uses to register both the catalyst and the
 * recipes for this category.
 */
package hu.belnevik.hexxit26.jei.aoa;

import java.util.List;

import mezz.jei.api.gui.builder.IRecipeLayoutBuilder;
import mezz.jei.api.gui.builder.IRecipeSlotBuilder;
import mezz.jei.api.gui.drawable.IDrawable;
import mezz.jei.api.gui.ingredient.IRecipeSlotsView;
import mezz.jei.api.helpers.IGuiHelper;
import mezz.jei.api.recipe.IFocusGroup;
import mezz.jei.api.recipe.category.IRecipeCategory;
import mezz.jei.api.recipe.types.IRecipeType;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;

final class AoaInfusionCategory implements IRecipeCategory<AoaInfusionRecipes.Display> {

    /**
     * The plugin registers the infusion table catalyst and the recipes from
     * AoaInfusionRecipes.read against this same constant, so changing it here changes both.
     */
    static final IRecipeType<AoaInfusionRecipes.Display> TYPE = IRecipeType.create(
        "aoa3", "infusion_table_view", AoaInfusionRecipes.Display.class);

    /**
     * Prefix for every translation key in this category; title, target, level, xp, xp_range and
     * preserve_components are appended to it.
     */
    private static final String TEXT = "hexxit26.jei.aoa.infusion.";

    private final IDrawable icon;
    private final IDrawable arrow;
    private final IDrawable slot;

    AoaInfusionCategory(IGuiHelper guiHelper) {
        this.icon = guiHelper.createDrawableItemLike(AoaMachineJeiPlugin.item("infusion_table"));
        this.arrow = guiHelper.getRecipeArrow();
        this.slot = guiHelper.getSlotDrawable();
    }

    @Override
    public IRecipeType<AoaInfusionRecipes.Display> getRecipeType() {
        return TYPE;
    }

    @Override
    public Component getTitle() {
        return Component.translatable(TEXT + "title");
    }

    @Override
    public IDrawable getIcon() {
        return icon;
    }

    @Override
    public int getWidth() {
        return 168;
    }

    @Override
    public int getHeight() {
        return 91;
    }

    @Override
    public Identifier getIdentifier(AoaInfusionRecipes.Display recipe) {
        return recipe.id();
    }

    @Override
    public List<Identifier> getSourceRecipeIds(AoaInfusionRecipes.Display recipe) {
        return List.of(recipe.id());
    }

    @Override
    public void setRecipe(IRecipeLayoutBuilder builder, AoaInfusionRecipes.Display recipe, IFocusGroup focuses) {
        // The target list holds one stack per candidate that produced a result. It is
        // index-aligned with recipe.results(), which is what the focus link below depends on.
        IRecipeSlotBuilder target = builder.addInputSlot(15, 32)
            .setStandardSlotBackground()
            .addItemStacks(recipe.targets());

        // Reagent i goes to column i % 3 and row i / 3. For example, i = 4 gives x = 49 + 18 = 67
        // and y = 14 + 18 = 32, the centre cell.
        for (int i = 0; i < recipe.reagents().size(); i++) {
            builder.addInputSlot(49 + i % 3 * 18,
                    14 + i / 3 * 18)
                .setStandardSlotBackground()
                .addIngredients(recipe.reagents().get(i));
        }

        IRecipeSlotBuilder result = builder.addOutputSlot(141, 32)
            .setOutputSlotBackground()
            .addItemStacks(recipe.results());
        // Linking keeps the two slots on the same index while they cycle, so the result shown is
        // the one the recipe assembled from the target shown.
        builder.createFocusLink(target, result);
        // Puts the shapeless marker at x 91 at the top edge, above the reagent grid.
        builder.setShapeless(91, 0);

        // imbuing carries recipe.isEnchanting(), so only enchanting recipes get the extra result
        // tooltip line.
        if (recipe.imbuing()) {
            result.addRichTooltipCallback((slotView, tooltip) -> tooltip.add(
                Component.translatable(TEXT + "preserve_components")));
        }
    }

    @Override
    public void draw(AoaInfusionRecipes.Display recipe, IRecipeSlotsView slots, GuiGraphicsExtractor graphics,
            double mouseX, double mouseY) {
        // Empty backgrounds for the unused reagent slots of the 3x3 grid
        for (int i = recipe.reagents().size(); i < 9; i++) {
            // Frames sit one pixel up and left of the matching slot positions in setRecipe, since
            // the slot drawable includes its border. The loop starts at the reagent count so that
            // filled slots, which already draw a standard background, are not framed twice.
            slot.draw(graphics, 48 + i % 3 * 18,
                13 + i / 3 * 18);
        }

        arrow.draw(graphics, 110, 32);
        drawCentered(graphics, Component.translatable(TEXT + "target"), 23, 14);
        drawCentered(graphics, Component.translatable(TEXT + "level", recipe.level()), 84, 69);

        // The shown maximum is one below the exclusive bound but never under the minimum. For
        // example, min 5 and bound 10 give 9 and a "5 to 9" range, while min 5 and bound 6 give 5
        // and a single value. When the result is 0 or less, no experience caption is drawn.
        int shownXp = Math.max(recipe.xpMin(), recipe.xpMaxExclusive() - 1);
        if (shownXp > 0) {
            Component info = shownXp == recipe.xpMin()
                ? Component.translatable(TEXT + "xp", shownXp)
                : Component.translatable(TEXT + "xp_range", recipe.xpMin(), shownXp);
            drawCentered(graphics, info, 84, 80);
        }
    }

    /**
     * Centres horizontally by moving left half the text width, using integer division. The text is
     * drawn in an opaque dark colour without a shadow.
     */
    static void drawCentered(GuiGraphicsExtractor graphics, Component text, int centreX, int top) {
        Font font = Minecraft.getInstance().font;
        graphics.text(font, text, centreX - font.width(text) / 2, top, 0xFF29252F, false);
    }
}
