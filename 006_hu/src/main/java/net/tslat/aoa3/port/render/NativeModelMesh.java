/*
 * Converts a LegacyModelPart tree into a MeshDefinition, bakes it, and later copies pivot,
 * rotation, offset and visibility onto the baked tree. bake and pose must agree on naming: the top
 * part is "root" and each child is "child" plus its index in childModels.
 */
package net.tslat.aoa3.port.render;

import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.Set;

import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.geom.PartPose;
import net.minecraft.client.model.geom.builders.CubeDeformation;
import net.minecraft.client.model.geom.builders.CubeListBuilder;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.client.model.geom.builders.MeshDefinition;
import net.minecraft.client.model.geom.builders.PartDefinition;

/** Builds and poses Minecraft ModelPart meshes from legacy model bones. */
public final class NativeModelMesh {
	public static ModelPart bake(LegacyModelPart root, boolean includeChildren) {
		MeshDefinition mesh = new MeshDefinition();
		// Identity set of the bones on the current recursion path; a bone is removed on the way
		// back up, so a bone shared by two branches is baked twice, while a bone that is its own
		// ancestor throws.
		Set<LegacyModelPart> path = Collections.newSetFromMap(new IdentityHashMap<>());
		add(mesh.getRoot(), "root", root, includeChildren, path,
				root.owner.textureWidth, root.owner.textureHeight);
		return LayerDefinition.create(mesh, root.owner.textureWidth, root.owner.textureHeight)
				.bakeRoot().getChild("root");
	}

	private static void add(
			PartDefinition parent,
			String name,
			LegacyModelPart bone,
			boolean includeChildren,
			Set<LegacyModelPart> path,
			int modelTextureWidth,
			int modelTextureHeight) {
		if (!path.add(bone)) {
			throw new IllegalArgumentException("Cyclic original model bone hierarchy");
		}
		CubeListBuilder cubes = CubeListBuilder.create();
		for (LegacyModelBox box : bone.cubeList) {
			LegacyCubeData data = box.data;
			// The last two arguments scale UVs by this box's texture size against the model's, so
			// a box whose size equals the model's gets factor 1.
			cubes.texOffs(data.textureU(), data.textureV()).mirror(data.mirror()).addBox(
					data.x(), data.y(), data.z(), data.width(), data.height(), data.depth(),
					new CubeDeformation(data.inflation()),
					data.textureWidth() / modelTextureWidth,
					data.textureHeight() / modelTextureHeight);
		}
		PartDefinition definition = parent.addOrReplaceChild(name, cubes, PartPose.ZERO);
		if (includeChildren) {
			for (int index = 0; index < bone.childModels.size(); index++) {
				add(definition, "child" + index, bone.childModels.get(index), true, path,
						modelTextureWidth, modelTextureHeight);
			}
		}
		path.remove(bone);
	}

	/**
	 * Non-root offsets are divided by scale because the render scale later multiplies positions.
	 * With scale 0.0625 an offsetX of 0.5 becomes 8 units and renders back as 0.5; render never
	 * calls this with scale 0.
	 */
	public static void pose(ModelPart native_, LegacyModelPart original,
			float scale, boolean root) {
		// Child offsets are applied in model units; the root offset is translated by the caller
		native_.setPos(original.rotationPointX + (root ? 0.0F : original.offsetX / scale),
				original.rotationPointY + (root ? 0.0F : original.offsetY / scale),
				original.rotationPointZ + (root ? 0.0F : original.offsetZ / scale));
		native_.setRotation(original.rotateAngleX, original.rotateAngleY, original.rotateAngleZ);
		// Visibility is reapplied on every pose, so hiding a part needs no rebake.
		native_.visible = original.showModel && !original.isHidden;
		for (int index = 0; index < original.childModels.size(); index++) {
			pose(native_.getChild("child" + index), original.childModels.get(index),
					scale, false);
		}
	}
	private NativeModelMesh() {}
}
