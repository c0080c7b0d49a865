// Stand-in for Forge's KeyConflictContext: key bindings active everywhere, in screens or in game.
package net.minecraftforge.client.settings;

import net.minecraft.client.Minecraft;

public enum KeyConflictContext implements IKeyConflictContext {
    UNIVERSAL, GUI, IN_GAME;

    @Override
    public boolean isActive() {
        return this == UNIVERSAL || (Minecraft.getInstance().gui.screen() != null) == (this == GUI);
    }
}
