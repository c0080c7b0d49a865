// Stand-in for Forge's RenderTooltipEvent: about to draw an item's tooltip (lines, place, font).
package net.minecraftforge.client.event;

import java.util.List;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.inventory.tooltip.ClientTooltipComponent;
import net.minecraft.client.gui.screens.inventory.tooltip.ClientTooltipPositioner;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.eventbus.api.bus.EventBus;
import net.minecraftforge.eventbus.api.event.MutableEvent;

public abstract class RenderTooltipEvent extends MutableEvent {
    private final ItemStack stack;
    private final GuiGraphicsExtractor graphics;
    private final int x, y;
    private final Font font;
    private final List<ClientTooltipComponent> components;

    protected RenderTooltipEvent(ItemStack stack, GuiGraphicsExtractor graphics, int x, int y, Font font,
            List<ClientTooltipComponent> components) {
        this.stack = stack;
        this.graphics = graphics;
        this.x = x;
        this.y = y;
        this.font = font;
        this.components = components;
    }

    public ItemStack getItemStack() { return stack; }
    public GuiGraphicsExtractor getGraphics() { return graphics; }
    public int getX() { return x; }
    public int getY() { return y; }
    public Font getFont() { return font; }
    public List<ClientTooltipComponent> getComponents() { return components; }

    public static final class Pre extends RenderTooltipEvent {
        /**
         * In this stub Pre is posted on a plain bus that cannot cancel it, and its position and
         * font are final; Forge's Pre can be cancelled to skip the tooltip and has setters to move
         * it or change its font.
         */
        public static final EventBus<Pre> BUS = EventBus.create(Pre.class);
        private final ClientTooltipPositioner positioner;

        public Pre(ItemStack stack, GuiGraphicsExtractor graphics, int x, int y, Font font,
                List<ClientTooltipComponent> components, ClientTooltipPositioner positioner) {
            super(stack, graphics, x, y, font, components);
            this.positioner = positioner;
        }

        public ClientTooltipPositioner getTooltipPositioner() { return positioner; }
    }
}
