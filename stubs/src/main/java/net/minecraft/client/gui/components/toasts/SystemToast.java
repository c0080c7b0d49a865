// Stand-in for Minecraft's SystemToast: a system message toast with a title and a message.
package net.minecraft.client.gui.components.toasts;

import net.minecraft.network.chat.Component;

public class SystemToast extends SimpleToast {
    public record SystemToastId(long displayTime) {
        public static final SystemToastId PERIODIC_NOTIFICATION = new SystemToastId(5000L);
    }

    private final Component message;

    public SystemToast(SystemToastId id, Component title, Component message) {
        super("system", title, id.displayTime());
        this.message = message;
    }

    public Component getMessage() { return message; }
}
