/*
 * Turns animals near a position into hostile or wild forms, choosing each animal's form by a chain
 * of type tests. Cows, chickens, pigs and sheep become the matching NativeRiskMobs kind, horses
 * outside the undead tag become a random zombie or skeleton horse, and tame cats become ocelots.
 * Rabbits that are not yet evil switch variant in place, and tame wolves lose their owner and turn
 * on a random player from the given list.
 */
package hu.belnevik.abyssal.forge;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.component.DataComponents;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.tags.EntityTypeTags;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityTypes;
import net.minecraft.world.entity.animal.Animal;
import net.minecraft.world.entity.animal.chicken.Chicken;
import net.minecraft.world.entity.animal.cow.Cow;
import net.minecraft.world.entity.animal.equine.AbstractHorse;
import net.minecraft.world.entity.animal.feline.Cat;
import net.minecraft.world.entity.animal.feline.Ocelot;
import net.minecraft.world.entity.animal.pig.Pig;
import net.minecraft.world.entity.animal.rabbit.Rabbit;
import net.minecraft.world.entity.animal.sheep.Sheep;
import net.minecraft.world.entity.animal.wolf.Wolf;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.AABB;

/** Corrupts the animals within 64 blocks of a position where they stand. */
public final class NativeAnimalCorruption {
    /**
     * The search box is the block at pos inflated by 64 on every side, a cube 129 blocks wide.
     * Each replacement is placed on the old animal with absSnapTo, and the old animal is discarded
     * before the new one is added. With an empty player list, tame wolves are left unchanged.
     */
    public static void apply(ServerLevel world, BlockPos pos, List<Player> players) {
        for (Animal animal : world.getEntitiesOfClass(Animal.class, new AABB(pos).inflate(64D))) {
            // Only cow, chicken, pig and sheep map to a kind; any other animal gets null and falls
            // through to the later branches.
            NativeRiskMobs.Kind kind = animal instanceof Cow ? NativeRiskMobs.Kind.EVIL_COW
                    : animal instanceof Chicken ? NativeRiskMobs.Kind.EVIL_CHICKEN
                    : animal instanceof Pig ? NativeRiskMobs.Kind.EVIL_PIG
                    : animal instanceof Sheep ? NativeRiskMobs.Kind.EVIL_SHEEP : null;
            if (kind != null) {
                NativeRiskMobs evil = (NativeRiskMobs) NativeRiskMobs.TYPES.get(kind).get()
                        .create(world, EntitySpawnReason.CONVERSION);
                evil.absSnapTo(animal.getX(), animal.getY(), animal.getZ(), animal.getYRot(), animal.getXRot());
                // finalizeSpawn takes the difficulty at the centre pos, not at the animal's own
                // position.
                evil.finalizeSpawn(world, world.getCurrentDifficultyAt(pos), EntitySpawnReason.CONVERSION, null);
                animal.discard();
                world.addFreshEntity(evil);
            } else if (animal instanceof AbstractHorse horse
                    && !horse.getType().builtInRegistryHolder().is(EntityTypeTags.UNDEAD)) {
                // Horses whose type is in the undead tag are skipped, so this branch never
                // replaces an undead horse. The new horse is picked by a fair coin and keeps the
                // old horse's age.
                AbstractHorse undead = (AbstractHorse) (world.getRandom().nextBoolean()
                        ? EntityTypes.ZOMBIE_HORSE : EntityTypes.SKELETON_HORSE)
                        .create(world, EntitySpawnReason.CONVERSION);
                undead.absSnapTo(horse.getX(), horse.getY(), horse.getZ(), horse.getYRot(), horse.getXRot());
                undead.setAge(horse.getAge());
                // die runs before discard, so the horse goes through its death handling before it
                // is removed.
                horse.die(horse.damageSources().generic());
                horse.discard();
                world.addFreshEntity(undead);
            } else if (animal instanceof Wolf wolf && wolf.isTame() && !players.isEmpty()) {
                // Clears tameness, owner and sitting, then gives the wolf a persistent anger
                // target chosen uniformly from players and starts its anger timer.
                wolf.setTame(false, true);
                wolf.setOwnerReference(null);
                wolf.setOrderedToSit(false);
                wolf.setInSittingPose(false);
                Player target = players.get(world.getRandom().nextInt(players.size()));
                wolf.setPersistentAngerTarget(net.minecraft.world.entity.EntityReference.of(target.getUUID()));
                wolf.startPersistentAngerTimer();
                wolf.setTarget(target);
            } else if (animal instanceof Cat cat && cat.isTame()) {
                Ocelot wild = EntityTypes.OCELOT.create(world, EntitySpawnReason.CONVERSION);
                wild.absSnapTo(cat.getX(), cat.getY(), cat.getZ(), cat.getYRot(), cat.getXRot());
                wild.setAge(cat.getAge());
                // Health carries over as the smaller of the ocelot's maximum and the cat's current
                // health, so a cat with more health than an ocelot can hold is clamped.
                wild.setHealth(Math.min(wild.getMaxHealth(), cat.getHealth()));
                if (cat.hasCustomName()) {
                    wild.setCustomName(cat.getCustomName());
                }
                cat.discard();
                world.addFreshEntity(wild);
            } else if (animal instanceof Rabbit rabbit && rabbit.getVariant() != Rabbit.Variant.EVIL) {
                rabbit.setComponent(DataComponents.RABBIT_VARIANT, Rabbit.Variant.EVIL);
            }
        }
    }
}
