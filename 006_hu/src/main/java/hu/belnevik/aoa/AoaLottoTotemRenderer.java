/*
 * Draws the lotto totem model without a shadow and skips invisible totems.
 */
package hu.belnevik.aoa;

import com.mojang.blaze3d.vertex.PoseStack;

import hu.belnevik.aoa.model.ModelLottoTotem;

import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.state.EntityRenderState;
import net.minecraft.client.renderer.rendertype.RenderTypes;
import net.minecraft.client.renderer.state.level.CameraRenderState;
import net.minecraft.client.renderer.texture.OverlayTexture;

/** Renders the lotto totem entity. */
public final class AoaLottoTotemRenderer extends EntityRenderer<AoaLottoTotem.Totem, EntityRenderState> {
  public AoaLottoTotemRenderer(EntityRendererProvider.Context context) {
    super(context);
    this.shadowRadius = 0.0F;
  }

  @Override
  public EntityRenderState createRenderState() {
    return new EntityRenderState();
  }

  @Override
  public void submit(EntityRenderState state, PoseStack stack, SubmitNodeCollector collector, CameraRenderState camera) {
    // The base call runs before the invisibility check, so its output is submitted even for
    // invisible totems.
    super.submit(state, stack, collector, camera);
    if (state.isInvisible) {
      return;
    }
    // Light and age are copied into locals so that the geometry callback reads the values from
    // this state.
    int light = state.lightCoords;
    float age = state.ageInTicks;
    // pushPose and popPose bracket the translate and mirror so they do not carry over to later
    // renders.
    stack.pushPose();
    // lower the model onto the entity's feet and mirror it on X; the model is drawn at
    // 1/16 pixel scale (0.0625)
    stack.translate(0.0, -1.5, 0.0);
    stack.scale(-1.0F, 1.0F, 1.0F);
    collector.submitCustomGeometry(stack, RenderTypes.entityCutout(AoaLegacy.id("textures/entities/misc/lotto_totem.png")),
        (pose, consumer) -> {
      // A fresh PoseStack is seeded with the pose and normal matrices that the collector supplies,
      // because the model renders from a PoseStack.
      var modelStack = new PoseStack();
      modelStack.last().pose().set(pose.pose());
      modelStack.last().normal().set(pose.normal());
      // The age in ticks goes into the model's animation arguments, and a new model instance is
      // built on every draw.
      new ModelLottoTotem().renderBuffered(modelStack, consumer, light, OverlayTexture.NO_OVERLAY, -1, null, 0.0F, age, 0.0F, 0.0F, 0.0F, 0.0625F);
    });
    stack.popPose();
  }
}
