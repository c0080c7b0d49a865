// Stand-in for Minecraft's GuiRenderState: the GUI draws queued for a frame.
package net.minecraft.client.renderer.state.gui;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

public class GuiRenderState {
    public enum TraverseRange { ALL, BEFORE_BLUR, AFTER_BLUR }

    private final List<GuiElementRenderState> elements = new ArrayList<>();

    public void submitGuiElement(GuiElementRenderState element) { elements.add(element); }

    /**
     * The range is ignored and every element is visited in submit order; Minecraft's visits only
     * the layers before or after the blur for those ranges.
     */
    public void forEachElement(Consumer<GuiElementRenderState> action, TraverseRange range) { elements.forEach(action); }

    /** The queued text draws. */
    public void forEachText(Consumer<GuiTextRenderState> action) {
        for (GuiElementRenderState element : elements) if (element instanceof GuiTextRenderState text) action.accept(text);
    }

    private final List<GuiItemRenderState> items = new ArrayList<>();

    public void submitItem(GuiItemRenderState item) { items.add(item); }

    /** The queued item draws. */
    public void forEachItem(Consumer<GuiItemRenderState> action) { items.forEach(action); }

    public void reset() { elements.clear(); items.clear(); }
}
