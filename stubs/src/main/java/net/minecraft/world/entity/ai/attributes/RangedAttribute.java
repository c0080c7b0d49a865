// Stand-in for Minecraft's RangedAttribute: an attribute whose values are clamped to a range.
package net.minecraft.world.entity.ai.attributes;

public class RangedAttribute extends Attribute {
    private final double minValue;
    private double maxValue;
    public RangedAttribute(String descriptionId, double defaultValue, double min, double max) { super(descriptionId, defaultValue); this.minValue = min; this.maxValue = max; }
    public double getMinValue() { return minValue; }
    public double getMaxValue() { return maxValue; }
    /** Widens or narrows the upper bound (mods that lift the health cap call this). */
    public void setMaxValue(double max) { this.maxValue = max; }
    @Override public double sanitizeValue(double value) { return Double.isNaN(value) ? minValue : Math.max(minValue, Math.min(maxValue, value)); }
}
