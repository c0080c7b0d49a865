// Stand-in for Minecraft's MobEffect: a status effect kind (category and colour).
package net.minecraft.world.effect;

public class MobEffect {
    private final MobEffectCategory category;
    private final int color;

    protected MobEffect(MobEffectCategory category, int color) {
        this.category = category;
        this.color = color;
    }

    public MobEffectCategory getCategory() { return category; }

    public boolean isInstantaneous() { return false; }

    public int getColor() { return color; }

    /** Whether applyEffectTick runs this tick (for the remaining duration and amplifier). */
    public boolean shouldApplyEffectTickThisTick(int duration, int amplifier) { return false; }

    /** The effect's per-tick work; returning false removes the effect. */
    public boolean applyEffectTick(net.minecraft.server.level.ServerLevel level, net.minecraft.world.entity.LivingEntity entity, int amplifier) { return true; }

    /** Forge: items that cure this effect when used (milk by default). */
    public java.util.List<net.minecraft.world.item.ItemStack> getCurativeItems() { return java.util.List.of(new net.minecraft.world.item.ItemStack(net.minecraft.world.item.Items.MILK_BUCKET)); }
}
