/*
 * Per-frame shoggoth data passed from the entity to the model.
 */
package hu.belnevik.abyssal.forge.client;

import net.minecraft.client.renderer.entity.state.LivingEntityRenderState;

public final class NativeShoggothRenderState
    extends LivingEntityRenderState {
  public float tickAge, attackTime, brightness;
}
