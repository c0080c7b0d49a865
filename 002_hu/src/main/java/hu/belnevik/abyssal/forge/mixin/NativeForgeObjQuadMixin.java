/*
 * Makes Forge's BakedQuadBuilder hold vertex positions in a four-slot buffer. The builder's own
 * addVertex body is skipped and positions go straight into that buffer. setup leaves vertexIndex
 * at -1, which marks the buffer as empty.
 */
package hu.belnevik.abyssal.forge.mixin;

import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.resources.model.geometry.BakedQuad;
import net.minecraftforge.client.model.pipeline.BakedQuadBuilder;

import org.joml.Vector3f;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(value = BakedQuadBuilder.class, remap = false)
public abstract class NativeForgeObjQuadMixin {
  @Shadow int vertexIndex;
  @Shadow private Vector3f[] positions;

  @Shadow public abstract BakedQuad build();

  @Inject(method = "setup", at = @At("RETURN"))
  private void abyssal$emptyBuffer(CallbackInfo info) {
    vertexIndex = -1;
  }

  @Inject(method = "addVertex", at = @At("HEAD"), cancellable = true)
  private void abyssal$fourVertices(float x, float y, float z, CallbackInfoReturnable<VertexConsumer> reply) {
    // An index of 3 means slots 0 to 3 all hold a vertex, so build() runs on that full quad before
    // this position is stored.
    if (vertexIndex == 3) build();
    positions[++vertexIndex].set(x, y, z);
    // Setting the return value cancels the original method and returns the builder itself, so
    // chained vertex calls keep working.
    reply.setReturnValue((VertexConsumer) this);
  }
}
