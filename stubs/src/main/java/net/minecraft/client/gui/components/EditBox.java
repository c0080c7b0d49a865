// Stand-in for Minecraft's EditBox: a text field holding its value.
package net.minecraft.client.gui.components;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.network.chat.Component;

public class EditBox extends AbstractWidget {
    private String value = "";

    public EditBox(Font font, int x, int y, int width, int height, Component message) {
        super(x, y, width, height, message);
    }

    public String getValue() { return value; }

    private int maxLength = 32;
    private java.util.function.Consumer<String> responder;

    public void setValue(String value) {
        this.value = value.length() > maxLength ? value.substring(0, maxLength) : value;
        if (responder != null) responder.accept(this.value);
    }

    public void setMaxLength(int maxLength) {
        this.maxLength = maxLength;
        if (value.length() > maxLength) setValue(value);
    }

    /** Told the new text after every edit. */
    public void setResponder(java.util.function.Consumer<String> responder) { this.responder = responder; }

    /** Whether typing goes into this box: it is visible and focused. */
    public boolean canConsumeInput() { return isFocused(); }

    @Override
    protected void extractContents(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
        graphics.text(null, value, getX() + 4, getY() + (height - 8) / 2, 0xffe0e0e0);
    }
}
