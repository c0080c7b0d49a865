/*
 * Client handler for GearVisual packets. It plays a family sound on a packet marked first, spawns
 * the particles that GearVisualRules lists for the family, and on the first SAGE packet also marks
 * living entities in front of the caster. Nothing happens unless a level is loaded and the
 * packet's entity id resolves to a player known to this client.
 */
package hu.belnevik.hexxitgear.client;

import hu.belnevik.hexxitgear.GearRules;
import hu.belnevik.hexxitgear.GearVisual;
import hu.belnevik.hexxitgear.GearVisualRules;

import net.minecraft.client.Minecraft;
import net.minecraft.client.particle.SimpleAnimatedParticle;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.core.particles.PowerParticleOption;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.AABB;

public final class GearVisualClient {
    public static void show(GearVisual visual) {
        var minecraft = Minecraft.getInstance();
        var level = minecraft.level;
        if (level == null) return;
        var entity = level.getEntity(visual.entityId());
        if (!(entity instanceof Player)) return;
        // Only packets with first set play the sound, so later packets for the same family add
        // particles without replaying it.
        if (visual.first()) level.playLocalSound(entity.getX(), entity.getY(), entity.getZ(), switch (visual.family()) {
            case TRIBAL -> SoundEvents.LIGHTNING_BOLT_THUNDER;
            case THIEF -> SoundEvents.ILLUSIONER_MIRROR_MOVE;
            case SCALE -> SoundEvents.ILLUSIONER_PREPARE_MIRROR;
            case SAGE -> SoundEvents.EVOKER_CAST_SPELL;
        }, SoundSource.PLAYERS, 1f, 1f, false);

        for (var generated : GearVisualRules.particles(visual.family(), visual.first(), visual.remaining()))
            spawn(minecraft, entity, generated);
        if (!visual.first() || visual.family() != GearRules.Family.SAGE) return;
        // The box starts as a two-block-tall column at the caster's block and is inflated 3.5
        // sideways and 1 up and down. For a block at (10,64,5), it spans x 6.5–13.5, y 63–67 and z
        // 1.5–8.5. Targets inside it are kept only if they are not the caster and inArcaneFront
        // accepts their horizontal offset for the caster's yaw.
        var center = entity.blockPosition();
        var box = new AABB(center.getX(), center.getY(), center.getZ(),
                center.getX(), center.getY() + 2D, center.getZ()).inflate(3.5D, 1D, 3.5D);
        for (var target : level.getEntitiesOfClass(LivingEntity.class, box,
                other -> other != entity && GearRules.inArcaneFront(entity.getYRot(),
                        other.getX() - entity.getX(), other.getZ() - entity.getZ())))
            for (var generated : GearVisualRules.liftedParticles()) spawn(minecraft, target, generated);
    }

    private static void spawn(Minecraft minecraft,
            Entity entity, GearVisualRules.Particle generated) {
        // Only "smoke", "end_rod" and "dragon_breath" are understood, and any other name from
        // GearVisualRules throws and ends the whole show call.
        ParticleOptions options = switch (generated.type()) {
            case "smoke" -> ParticleTypes.SMOKE;
            case "end_rod" -> ParticleTypes.END_ROD;
            case "dragon_breath" -> PowerParticleOption.create(
                    ParticleTypes.DRAGON_BREATH, 1F);
            default -> throw new IllegalArgumentException("Unknown own visual particle");
        };
        var created = minecraft.particleEngine.createParticle(options,
                entity.getX() + generated.x(), entity.getY() + generated.y(), entity.getZ() + generated.z(),
                generated.vx(), generated.vy(), generated.vz());
        // A negative color keeps the particle's own tint. The instanceof check also skips a null
        // result from createParticle and any particle type that cannot be recolored.
        if (generated.color() >= 0 && created instanceof SimpleAnimatedParticle particle) {
            particle.setColor(generated.color());
            particle.setFadeColor(generated.color());
        }
    }

    private GearVisualClient() {}
}
