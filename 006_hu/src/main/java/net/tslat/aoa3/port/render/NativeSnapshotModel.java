/*
 * Groups three snapshot-driven hooks for rendering, rotation angles and living animations, each
 * taking a LegacyModelActorSnapshot plus limb swing, age and head angles or a partial tick, so
 * implementers override only what they use.
 */
package net.tslat.aoa3.port.render;

/** Snapshot-based model hooks; the default implementations do nothing. */
public interface NativeSnapshotModel {
	default void aoa$renderSnapshot(LegacyModelActorSnapshot actor,
			float limbSwing, float limbSwingWeight, float ageInTicks,
			float headYaw, float headPitch, float scale) {}

	default void aoa$setRotationAnglesSnapshot(float limbSwing,
			float limbSwingWeight, float ageInTicks, float headYaw,
			float headPitch, float scale, LegacyModelActorSnapshot actor) {}

	default void aoa$setLivingAnimationsSnapshot(
			LegacyModelActorSnapshot actor, float limbSwing,
			float limbSwingWeight, float partialTick) {}
}
