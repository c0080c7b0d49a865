// Stand-in for Minecraft's ItemCooldowns: per-item cooldown windows counted in ticks.
package net.minecraft.world.item;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;

public class ItemCooldowns {
    private record Window(int start, int end) {}

    private final Map<Identifier, Window> cooldowns = new HashMap<>();
    private int tickCount;

    public Identifier getCooldownGroup(ItemStack stack) {
        // The group is always the item's registry key in this stub; Minecraft uses the stack's
        // use-cooldown component group when the stack has one.
        return BuiltInRegistries.ITEM.getKey(stack.getItem());
    }

    public boolean isOnCooldown(ItemStack stack) {
        return getCooldownPercent(stack, 0.0F) > 0.0F;
    }

    public float getCooldownPercent(ItemStack stack, float partialTick) {
        Window window = cooldowns.get(getCooldownGroup(stack));
        if (window == null) return 0.0F;
        float total = window.end - window.start;
        float left = window.end - (tickCount + partialTick);
        return total <= 0 ? 0.0F : Math.max(0.0F, Math.min(1.0F, left / total));
    }

    public void addCooldown(ItemStack stack, int ticks) {
        Identifier group = getCooldownGroup(stack);
        if (group != null) cooldowns.put(group, new Window(tickCount, tickCount + ticks));
    }

    public void removeCooldown(Identifier group) {
        cooldowns.remove(group);
    }

    public void tick() {
        tickCount++;
        cooldowns.values().removeIf(window -> window.end <= tickCount);
    }
}
