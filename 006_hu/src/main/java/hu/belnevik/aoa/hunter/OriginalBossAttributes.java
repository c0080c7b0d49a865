/*
 * Checks that the MAX_HEALTH attribute can hold boss-sized values and throws IllegalStateException
 * when it cannot.
 */
package hu.belnevik.aoa.hunter;

import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.attributes.RangedAttribute;

public final class OriginalBossAttributes {
    /**
     * A synchronized entry point that only runs the validation and changes no bounds itself.
     */
    public static synchronized void requireMaxHealthRange() {
        validateMaxHealthRange();
    }

    public static void validateMaxHealthRange() {
        if (!(Attributes.MAX_HEALTH.value() instanceof RangedAttribute attribute)) {
            throw new IllegalStateException("Native ranged MAX_HEALTH required");
        }
        try {
            // The reflected static applied() must return Boolean.TRUE, so null or false fails; a
            // missing class or method is rethrown with the reflection error as the cause.
            if (!Boolean.TRUE.equals(Class.forName("hu.belnevik.legacypreservation.a.LegacyAttributeBounds").getMethod("applied").invoke(null))) {
                throw new IllegalStateException("Existing pack AttributeFix did not apply");
            }
        } catch (ReflectiveOperationException thrown) {
            throw new IllegalStateException("Existing pack AttributeFix module required by this AoA integration", thrown);
        }
        // Float.MIN_VALUE is the smallest positive float, not a negative bound; each of the three
        // probe values must come back unchanged, so 6,000 health must not be clamped.
        if (attribute.getMinValue() != Float.MIN_VALUE
                || attribute.getMaxValue() != Float.MAX_VALUE
                || attribute.sanitizeValue(2_200D) != 2_200D
                || attribute.sanitizeValue(4_400D) != 4_400D
                || attribute.sanitizeValue(6_000D) != 6_000D) {
            throw new IllegalStateException("Existing pack MAX_HEALTH bounds no longer support original AoA bosses");
        }
    }

    private OriginalBossAttributes() {
    }
}
