// Stand-in for Minecraft's AreaEffectCloud: a lingering cloud that gives its effects to living
// entities inside its radius every 5 ticks, changes its radius each tick and vanishes after its duration.
package net.minecraft.world.entity;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.minecraft.world.phys.AABB;

public class AreaEffectCloud extends Entity {
    private final List<MobEffectInstance> effects = new ArrayList<>();
    private float radius = 3.0F, radiusPerTick;
    private int duration = 600;

    public AreaEffectCloud(EntityType<? extends AreaEffectCloud> type, Level level) { super(type, level); }

    public AreaEffectCloud(Level level, double x, double y, double z) {
        this(EntityTypes.AREA_EFFECT_CLOUD, level);
        setPos(x, y, z);
    }

    public void addEffect(MobEffectInstance effect) { effects.add(effect); }
    public List<MobEffectInstance> getEffects() { return effects; }
    public float getRadius() { return radius; }
    public void setRadius(float radius) { this.radius = radius; }
    public void setRadiusPerTick(float radiusPerTick) { this.radiusPerTick = radiusPerTick; }
    public int getDuration() { return duration; }
    public void setDuration(int duration) { this.duration = duration; }

    @Override public void tick() {
        super.tick();
        if (!(level() instanceof ServerLevel)) return;
        if (tickCount >= duration) { discard(); return; }
        radius += radiusPerTick;
        if (radius < 0.5F) { discard(); return; }
        if (tickCount % 5 != 0) return;
        for (LivingEntity living : level().getEntitiesOfClass(LivingEntity.class, new AABB(getX() - radius, getY(), getZ() - radius, getX() + radius, getY() + 0.5, getZ() + radius))) {
            double dx = living.getX() - getX(), dz = living.getZ() - getZ();
            if (dx * dx + dz * dz > radius * radius) continue;
            for (MobEffectInstance effect : effects) living.addEffect(new MobEffectInstance(effect));
        }
    }

    @Override public boolean hurtServer(ServerLevel level, DamageSource source, float amount) { return false; }
    /**
     * Saves only the radius and duration. Vanilla also saves the effects, the wait time and the
     * on-use values.
     */
    @Override protected void addAdditionalSaveData(ValueOutput output) { output.putFloat("Radius", radius); output.putInt("Duration", duration); }
    @Override protected void readAdditionalSaveData(ValueInput input) { radius = input.getFloatOr("Radius", 3.0F); duration = input.getIntOr("Duration", 600); }
    /**
     * radiusOnUse and waitTime are stored but never read here. Vanilla waits waitTime ticks before
     * applying, shrinks the radius by radiusOnUse per entity affected, and skips an entity until
     * its reapplication delay passes.
     */
    private float radiusOnUse;
    private int waitTime;
    public void setRadiusOnUse(float radiusOnUse) { this.radiusOnUse = radiusOnUse; }
    public void setWaitTime(int waitTime) { this.waitTime = waitTime; }
}
