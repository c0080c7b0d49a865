/*
 * Represents one bone of a LegacyModel and draws it by turning its boxes and children into a baked
 * Minecraft ModelPart. Each part registers itself with its owner, and each change to its box or
 * child lists bumps the owner's shared geometryRevision. render and renderWithRotation compare
 * that counter with the revision they last baked at to decide whether to rebake. Drawing needs a
 * LegacyRenderContext bound on the current thread, whose pose stack, vertex consumer, light,
 * overlay and colour feed the ModelPart render call.
 */
package net.tslat.aoa3.port.render;

import com.mojang.blaze3d.vertex.PoseStack;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Objects;
import java.util.function.Predicate;

import net.minecraft.client.model.geom.ModelPart;

import org.joml.Quaternionf;

/** Legacy model bone that renders through a baked Minecraft ModelPart. */
public final class LegacyModelPart {
	public final LegacyModel owner;
	public final String boxName;
	public float textureWidth;
	public float textureHeight;
	public float rotationPointX;
	public float rotationPointY;
	public float rotationPointZ;
	public float rotateAngleX;
	public float rotateAngleY;
	public float rotateAngleZ;
	public float offsetX;
	public float offsetY;
	public float offsetZ;
	public boolean mirror;
	public boolean isHidden;
	public boolean showModel = true;
	public final List<LegacyModelBox> cubeList;
	public final List<LegacyModelPart> childModels;
	private int textureU;
	private int textureV;
	private ModelPart mesh;
	/**
	 * Mesh of this bone alone, without children, used only by renderWithRotation and cached apart
	 * from mesh.
	 */
	private ModelPart ownMesh;
	/**
	 * -1 marks a mesh that was never baked; any change to any part under the same owner bumps the
	 * shared revision and invalidates this mesh too.
	 */
	private long bakedRevision = -1L;
	private long ownRevision = -1L;

	/** List that bumps the owner's geometry revision on every structural change. */
	private final class TrackedList<T> extends ArrayList<T> {
		@Override
		public boolean add(T element) {
			// The counter is bumped before the list changes, so a call that then throws for a bad
			// index still forces one harmless rebake.
			LegacyModelPart.this.owner.geometryRevision++;
			return super.add(element);
		}

		@Override
		public void add(int index, T element) {
			LegacyModelPart.this.owner.geometryRevision++;
			super.add(index, element);
		}

		@Override
		public T set(int index, T element) {
			LegacyModelPart.this.owner.geometryRevision++;
			return super.set(index, element);
		}

		@Override
		public T remove(int index) {
			LegacyModelPart.this.owner.geometryRevision++;
			return super.remove(index);
		}

		@Override
		public void clear() {
			LegacyModelPart.this.owner.geometryRevision++;
			super.clear();
		}

		@Override
		public boolean remove(Object element) {
			LegacyModelPart.this.owner.geometryRevision++;
			return super.remove(element);
		}

		@Override
		public boolean addAll(Collection<? extends T> elements) {
			LegacyModelPart.this.owner.geometryRevision++;
			return super.addAll(elements);
		}

		@Override
		public boolean addAll(int index, Collection<? extends T> elements) {
			LegacyModelPart.this.owner.geometryRevision++;
			return super.addAll(index, elements);
		}

		@Override
		public boolean removeAll(Collection<?> elements) {
			LegacyModelPart.this.owner.geometryRevision++;
			return super.removeAll(elements);
		}

		@Override
		public boolean retainAll(Collection<?> elements) {
			LegacyModelPart.this.owner.geometryRevision++;
			return super.retainAll(elements);
		}

		@Override
		public boolean removeIf(Predicate<? super T> filter) {
			LegacyModelPart.this.owner.geometryRevision++;
			return super.removeIf(filter);
		}
	}

	public LegacyModelPart(LegacyModel model) {
		this(model, null);
	}
	public LegacyModelPart(LegacyModel model, String boxName) {
		this.owner = Objects.requireNonNull(model);
		this.boxName = boxName;
		this.textureWidth = model.textureWidth;
		this.textureHeight = model.textureHeight;
		this.cubeList = new TrackedList<>();
		this.childModels = new TrackedList<>();
		// Every constructor path ends here, so a newly created bone invalidates all cached meshes
		// of its model.
		model.boxList.add(this);
		model.geometryRevision++;
	}
	public LegacyModelPart(LegacyModel model, int textureU, int textureV) {
		this(model);
		setTextureOffset(textureU, textureV);
	}

	/**
	 * Affects only boxes added after this call, since each box copies textureU and textureV when
	 * it is created.
	 */
	public LegacyModelPart setTextureOffset(int textureU, int textureV) {
		this.textureU = textureU;
		this.textureV = textureV;
		return this;
	}
	public LegacyModelPart setTextureSize(int width, int height) {
		this.textureWidth = width;
		this.textureHeight = height;
		return this;
	}
	public void setRotationPoint(float x, float y, float z) {
		this.rotationPointX = x;
		this.rotationPointY = y;
		this.rotationPointZ = z;
	}
	public void addChild(LegacyModelPart child) {
		// Rebake detection and the bake's texture size both read the owner, so a child from
		// another model would bump a different counter and its edits would go unnoticed.
		if (child.owner != this.owner) throw new IllegalArgumentException("Different original model owner");
		this.childModels.add(child);
	}
	public LegacyModelPart addBox(float x, float y, float z, int width, int height, int depth) {
		return addBox(x, y, z, width, height, depth, 0.0F);
	}
	public LegacyModelPart addBox(float x, float y, float z, int width, int height, int depth, float inflation) {
		this.cubeList.add(new LegacyModelBox(this, this.textureU, this.textureV, x, y, z,
				width, height, depth, inflation, this.mirror));
		return this;
	}
	public LegacyModelPart addBox(float x, float y, float z, int width, int height, int depth, boolean mirror) {
		this.cubeList.add(new LegacyModelBox(this, this.textureU, this.textureV, x, y, z,
				width, height, depth, 0.0F, mirror));
		return this;
	}
	/**
	 * Looks up the offset stored on the owner under "boxName.name", for example "head.nose" for a
	 * part named head; a missing entry throws NullPointerException naming that key. The offset
	 * also stays on this part, so later unnamed boxes reuse it.
	 */
	public LegacyModelPart addBox(String name, float x, float y, float z, int width, int height, int depth) {
		String child = this.boxName + "." + name;
		LegacyModel.TextureOffset offset = Objects.requireNonNull(this.owner.getTextureOffset(child),
				"Original texture offset missing: " + child);
		setTextureOffset(offset.textureOffsetX(), offset.textureOffsetY());
		this.cubeList.add(new LegacyModelBox(this, this.textureU, this.textureV, x, y, z,
				width, height, depth, 0.0F, this.mirror).setBoxName(child));
		return this;
	}
	public void render(float scale) {
		if (this.isHidden || !this.showModel || scale == 0.0F) return;
		LegacyRenderContext context = LegacyRenderContext.require();
		// Rebake when the owning model's geometry changed since the last bake
		if (this.mesh == null || this.bakedRevision != this.owner.geometryRevision) {
			this.mesh = NativeModelMesh.bake(this, true);
			this.bakedRevision = this.owner.geometryRevision;
		}
		// Posing must come after the rebake because it finds children by the "child" plus index
		// names the bake created; root=true keeps the root offset out of the mesh so it is
		// translated unscaled just below.
		NativeModelMesh.pose(this.mesh, this, scale, true);
		context.pose().pushPose();
		try {
			context.pose().translate(this.offsetX, this.offsetY, this.offsetZ);
			// ModelPart divides positions and vertices by 16, so scaling by scale*16 makes a box
			// of width w come out as w*scale; with the usual 0.0625 the factor is exactly 1.
			context.pose().scale(scale * 16.0F, scale * 16.0F, scale * 16.0F);
			this.mesh.render(context.pose(), context.vertices(), context.light(),
					context.overlay(), context.color());
		} finally {
			context.pose().popPose();
		}
	}
	/**
	 * Applies this bone's pivot and Z·Y·X rotation to the bound stack without pushing, so whatever
	 * the caller draws next sits in the bone's space until the caller pops.
	 */
	public void postRender(float scale) {
		if (this.isHidden || !this.showModel) return;
		PoseStack stack = LegacyRenderContext.require().pose();
		stack.translate(this.rotationPointX * scale, this.rotationPointY * scale, this.rotationPointZ * scale);
		stack.rotate(new Quaternionf().rotationZYX(this.rotateAngleZ, this.rotateAngleY, this.rotateAngleX));
	}
	/**
	 * Draws only this bone's own boxes, never its children, from ownMesh left at PartPose.ZERO, so
	 * pivot and rotation are applied on the pose stack instead. Here the rotation order is Y, then
	 * X, then Z, unlike postRender, and the offset fields are not used.
	 */
	public void renderWithRotation(float scale) {
		if (this.isHidden || !this.showModel || scale == 0.0F) return;
		LegacyRenderContext context = LegacyRenderContext.require();
		if (this.ownMesh == null || this.ownRevision != this.owner.geometryRevision) {
			this.ownMesh = NativeModelMesh.bake(this, false);
			this.ownRevision = this.owner.geometryRevision;
		}
		context.pose().pushPose();
		try {
			context.pose().translate(this.rotationPointX * scale, this.rotationPointY * scale,
					this.rotationPointZ * scale);
			context.pose().rotate(new Quaternionf().rotationY(this.rotateAngleY)
					.rotateX(this.rotateAngleX).rotateZ(this.rotateAngleZ));
			context.pose().scale(scale * 16.0F, scale * 16.0F, scale * 16.0F);
			this.ownMesh.render(context.pose(), context.vertices(), context.light(),
					context.overlay(), context.color());
		} finally {
			context.pose().popPose();
		}
	}
}
