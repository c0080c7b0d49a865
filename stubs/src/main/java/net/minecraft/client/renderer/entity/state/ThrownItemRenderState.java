// Stand-in for Minecraft's ThrownItemRenderState: a thrown entity's drawing state, with the item it is drawn as.
package net.minecraft.client.renderer.entity.state;

import net.minecraft.client.renderer.item.ItemStackRenderState;

public class ThrownItemRenderState extends EntityRenderState {
    public final ItemStackRenderState item = new ItemStackRenderState();
}
