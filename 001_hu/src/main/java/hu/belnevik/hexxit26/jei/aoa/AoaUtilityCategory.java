/*
 * Shows one AoA machine's displays as a JEI category. The title and height come from the Machine,
 * the width is fixed at 168, and setRecipe turns each Display cell into a slot at that cell's own
 * coordinates. An optional lava input is added ahead of the cells, and draw adds the arrow and
 * centered text lines over the laid-out slots.
 */
package hu.belnevik.hexxit26.jei.aoa;

import hu.belnevik.hexxit26.jei.aoa.AoaMachineDisplays.Display;
import hu.belnevik.hexxit26.jei.aoa.AoaMachineDisplays.Machine;

import java.util.List;

import mezz.jei.api.gui.builder.IRecipeLayoutBuilder;
import mezz.jei.api.gui.drawable.IDrawable;
import mezz.jei.api.gui.ingredient.IRecipeSlotsView;
import mezz.jei.api.helpers.IGuiHelper;
import mezz.jei.api.recipe.IFocusGroup;
import mezz.jei.api.recipe.RecipeIngredientRole;
import mezz.jei.api.recipe.category.IRecipeCategory;
import mezz.jei.api.recipe.types.IRecipeType;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.world.level.material.Fluids;

final class AoaUtilityCategory implements IRecipeCategory<Display> {
	private final Machine machine;
	private final IRecipeType<Display> type;
	private final IDrawable icon;
	private final IDrawable arrow;

	/**
	 * Static so the recipe type can be obtained from a Machine without building a category; the
	 * instance field stores the same object.
	 */
	static IRecipeType<Display> type(Machine machine) {
		return machine.recipeType;
	}

	AoaUtilityCategory(Machine machine, IGuiHelper helper) {
		this.machine = machine;
		this.type = type(machine);
		this.icon = helper.createDrawableItemLike(AoaMachineJeiPlugin.item(machine.station));
		this.arrow = helper.getRecipeArrow();
	}

	@Override
	public IRecipeType<Display> getRecipeType() {
		return this.type;
	}

	@Override
	public Component getTitle() {
		return AoaMachineDisplays.text(machine.key + ".title");
	}

	@Override
	public IDrawable getIcon() {
		return this.icon;
	}

	@Override
	public int getWidth() {
		return 168;
	}

	@Override
	public int getHeight() {
		return machine.height;
	}

	@Override
	public Identifier getIdentifier(Display display) {
		return display.id();
	}

	@Override
	public List<Identifier> getSourceRecipeIds(Display display) {
		return List.of();
	}

	@Override
	public void setRecipe(IRecipeLayoutBuilder builder, Display display, IFocusGroup focus) {
		// The lava slot sits at (10, 6), carries its own explanatory tooltip and appears only for
		// displays that set lava.
		if (display.lava()) builder.addSlot(RecipeIngredientRole.INPUT, 10, 6).setStandardSlotBackground()
				.addFluidStack(Fluids.LAVA).addRichTooltipCallback((view, tooltip) -> tooltip.add(AoaMachineDisplays.text("extraction.lava")));
		for (var cell : display.cells()) {
			var slot = builder.addSlot(cell.role(), cell.x(), cell.y()).addItemStacks(cell.items());
			if (cell.role() == RecipeIngredientRole.OUTPUT) slot.setOutputSlotBackground();
			else slot.setStandardSlotBackground();
			// Cells with an empty tooltip list get no callback, so hovering them shows only the
			// default item tooltip.
			if (!cell.tooltip().isEmpty()) slot.addRichTooltipCallback((view, tooltip) -> cell.tooltip().forEach(tooltip::add));
		}
	}

	@Override
	public void draw(Display display, IRecipeSlotsView slots, GuiGraphicsExtractor graphics,
			double mouseX, double mouseY) {
		// A negative arrowX means the display has no arrow; lines are centered on x 84, half the
		// 168 width.
		if (display.arrowX() >= 0) arrow.draw(graphics, display.arrowX(), display.arrowY());
		for (var line : display.lines()) AoaInfusionCategory.drawCentered(graphics, line.content(), 84, line.y());
	}
}
