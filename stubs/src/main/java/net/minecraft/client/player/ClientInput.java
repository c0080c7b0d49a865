// Stand-in for Minecraft's ClientInput: the local player's current key presses.
package net.minecraft.client.player;

import net.minecraft.world.entity.player.Input;

public class ClientInput {
    public Input keyPresses = Input.EMPTY;
}
