// Stand-in for JEI's IRecipeSlotView: one laid-out recipe slot as JEI shows it.
package mezz.jei.api.gui.ingredient;

public interface IRecipeSlotView {
    void draw(net.minecraft.client.gui.GuiGraphicsExtractor graphics);
}
