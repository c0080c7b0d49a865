/*
 * Accessor interface for overwriting a RangedAttribute's minValue and maxValue by casting the
 * attribute to this type. @Mutable strips the final flag so the setters can write.
 */
package hu.belnevik.legacypreservation.a.mixin;

import net.minecraft.world.entity.ai.attributes.RangedAttribute;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Mutable;
import org.spongepowered.asm.mixin.gen.Accessor;

@Mixin(value = RangedAttribute.class, remap = false)
public interface RangedAttributeAccess {
    @Mutable
    @Accessor("minValue")
    void legacyA$min(double value);

    @Mutable
    @Accessor("maxValue")
    void legacyA$max(double value);
}
