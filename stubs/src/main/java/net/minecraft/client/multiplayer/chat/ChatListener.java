// Stand-in for Minecraft's ChatListener: record-only, keeps the system messages shown in chat.
package net.minecraft.client.multiplayer.chat;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.chat.Component;

public class ChatListener {
    public final List<Component> messages = new ArrayList<>();

    public void handleSystemMessage(Component message, boolean overlay) {
        messages.add(message);
    }
}
