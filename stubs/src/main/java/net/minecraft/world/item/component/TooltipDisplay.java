// Stand-in for Minecraft's TooltipDisplay: which tooltip parts show
package net.minecraft.world.item.component;

public record TooltipDisplay(boolean hideTooltip, java.util.SequencedSet<net.minecraft.core.component.DataComponentType<?>> hiddenComponents) {
    public static final TooltipDisplay DEFAULT = new TooltipDisplay(false, new java.util.LinkedHashSet<>());

    public TooltipDisplay(boolean hideTooltip) {
        this(hideTooltip, new java.util.LinkedHashSet<>());
    }

    public boolean shows(net.minecraft.core.component.DataComponentType<?> component) {
        return !hideTooltip && !hiddenComponents.contains(component);
    }
}
