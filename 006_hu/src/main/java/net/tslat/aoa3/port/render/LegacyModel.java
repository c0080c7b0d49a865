/*
 * Base of every legacy entity model: texture size, the bones created against it (boxList), the
 * geometry revision those bones bump on each change, named texture offsets, and the swing, riding
 * and child flags renderers set before a draw. renderBuffered binds a LegacyRenderContext for the
 * duration of one render call, so the parts draw into the caller's pose stack and buffer.
 */
package net.tslat.aoa3.port.render;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.world.entity.Entity;

/** Legacy model base; subclasses create their bones in the constructor and draw them in render. */
public class LegacyModel {
	public int textureWidth = 64;
	public int textureHeight = 32;
	public final List<LegacyModelPart> boxList = new ArrayList<>();
	/** Bumped by every bone change; parts rebake when it differs from their last bake. */
	long geometryRevision;
	public float swingProgress;
	public boolean isRiding;
	public boolean isChild = true;
	private final Map<String, TextureOffset> textureOffsets = new HashMap<>();

	/** Texture offset stored under a "bone.box" name. */
	public record TextureOffset(int textureOffsetX, int textureOffsetY) {}

	protected void setTextureOffset(String name, int x, int y) {
		this.textureOffsets.put(name, new TextureOffset(x, y));
	}

	public TextureOffset getTextureOffset(String name) {
		return this.textureOffsets.get(name);
	}

	/** Draws the model; the base draws nothing. Needs a bound LegacyRenderContext. */
	public void render(Entity entity, float limbSwing, float limbSwingAmount, float ageInTicks,
			float netHeadYaw, float headPitch, float scale) {}

	/** Poses the bones for one frame; the base leaves them as built. */
	public void setRotationAngles(float limbSwing, float limbSwingAmount, float ageInTicks,
			float netHeadYaw, float headPitch, float scale, Entity entity) {}

	/** Binds the given buffer state for this thread and renders once inside it. */
	public void renderBuffered(PoseStack pose, VertexConsumer vertices, int light, int overlay,
			int color, Entity entity, float limbSwing, float limbSwingAmount, float ageInTicks,
			float netHeadYaw, float headPitch, float scale) {
		try (LegacyRenderContext.Scope ignored = LegacyRenderContext.bind(
				new LegacyRenderContext(pose, vertices, light, overlay, color))) {
			render(entity, limbSwing, limbSwingAmount, ageInTicks, netHeadYaw, headPitch, scale);
		}
	}
}
