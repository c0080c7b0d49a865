/*
 * Holds the pose stack, vertex consumer, light, overlay and colour that legacy parts draw with,
 * bound per thread. bind installs a context and returns a Scope that remembers the earlier one, so
 * closing scopes in reverse order, as try-with-resources does, restores nested bindings. require
 * throws IllegalStateException when nothing is bound, and every static matrix helper goes through
 * it.
 */
package net.tslat.aoa3.port.render;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import org.joml.Quaternionf;

/** Per-thread render state used by legacy model parts. */
public record LegacyRenderContext(PoseStack pose, VertexConsumer vertices,
		int light, int overlay, int color) {
	private static final ThreadLocal<LegacyRenderContext> ACTIVE = new ThreadLocal<>();
	public static LegacyRenderContext require() {
		LegacyRenderContext context = ACTIVE.get();
		if (context == null) {
			throw new IllegalStateException(
					"AoA model needs a native buffered renderer; renderer integration is unfinished");
		}
		return context;
	}
	public static Scope bind(LegacyRenderContext context) {
		LegacyRenderContext previous = ACTIVE.get();
		ACTIVE.set(context);
		return new Scope(previous);
	}
	/** Restores the previously bound context when closed. */
	public record Scope(LegacyRenderContext previous) implements AutoCloseable {
		@Override
		public void close() {
			// Removing instead of storing null leaves the thread with no entry once the outermost
			// scope closes.
			if (this.previous == null) ACTIVE.remove();
			else ACTIVE.set(this.previous);
		}
	}
	public static void pushMatrix() {
		require().pose.pushPose();
	}
	public static void popMatrix() {
		require().pose.popPose();
	}
	public static void translate(double x, double y, double z) {
		require().pose.translate(x, y, z);
	}
	public static void scale(float x, float y, float z) {
		require().pose.scale(x, y, z);
	}
	public static void rotate(float degrees, float x, float y, float z) {
		require().pose.rotate(new Quaternionf().rotationAxis(
				(float) Math.toRadians(degrees), x, y, z));
	}
}
