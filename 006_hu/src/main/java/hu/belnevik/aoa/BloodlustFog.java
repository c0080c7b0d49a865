/*
 * Tightens fog for the bloodlust effect by lowering distances toward a fraction of the render
 * distance. It never raises any value that Minecraft has already set. air reports whether the fog
 * type is atmospheric or absent.
 */
package hu.belnevik.aoa;

import net.minecraft.client.renderer.fog.FogData;
import net.minecraft.world.level.material.FogType;

/** Single-source fog policy kept separate from Minecraft's mutable {@code FogData}. */
final class BloodlustFog {
    static final float END_RATIO = 1f / 3f;

    static boolean air(FogType type) { return type == FogType.ATMOSPHERIC || type == FogType.NONE; }

    static boolean apply(FogData data, float render) {
        // Returns false without touching data when data is null or the render distance is not
        // finite and positive.
        if (data == null || !Float.isFinite(render) || render <= 0f) return false;
        // Example: a render distance of 96 gives an end of 32. Each end becomes at most 32, and
        // each start becomes at most 8 and never beyond its own end.
        float end = render * END_RATIO;
        data.environmentalEnd = Math.min(data.environmentalEnd, end);
        data.renderDistanceEnd = Math.min(data.renderDistanceEnd, end);
        data.skyEnd = Math.min(data.skyEnd, end);
        data.cloudEnd = Math.min(data.cloudEnd, end);
        data.environmentalStart = Math.min(data.environmentalStart, Math.min(end * 0.25f, data.environmentalEnd));
        data.renderDistanceStart = Math.min(data.renderDistanceStart, Math.min(end * 0.25f, data.renderDistanceEnd));
        return true;
    }

    private BloodlustFog() {}
}
