/*
 * Lays out one ritual in JEI: pedestal slots placed by their block offsets around a central altar,
 * the minimum book, and either a result item or a summoned entity's description. draw paints three
 * background panels and the text, and getTooltip lists per realm book requirements only when the
 * cursor is over the bottom location strip. All data comes from a RitualDisplay record; the
 * pedestal positions come from NativeRitualGeometry.
 */
package hu.belnevik.abyssal.jei;

import hu.belnevik.abyssal.forge.NativeRitualGeometry;

import java.math.BigDecimal;

import mezz.jei.api.gui.builder.IRecipeLayoutBuilder;
import mezz.jei.api.gui.builder.IRecipeSlotBuilder;
import mezz.jei.api.gui.builder.ITooltipBuilder;
import mezz.jei.api.gui.drawable.IDrawable;
import mezz.jei.api.gui.ingredient.IRecipeSlotsView;
import mezz.jei.api.helpers.IGuiHelper;
import mezz.jei.api.recipe.IFocusGroup;
import mezz.jei.api.recipe.RecipeIngredientRole;
import mezz.jei.api.recipe.category.IRecipeCategory;
import mezz.jei.api.recipe.types.IRecipeType;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;

final class RitualCategory implements IRecipeCategory<RitualDisplay> {
    /**
     * Shared with AbyssalRitualPlugin so catalysts and recipes attach to this category.
     */
    static final IRecipeType<RitualDisplay> TYPE = IRecipeType.create("abyssalcraft", "necronomicon_ritual", RitualDisplay.class);
    private static final String KEY = "jei.abyssalcraft.ritual.";
    /**
     * Pixel positions inside the 178 by 108 panel; pedestal slots are placed relative to ALTAR_X
     * and ALTAR_Y.
     */
    private static final int ALTAR_X = 35;
    private static final int ALTAR_Y = 37;
    private static final int BOOK_X = 94;
    private static final int BOOK_Y = 12;
    private static final int RESULT_X = 123;
    private static final int RESULT_Y = 65;
    private static final int LOCATION_Y = 95;
    private static final int INK = 0xFF29252F;

    private final IDrawable icon;

    RitualCategory(IGuiHelper helper) {
        // The category icon is always the tier 0 book.
        this.icon = helper.createDrawableItemStack(RitualDisplay.book(0));
    }

    @Override
    public IRecipeType<RitualDisplay> getRecipeType() {
        return TYPE;
    }

    @Override
    public Component getTitle() {
        return Component.translatable(KEY + "title");
    }

    @Override
    public int getWidth() {
        return 178;
    }

    @Override
    public int getHeight() {
        return 108;
    }

    @Override
    public IDrawable getIcon() {
        return icon;
    }

    @Override
    public Identifier getIdentifier(RitualDisplay recipe) {
        return recipe.id();
    }

    @Override
    public void setRecipe(IRecipeLayoutBuilder builder, RitualDisplay recipe, IFocusGroup focuses) {
        // Pedestals are laid out around the altar using their block offsets
        for (int index = 0; index < NativeRitualGeometry.PEDESTALS.size(); index++) {
            BlockPos offset = NativeRitualGeometry.PEDESTALS.get(index);
            IRecipeSlotBuilder slot = builder.addInputSlot(ALTAR_X + 10 * offset.getX(), ALTAR_Y + 10 * offset.getZ())
                    .setStandardSlotBackground()
                    .setSlotName("pedestal_" + index);
            // Offerings are matched to pedestals by index: extra offerings beyond the pedestal
            // count are not shown, and pedestals past the last offering stay empty with the
            // empty_pedestal tooltip.
            boolean filled = index < recipe.offerings().size();
            if (filled) {
                slot.add(recipe.offerings().get(index));
            }
            slot.addRichTooltipCallback((view, tooltip) ->
                    tooltip.add(Component.translatable(KEY + (filled ? "pedestal" : "empty_pedestal"))));
        }

        // The altar is an input slot, but it takes the output-style background so it stands out
        // from the pedestals.
        IRecipeSlotBuilder altar = builder.addInputSlot(ALTAR_X, ALTAR_Y).setOutputSlotBackground().setSlotName("altar");
        if (!recipe.sacrifice().isEmpty()) {
            altar.add(recipe.sacrifice());
        }
        altar.addRichTooltipCallback((view, tooltip) ->
                tooltip.add(Component.translatable(KEY + (recipe.sacrifice().isEmpty() ? "empty_altar" : "altar"))));

        // The book shown is the ritual's own minimum tier; books from the realm rules appear only
        // in the location tooltip.
        builder.addSlot(RecipeIngredientRole.CRAFTING_STATION, BOOK_X, BOOK_Y)
                .setStandardSlotBackground()
                .setSlotName("book")
                .add(RitualDisplay.book(recipe.minimumTier()))
                .addRichTooltipCallback((view, tooltip) -> tooltip.add(Component.translatable(KEY + "minimum")));

        // Rituals without a result item, such as summons, get no output slot; draw shows the
        // entity description in its place.
        if (!recipe.result().isEmpty()) {
            IRecipeSlotBuilder output = builder.addOutputSlot(RESULT_X, RESULT_Y)
                    .setOutputSlotBackground()
                    .setSlotName("result")
                    .add(recipe.result());
            if (recipe.preservesEnergy()) {
                output.addRichTooltipCallback((view, tooltip) ->
                        tooltip.add(Component.translatable(KEY + "preserves_energy")));
            }
        }
    }

    @Override
    public void draw(RitualDisplay recipe, IRecipeSlotsView slots, GuiGraphicsExtractor graphics, double mouseX, double mouseY) {
        // Three panels: altar area on the left, details on the right, and the location strip along
        // the bottom that getTooltip checks.
        graphics.fill(2, 4, 84, 86, 0xFFE3DCE8);
        graphics.fill(90, 4, 176, 86, 0xFFE9E4EC);
        graphics.fill(2, 90, 176, 106, 0xFFE3DCE8);
        text(graphics, Component.translatable(KEY + "book"), 114, ALTAR_Y - 21);
        text(graphics, Component.translatable(KEY + "energy",
                new BigDecimal(Float.toString(recipe.energy())).stripTrailingZeros().toPlainString()), 95, 34);
        text(graphics, Component.translatable(KEY + (recipe.summon() == null ? "result" : "summon")), 95, 51);
        if (recipe.summon() != null) {
            Font font = Minecraft.getInstance().font;
            // The description wraps at 78 px and lines are drawn 9 px apart from y 63.
            var description = font.split(recipe.summon().getDescription(), 78);
            for (int line = 0; line < description.size(); line++) {
                graphics.text(font, description.get(line), 95, 63 + line * 9, INK, false);
            }
        }
        // A single realm is named directly; zero or several realms get the generic text, and the
        // tooltip lists them.
        Component location = recipe.realms().size() == 1
                ? realm(recipe.realms().getFirst())
                : Component.translatable(KEY + "allowed_realms");
        text(graphics, Component.translatable(KEY + "location", location), 6, LOCATION_Y);
    }

    @Override
    public void getTooltip(ITooltipBuilder tooltip, RitualDisplay recipe, IRecipeSlotsView slots, double mouseX, double mouseY) {
        // The bounds match the bottom panel filled in draw, so the realm list appears only while
        // hovering that strip.
        if (mouseX < 2 || mouseX >= 176 || mouseY < 90 || mouseY >= 106) {
            return;
        }
        for (RitualDisplay.Realm realm : recipe.realms()) {
            tooltip.add(Component.translatable(KEY + "realm_and_book", realm(realm),
                    RitualDisplay.book(realm.minimumTier()).getHoverName()));
        }
    }

    private static Component realm(RitualDisplay.Realm realm) {
        // Only the path of the realm id goes into the key, so realms from different namespaces
        // with the same path share a translation.
        return Component.translatable(KEY + "realm." + realm.id().getPath());
    }

    private static void text(GuiGraphicsExtractor graphics, Component text, int x, int y) {
        graphics.text(Minecraft.getInstance().font, text, x, y, INK, false);
    }
}
