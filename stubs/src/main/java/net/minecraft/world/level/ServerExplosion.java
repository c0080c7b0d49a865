// Stand-in for Minecraft's ServerExplosion: one explosion run on the server. Entities within twice the
// radius take damage falling off with distance and are pushed away (the source is spared); block-breaking
// interactions clear the blocks the blast beats; fire sets a third of the air blocks above solid ground alight.
package net.minecraft.world.level;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

public class ServerExplosion implements Explosion {
    private final ServerLevel level;
    private final Entity source;
    private final DamageSource damageSource;
    private final ExplosionDamageCalculator damageCalculator;
    private final Vec3 center;
    private final float radius;
    private final boolean fire;
    private final Level.ExplosionInteraction interaction;

    public ServerExplosion(ServerLevel level, Entity source, DamageSource damageSource, ExplosionDamageCalculator damageCalculator,
                           Vec3 center, float radius, boolean fire, Level.ExplosionInteraction interaction) {
        this.level = level; this.source = source; this.center = center; this.radius = radius; this.fire = fire; this.interaction = interaction;
        this.damageSource = damageSource != null ? damageSource : level.damageSources().explosion(source, source);
        this.damageCalculator = damageCalculator != null ? damageCalculator : new ExplosionDamageCalculator();
    }

    public ServerLevel level() { return level; }

    @Override public Vec3 center() { return center; }

    @Override public float radius() { return radius; }

    @Override public Entity getDirectSourceEntity() { return source; }

    /** Runs the explosion: gathers the blocks and entities it reaches, posts ExplosionEvent.Detonate, then hits what is left; returns how many blocks it destroyed. */
    public int explode() {
        double x = center.x, y = center.y, z = center.z;
        double diameter = radius * 2.0;
        java.util.List<Entity> entities = new java.util.ArrayList<>(level.getEntities(source, new AABB(center, center).inflate(diameter + 1.0)));
        entities.removeIf(e -> Math.sqrt(e.distanceToSqr(center)) / diameter > 1.0);
        java.util.List<BlockPos> blocks = new java.util.ArrayList<>(), inside = new java.util.ArrayList<>();
        boolean breaks = interaction == Level.ExplosionInteraction.BLOCK || interaction == Level.ExplosionInteraction.MOB || interaction == Level.ExplosionInteraction.TNT;
        int r = (int) Math.ceil(radius);
        BlockPos origin = BlockPos.containing(x, y, z);
        for (int dx = -r; dx <= r; dx++) {
            for (int dy = -r; dy <= r; dy++) {
                for (int dz = -r; dz <= r; dz++) {
                    // Each block in the sphere is tested on its own against what is left of the
                    // radius at that block; Minecraft instead casts rays of random strength that
                    // lose power through every block they cross.
                    if (dx * dx + dy * dy + dz * dz > radius * radius) continue;
                    BlockPos pos = origin.offset(dx, dy, dz);
                    inside.add(pos);
                    BlockState state = level.getBlockState(pos);
                    float left = radius - (float) Math.sqrt(dx * dx + dy * dy + dz * dz);
                    boolean resisted = damageCalculator.getBlockExplosionResistance(this, level, pos, state, state.getFluidState())
                            .map(resistance -> (resistance + 0.3F) * 0.3F >= left).orElse(false);
                    if (breaks && !state.isAir() && !resisted && damageCalculator.shouldBlockExplode(this, level, pos, state, radius)) blocks.add(pos);
                }
            }
        }
        net.minecraftforge.event.level.ExplosionEvent.Detonate.BUS.post(new net.minecraftforge.event.level.ExplosionEvent.Detonate(level, blocks, entities));
        for (Entity e : entities) {
            double impact = 1.0 - Math.sqrt(e.distanceToSqr(center)) / diameter;
            // The damage here ignores how much of the entity the blast can see, which Minecraft
            // multiplies into the impact.
            e.hurtServer(level, damageSource, (float) ((impact * impact + impact) / 2.0 * 7.0 * diameter + 1.0));
            Vec3 away = new Vec3(e.getX() - x, e.getEyeY() - y, e.getZ() - z).normalize().scale(impact);
            e.push(away.x, away.y, away.z);
        }
        // Blocks turn straight to air with no drops in this stub, unlike Minecraft, where
        // destroyed blocks can drop items.
        for (BlockPos pos : blocks) level.setBlockAndUpdate(pos, Blocks.AIR.defaultBlockState());
        for (BlockPos pos : inside) {
            if (fire && level.getBlockState(pos).isAir() && !level.getBlockState(pos.below()).isAir() && level.random.nextInt(3) == 0)
                level.setBlockAndUpdate(pos, Blocks.FIRE.defaultBlockState());
        }
        return blocks.size();
    }
}
