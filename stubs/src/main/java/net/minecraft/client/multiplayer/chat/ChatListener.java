// Stand-in for Minecraft's ChatListener: record-only, keeps the system messages shown in chat (in a
// client start it also prints them on the console).
package net.minecraft.client.multiplayer.chat;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.chat.Component;

public class ChatListener {
    public final List<Component> messages = new ArrayList<>();

    /** Set by the host's client start. */
    public boolean console;

    public void handleSystemMessage(Component message, boolean overlay) {
        messages.add(message);
        if (console) System.out.println((overlay ? "[action bar] " : "[chat] ") + message.getString());
    }
}
