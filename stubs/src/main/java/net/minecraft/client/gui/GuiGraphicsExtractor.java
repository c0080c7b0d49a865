// Stand-in for Minecraft's GuiGraphicsExtractor: record-only; each draw call is kept as a line of
// text in drawn (with the current pose's translation), so tests can read what a frame would show.
package net.minecraft.client.gui;

import java.util.ArrayList;
import java.util.List;

import com.mojang.renderpearl.api.pipeline.RenderPipeline;

import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import org.joml.Matrix3x2fStack;
import org.joml.Vector2f;

/**
 * Records each draw as a line in drawn at its pose-transformed, rounded position; text, fill and
 * item also queue state into guiRenderState, while other calls are only recorded and nothing is
 * rasterised.
 */
public class GuiGraphicsExtractor {
    public enum HoveredTextEffects { NONE, TOOLTIP_ONLY, TOOLTIP_AND_CURSOR }

    public final List<String> drawn = new ArrayList<>();
    /** The frame's queued draws (fills, items and texts are queued here too; drawn keeps a readable record of all draws). */
    private net.minecraft.client.renderer.state.gui.GuiRenderState guiRenderState = new net.minecraft.client.renderer.state.gui.GuiRenderState();
    private final int width, height;
    private final Matrix3x2fStack pose = new Matrix3x2fStack(16);

    public GuiGraphicsExtractor(int width, int height) {
        this.width = width;
        this.height = height;
    }

    /** The game's form: draws into the given frame state, at the window's GUI size. */
    public GuiGraphicsExtractor(net.minecraft.client.Minecraft minecraft, net.minecraft.client.renderer.state.gui.GuiRenderState state, int mouseX, int mouseY) {
        this(minecraft.getWindow().getGuiScaledWidth(), minecraft.getWindow().getGuiScaledHeight());
        this.guiRenderState = state;
    }

    public int guiWidth() { return width; }

    public int guiHeight() { return height; }

    public Matrix3x2fStack pose() { return pose; }

    public void nextStratum() {
        drawn.add("stratum");
    }

    private String at(int x, int y) {
        Vector2f point = pose.transformPosition(new Vector2f(x, y));
        return Math.round(point.x) + "," + Math.round(point.y);
    }

    public void text(Font font, String text, int x, int y, int color) {
        text(font, text, x, y, color, true);
    }

    /**
     * The shadow flag is ignored, so neither the record nor the queued state carries it, whereas
     * Minecraft draws a shadow when it is true.
     */
    public void text(Font font, String text, int x, int y, int color, boolean shadow) {
        drawn.add("text " + at(x, y) + " " + Integer.toHexString(color) + " " + text);
        Vector2f point = pose.transformPosition(new Vector2f(x, y));
        guiRenderState.submitGuiElement(new net.minecraft.client.renderer.state.gui.GuiTextRenderState(
                net.minecraft.util.FormattedCharSequence.forward(text, net.minecraft.network.chat.Style.EMPTY), Math.round(point.x), Math.round(point.y), color));
    }

    public void text(Font font, Component text, int x, int y, int color) {
        text(font, text.getString(), x, y, color, true);
    }

    public void text(Font font, Component text, int x, int y, int color, boolean shadow) {
        text(font, text.getString(), x, y, color, shadow);
    }

    public void text(Font font, net.minecraft.util.FormattedCharSequence text, int x, int y, int color, boolean shadow) {
        StringBuilder plain = new StringBuilder();
        text.accept((index, style, codePoint) -> { plain.appendCodePoint(codePoint); return true; });
        text(font, plain.toString(), x, y, color, shadow);
    }

    public void centeredText(Font font, String text, int centerX, int y, int color) {
        text(font, text, centerX - font.width(text) / 2, y, color, true);
    }

    public void centeredText(Font font, Component text, int centerX, int y, int color) {
        text(font, text, centerX - font.width(text) / 2, y, color, true);
    }

    public void item(net.minecraft.world.item.ItemStack stack, int x, int y) {
        drawn.add("item " + at(x, y) + " " + stack);
        Vector2f point = pose.transformPosition(new Vector2f(x, y));
        guiRenderState.submitItem(new net.minecraft.client.renderer.state.gui.GuiItemRenderState(stack.copy(), Math.round(point.x), Math.round(point.y)));
    }

    /** Draws an item that is only shown, not held (a preview). */
    public void fakeItem(net.minecraft.world.item.ItemStack stack, int x, int y) {
        item(stack, x, y);
    }

    /** Shows a tooltip of several lines at the mouse. */
    public void setComponentTooltipForNextFrame(Font font, List<Component> lines, int x, int y) {
        for (Component line : lines) setTooltipForNextFrame(line, x, y);
    }

    /** Shows a text tooltip at the mouse. */
    public void setTooltipForNextFrame(Component text, int x, int y) {
        drawn.add("tooltip " + at(x, y) + " " + text.getString());
    }

    public void fill(int x1, int y1, int x2, int y2, int color) {
        drawn.add("fill " + at(x1, y1) + " " + at(x2, y2) + " " + Integer.toHexString(color));
        Vector2f a = pose.transformPosition(new Vector2f(x1, y1)), b = pose.transformPosition(new Vector2f(x2, y2));
        int left = Math.round(Math.min(a.x, b.x)), top = Math.round(Math.min(a.y, b.y));
        guiRenderState.submitGuiElement(new net.minecraft.client.renderer.state.gui.ColoredRectangleRenderState(
                net.minecraft.client.renderer.RenderPipelines.GUI, new org.joml.Matrix3x2f(pose), x1, y1, x2, y2, color, color,
                new net.minecraft.client.gui.navigation.ScreenRectangle(left, top, Math.round(Math.max(a.x, b.x)) - left, Math.round(Math.max(a.y, b.y)) - top)));
    }

    public void blit(RenderPipeline pipeline, Identifier texture, int x, int y, float u, float v, int width, int height,
            int textureWidth, int textureHeight, int color) {
        drawn.add("blit " + texture + " " + at(x, y) + " uv " + (int) u + "," + (int) v + " " + width + "x" + height
                + " " + Integer.toHexString(color));
    }

    public void blitSprite(RenderPipeline pipeline, Identifier sprite, int x, int y, int width, int height, int color) {
        drawn.add("sprite " + sprite + " " + at(x, y) + " " + width + "x" + height + " " + Integer.toHexString(color));
    }

    public void blitSprite(RenderPipeline pipeline, Identifier sprite, int x, int y, int width, int height, int u, int v,
            int uWidth, int vHeight, int color) {
        drawn.add("sprite " + sprite + " " + at(x, y) + " " + width + "x" + height + " uv " + u + "," + v + " "
                + Integer.toHexString(color));
    }

    /**
     * Shows an item's tooltip (its name): posts Forge's RenderTooltipEvent.Pre, then draws the
     * lines at the place the default positioner picks.
     */
    public void setTooltipForNextFrame(Font font, net.minecraft.network.chat.Component text, int x, int y) {
        setTooltipForNextFrame(text, x, y);
    }

    /**
     * Shows the item's registry id as the only line, not its name and tooltip lines, and draws it
     * even if a listener cancels or moves the event, which Forge honours.
     */
    public void setTooltipForNextFrame(Font font, net.minecraft.world.item.ItemStack stack, int x, int y) {
        Component name = Component.literal(net.minecraft.core.registries.BuiltInRegistries.ITEM.getKey(stack.getItem()).toString());
        List<net.minecraft.client.gui.screens.inventory.tooltip.ClientTooltipComponent> lines =
                List.of(net.minecraft.client.gui.screens.inventory.tooltip.ClientTooltipComponent.create(name));
        var positioner = net.minecraft.client.gui.screens.inventory.tooltip.ClientTooltipPositioner.DEFAULT;
        net.minecraftforge.client.event.RenderTooltipEvent.Pre.BUS.post(
                new net.minecraftforge.client.event.RenderTooltipEvent.Pre(stack, this, x, y, font, lines, positioner));
        var corner = positioner.positionTooltip(width, height, x, y, font.width(name), 10);
        text(font, name, corner.x(), corner.y(), 0xffffffff);
    }

    public TextCollector textRendererForWidget(AbstractWidget widget, HoveredTextEffects effects) {
        return new TextCollector(this);
    }

    /** Draws widget labels into the graphics it came from. */
    public record TextCollector(GuiGraphicsExtractor graphics) {
        public void accept(int x, int y, Component text) {
            graphics.text(null, text, x, y, 0xffffffff);
        }
    }
    public void blit(RenderPipeline pipeline, Identifier texture, int x, int y, float u, float v, int width, int height, int textureWidth, int textureHeight) { blit(pipeline, texture, x, y, u, v, width, height, textureWidth, textureHeight, -1); }
    /**
     * uWidth and vHeight are dropped, unlike Minecraft, which samples that texture region and
     * scales it to the drawn size.
     */
    public void blit(RenderPipeline pipeline, Identifier texture, int x, int y, float u, float v, int width, int height, int uWidth, int vHeight, int textureWidth, int textureHeight) { blit(pipeline, texture, x, y, u, v, width, height, textureWidth, textureHeight, -1); }

    public void itemDecorations(Font font, net.minecraft.world.item.ItemStack stack, int x, int y) {
        // Only the count is recorded; Minecraft also draws the durability bar and cooldown
        // overlay.
        if (stack.getCount() != 1) drawn.add("count " + at(x, y) + " " + stack.getCount());
    }

    /** A vertical gradient from the top colour to the bottom one. */
    public void fillGradient(int x1, int y1, int x2, int y2, int top, int bottom) {
        drawn.add("gradient " + at(x1, y1) + " " + at(x2, y2) + " " + Integer.toHexString(top) + " " + Integer.toHexString(bottom));
    }

    /** Shows an item's tooltip lines at the mouse. */
    public void setTooltipForNextFrame(Font font, java.util.List<Component> lines, java.util.Optional<?> image, net.minecraft.world.item.ItemStack stack, int x, int y) {
        drawn.add("tooltip " + at(x, y) + " " + lines.stream().map(Component::getString).toList());
    }
}
