// Stand-in for the inventory mod's (org.anti_ad) clicker: sends a slot click through the client's
// game mode, as a player's click would.
package org.anti_ad.mc.ipnext.inventory;

import net.minecraft.client.Minecraft;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ContainerInput;

public final class ContainerClicker {
    public static final ContainerClicker INSTANCE = new ContainerClicker();

    public void genericClick(AbstractContainerMenu menu, int slotId, int button, ContainerInput input, boolean ignored) {
        Minecraft minecraft = Minecraft.getInstance();
        minecraft.gameMode.handleContainerInput(menu.containerId, slotId, button, input, minecraft.player);
    }
}
