/*
 * Living entity render state extended with the entity id and tick count that drive dread-family
 * animation.
 */
package hu.belnevik.abyssal.forge.client;

import net.minecraft.client.renderer.entity.state.LivingEntityRenderState;

public final class NativeDreadRenderState extends LivingEntityRenderState {
    public int entityId;
    public int ticks;
}
