/*
 * Living-entity render state plus attack swing progress and a brightness value.
 */
package hu.belnevik.abyssal.forge.client;

import net.minecraft.client.renderer.entity.state.LivingEntityRenderState;

public final class NativeShadowRenderState extends LivingEntityRenderState {
    public float attackTime;
    public float brightness;
}
