/*
 * Draws the lesser shoggoth on the client with a shoggoth model, a fixed body texture and an eyes
 * layer, and registers that renderer when Forge fires the renderer-registration event. Each frame,
 * createRenderState supplies a state object and extractRenderState fills it from the entity with
 * swing progress, tick age and light-dependent brightness. The model and the scale step then read
 * only that state, never the entity.
 */
package hu.belnevik.abyssal.forge.client;

import com.mojang.blaze3d.vertex.PoseStack;

import hu.belnevik.abyssal.forge.NativeLesserShoggoth;
import hu.belnevik.abyssal.forge.NativeShoggoths;

import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.MobRenderer;
import net.minecraft.client.renderer.entity.NoopRenderer;
import net.minecraft.client.renderer.entity.layers.EyesLayer;
import net.minecraft.client.renderer.rendertype.RenderType;
import net.minecraft.client.renderer.rendertype.RenderTypes;
import net.minecraft.resources.Identifier;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.EntityRenderersEvent;
import net.minecraftforge.eventbus.api.listener.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "abyssalcraft", value = Dist.CLIENT)
public final class NativeShoggothRenderer extends MobRenderer<NativeLesserShoggoth, NativeShoggothRenderState, NativeShoggothModel> {
  public NativeShoggothRenderer(EntityRendererProvider.Context ctx) {
    // 1.6F is the shadow radius passed to MobRenderer.
    super(ctx, new NativeShoggothModel(0), 1.6F);
    // The eyes render type draws this texture at full brightness, so the eyes stay lit in
    // darkness.
    addLayer(new EyesLayer<NativeShoggothRenderState, NativeShoggothModel>(this) {
      @Override
      public RenderType renderType() {
        return RenderTypes.eyes(Identifier.parse("abyssalcraft:textures/model/shoggoth/lessershoggoth_eyes.png"));
      }
    });
  }

  @SubscribeEvent
  public static void register(EntityRenderersEvent.RegisterRenderers event) {
    event.registerEntityRenderer(NativeShoggoths.TYPE.get(), NativeShoggothRenderer::new);
    // The acid entity gets a NoopRenderer, so it has a registered renderer but draws nothing.
    event.registerEntityRenderer(NativeShoggoths.ACID.get(), NoopRenderer::new);
  }

  @Override
  public NativeShoggothRenderState createRenderState() {
    return new NativeShoggothRenderState();
  }

  @Override
  public Identifier getTextureLocation(NativeShoggothRenderState state) {
    return Identifier.parse("abyssalcraft:textures/model/shoggoth/lessershoggoth.png");
  }

  @Override
  public void extractRenderState(
      NativeLesserShoggoth entity, NativeShoggothRenderState state, float partialTick) {
    // The base call runs first because it fills shared fields such as isBaby, which scale reads
    // later.
    super.extractRenderState(entity, state, partialTick);
    state.attackTime = entity.getSwingAnimation(partialTick);
    state.tickAge = entity.tickCount;
    state.brightness = entity.getLightLevelDependentMagicValue();
  }

  @Override
  protected void scale(NativeShoggothRenderState state, PoseStack stack) {
    // Adults draw at twice the baby size (1.5 against 0.75). Adults shift down 0.5 and babies
    // shift up 0.5, and both move 0.5 along z.
    float scale = state.isBaby ? 0.75F : 1.5F;
    stack.scale(scale, scale, scale);
    stack.translate(0.0F, state.isBaby ? 0.5F : -0.5F, 0.5F);
  }
}
